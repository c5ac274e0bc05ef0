package com.renrarel.advrvue.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.renrarel.advrvue.AppHost;
import com.renrarel.advrvue.DVRVueMain;
import com.renrarel.advrvue.R;
import com.renrarel.advrvue.dvrlist.DvrDetail;
import com.renrarel.advrvue.dvrlist.DvrList;
import com.renrarel.advrvue.frag.FragNotificationSetup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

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

	/**
	 * Leaving the notification setup screen leaves nothing of it behind: its 30 s connect
	 * watchdog's thread ends, and a token that comes later is not taken by it.
	 */
	@Test
	public void leavingTheSetupScreenLeavesNothingOfItRunning() {
		Set<Thread> before = timerThreads();
		DvrList list = NotificationHost.addShop(NotificationHost.freshStart(), true);
		DvrDetail detail = AppHost.openDetail(list, AppHost.LEGACY);
		NotificationSetup setup = NotificationHost.openShopSetup(detail);
		String token = FragNotificationSetup.regId;
		AppHost.pressBack(setup, detail);

		LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication())
				.sendBroadcast(new Intent("registrationComplete").putExtra("token", "later"));
		AppHost.idleFor(200);
		assertEquals(token, FragNotificationSetup.regId);
		Set<Thread> left = timerThreads();
		left.removeAll(before);
		assertEquals(new HashSet<Thread>(), left);
	}

	/** The live threads of java.util.Timer (named "Timer-" and a number). */
	private static Set<Thread> timerThreads() {
		Set<Thread> threads = new HashSet<>();
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().startsWith("Timer-")) {
				threads.add(thread);
			}
		}
		return threads;
	}
}
