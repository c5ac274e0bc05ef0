package com.renrarel.advrvue.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;

import com.renrarel.advrvue.AppHost;
import com.renrarel.advrvue.MDSILib;
import com.renrarel.advrvue.R;
import com.renrarel.advrvue.dvrlist.DvrDetail;
import com.renrarel.advrvue.dvrlist.DvrList;
import com.renrarel.advrvue.dvrlist.EditDvrContents;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class LivePlayerFourTest {
	private static final String[] FIRST_PAGE = {"Front Door", "Parking Lot", "Warehouse", "Loading Dock"};
	private static final String[] SECOND_PAGE = {"Office", "Lobby", "Back Yard", "Gate"};

	@Test
	public void connectsThenShowsFourChannelsAPageWithTheirVideo() {
		DvrDetail detail = AppHost.openDetail(AppHost.LEGACY, false);
		LivePlayerFour four = LiveHost.openLive(detail, "1111");
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog && progress.isShowing());
		assertEquals(four.getString(R.string.connecting), shadowOf(progress).getTitle().toString());
		assertFalse(AppHost.video(four, 0));

		AppHost.waitFor("channel names", () -> !AppHost.title(four, 0).isEmpty());
		assertFalse(progress.isShowing());
		assertEquals(Arrays.asList(FIRST_PAGE), LiveHost.titles(four));
		assertEquals(Arrays.asList("PTZ", "", "", "PTZ"), Arrays.asList(LiveHost.ptz(four, 0), LiveHost.ptz(four, 1),
				LiveHost.ptz(four, 2), LiveHost.ptz(four, 3)));
		for (int slot = 0; slot < 4; slot++) {
			assertTrue("video in slot " + slot, AppHost.video(four, slot));
		}
		assertEquals("1 / 2", LiveHost.page(four));

		// eight channels: the title button turns to the next four, a swipe to the right back again
		four.findViewById(R.id.titleNextPage).performClick();
		AppHost.waitFor("second page", () -> AppHost.video(four, 3));
		assertEquals(Arrays.asList(SECOND_PAGE), LiveHost.titles(four));
		assertEquals("PTZ", LiveHost.ptz(four, 3));
		assertEquals("2 / 2", LiveHost.page(four));
		View picture = AppHost.slot(four, "surface", 0);
		LiveHost.swipe(picture, 20, 300);
		assertEquals(Arrays.asList(FIRST_PAGE), LiveHost.titles(four));
		assertEquals("1 / 2", LiveHost.page(four));
		// and from the first page a swipe to the right goes round to the last
		LiveHost.swipe(picture, 20, 300);
		assertEquals(Arrays.asList(SECOND_PAGE), LiveHost.titles(four));

		AppHost.tapBack(four, detail);
	}

	/**
	 * The DVR refuses the password at once: "connect failed", and OK closes the screen. The screen's
	 * 30 s connect watchdog must not raise the dialog again once the screen is closed.
	 */
	@Test
	public void wrongPasswordShowsConnectFailedAndOkClosesTheScreen() {
		DvrDetail detail = AppHost.openDetail(AppHost.LEGACY, false);
		LivePlayerFour four = LiveHost.openLive(detail, "9999");
		AppHost.idleFor(200);
		assertEquals(four.getString(R.string.progress_connectopenfail), AppHost.dialogMessage());
		assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
		AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
		AppHost.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertTrue(four.isFinishing());
		AppHost.back(four, detail);

		AppHost.idleFor(31000);
		assertSame(failed, ShadowAlertDialog.getLatestAlertDialog());
	}

	/** Back closes the live session and disconnects; live opened again gets a new session with all its channels. */
	@Test
	public void backDisconnectsAndLiveOpensAgain() {
		DvrDetail detail = AppHost.openDetail(AppHost.LEGACY, false);
		LivePlayerFour four = LiveHost.openLiveShown(detail, "1111");
		assertTrue(MDSILib.status_Site_ConnectedMDSI);
		AppHost.tapBack(four, detail);
		assertFalse(MDSILib.status_Site_ConnectedMDSI);

		LivePlayerFour again = LiveHost.openLiveShown(detail, "1111");
		assertNotSame(four, again);
		assertEquals(Arrays.asList(FIRST_PAGE), LiveHost.titles(again));
		assertEquals("1 / 2", LiveHost.page(again));
		AppHost.tapBack(again, detail);
		assertFalse(MDSILib.status_Site_ConnectedMDSI);
	}

	/** A swipe while the screen still connects, before any channel is shown, leaves the first page to come up. */
	@Test
	public void swipeWhileConnectingKeepsTheFirstPage() {
		DvrDetail detail = AppHost.openDetail(AppHost.LEGACY, false);
		LivePlayerFour four = LiveHost.openLive(detail, "1111");
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
		LiveHost.swipe(AppHost.slot(four, "surface", 0), 300, 20);
		AppHost.waitFor("channel names", () -> !AppHost.title(four, 0).isEmpty());
		assertEquals(Arrays.asList(FIRST_PAGE), LiveHost.titles(four));
		assertEquals("1 / 2", LiveHost.page(four));
		AppHost.tapBack(four, detail);
	}

	/** A P2P DVR saved from a QR code that gives no port: live connects by its P2P id, and nothing crashes. */
	@Test
	public void p2pDvrSavedWithoutAPortConnects() {
		List<Throwable> crashes = new CopyOnWriteArrayList<>();
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
		try {
			DvrList list = AppHost.openDvrList(AppHost.start());
			AppHost.tapSoftButton(list, 2);
			EditDvrContents edit = AppHost.open(list, EditDvrContents.class);
			AppHost.pickType(edit, "P2P");
			AppHost.scan(edit, "INCON,P2PDVR0001DEMO");
			AppHost.type(edit, R.id.etdvrname, AppHost.P2P);
			AppHost.type(edit, R.id.etdvrportEx, "80");
			AppHost.tapSoftButton(edit, 3);
			AppHost.back(edit, list);
			AppHost.waitFor("the row", () -> AppHost.rowOf(list, AppHost.P2P) >= 0);
			DvrDetail detail = AppHost.openDetail(list, AppHost.P2P);

			LivePlayerFour four = LiveHost.openLiveShown(detail, "5678");
			assertEquals(Arrays.asList("Garden", "Garage", "Kitchen", "Hall"), LiveHost.titles(four));
			assertEquals(Collections.emptyList(), crashes);
			AppHost.tapBack(four, detail);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(handler);
		}
	}

	/** A P2P DVR: DvrDetail hands its P2P id to the library, live connects with the user's id and password. */
	@Test
	public void p2pDvrConnectsByItsP2pId() {
		DvrDetail detail = AppHost.openDetail(AppHost.P2P, false);
		LivePlayerFour four = LiveHost.openLiveShown(detail, "5678");
		assertEquals(Arrays.asList("Garden", "Garage", "Kitchen", "Hall"), LiveHost.titles(four));
		assertEquals("1 / 1", LiveHost.page(four));
		AppHost.tapBack(four, detail);
		assertFalse(MDSILib.status_Site_ConnectedMDSI);
	}
}
