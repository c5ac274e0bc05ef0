package com.renrarel.advrvue.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.renrarel.advrvue.AppHost;
import com.renrarel.advrvue.DVRVueMain;
import com.renrarel.advrvue.R;
import com.renrarel.advrvue.dvrlist.DvrDetail;
import com.renrarel.advrvue.dvrlist.DvrList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LeaveBeforeTimeoutTest {

	/** Cancels the connecting progress dialog, which closes the screen. */
	private static void cancelConnecting() {
		AppHost.idleFor(500);
		((ProgressDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppHost.idleFor(0);
	}

	/**
	 * The DVR refuses the password and the person cancels both notification screens at once: their
	 * 30 s connect watchdogs then find the screens gone and must not fail (on a device an exception
	 * on the timer thread ends the app).
	 */
	@Test
	public void leavingAfterAFailedConnectDoesNotCrashLater() {
		List<Throwable> uncaught = new ArrayList<>();
		Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((thread, error) -> uncaught.add(error));
		try {
			DVRVueMain main = NotificationHost.freshStart();
			DvrList list = NotificationHost.addShop(main, false);
			DvrDetail detail = AppHost.openDetail(list, AppHost.LEGACY);
			NotificationSetup setup = AppHost.openFeature(detail, R.id.btnnotisetup, "9999", NotificationSetup.class);
			NotificationHost.runStartedServices();
			cancelConnecting();
			assertTrue(setup.isFinishing());
			AppHost.back(setup, detail);
			AppHost.pressBack(detail, list);
			AppHost.pressBack(list, main);

			NotificationDvrList notis = NotificationHost.openNotiList(main);
			AppHost.tapRow(notis, 0);
			AppHost.idleFor(500);
			NotificationHost.runStartedServices();
			cancelConnecting();
			assertTrue(notis.isFinishing());
			AppHost.back(notis, main);

			AppHost.idleFor(31000);
			assertEquals(new ArrayList<Throwable>(), uncaught);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(previous);
		}
	}
}
