package com.renrarel.advrvue.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;

import com.renrarel.advrvue.AppHost;
import com.renrarel.advrvue.MDSILib;
import com.renrarel.advrvue.R;
import com.renrarel.advrvue.dvrlist.DvrDetail;
import com.renrarel.common.DvrInfo;
import com.renrarel.common.custom.Custom_ImageView;
import com.vveye.T2u;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/**
 * The DVR's setup menu: DvrDetail's setup button, the password, then SetupControl showing the menu the
 * DVR stand-in draws (127.0.0.1:9000, Legacy: a magenta title row, then one 600x40 row a menu item at
 * x 20, y 64 + 44 * item).
 */
@RunWith(RobolectricTestRunner.class)
public class SetupControlTest {
	private static final int MENU_BLUE = 0xff283878;
	private static final int SELECTED_YELLOW = 0xffe8c830;

	/** The setup button shows "connecting", then the DVR's menu; a tap on a menu item changes it, a tap beside the items nothing. */
	@Test
	public void setupButtonShowsTheDvrMenuAndATapOnAnItemChangesIt() {
		DvrDetail detail = AppHost.openDetail(AppHost.LEGACY, false);
		SetupControl setup = openSetup(detail, "1111");

		ProgressDialog connecting = null;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof ProgressDialog) {
				connecting = (ProgressDialog) dialog;
			}
		}
		assertEquals(setup.getString(R.string.connecting), shadowOf(connecting).getTitle().toString());
		assertFalse(connecting.isShowing());

		Bitmap menu = menu(setup);
		assertEquals(640, menu.getWidth());
		assertEquals(480, menu.getHeight());
		// the title row came magenta
		assertEquals(0xff000000, menu.getPixel(5, 5));
		assertEquals(MENU_BLUE, menu.getPixel(22, 66));

		// the title row holds no item
		int[] before = pixels(menu);
		tapImage(setup, 320, 24);
		assertTrue(Arrays.equals(before, pixels(menu(setup))));

		tapImage(setup, 320, 84);
		assertEquals(SELECTED_YELLOW, menu(setup).getPixel(22, 66));
		assertEquals(MENU_BLUE, menu(setup).getPixel(22, 66 + 44));

		leaveWithBack(setup, detail);
	}

	/** The DVR sends its menu size again (a new canvas, its tiles to follow): the screen still draws. */
	@Test
	public void aSecondMenuSizeFromTheDvrLeavesTheScreenDrawable() {
		DvrDetail detail = AppHost.openDetail(AppHost.LEGACY, false);
		SetupControl setup = openSetup(detail, "1111");

		MDSILib.getMDSIInstance().setupOSDSize(640, 480, 0, 0, 640, 480);
		AppHost.idleFor(0);

		setup.findViewById(R.id.ivSetupView).draw(new Canvas(Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888)));
		leaveWithBack(setup, detail);
	}

	@Test
	public void wrongPasswordShowsConnectFailedOnceAndCloses() {
		DvrDetail detail = AppHost.openDetail(AppHost.LEGACY, false);
		SetupControl setup = openSetup(detail, "9999");

		AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(failed.isShowing());
		assertEquals(setup.getString(R.string.progress_connectopenfail), shadowOf(failed).getMessage().toString());
		AppHost.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertTrue(setup.isFinishing());
		AppHost.back(setup, detail);

		// the screen's 30-second open check must not come back over DvrDetail
		int shown = dialogsOf(setup);
		AppHost.idleFor(31000);
		assertEquals(shown, dialogsOf(setup));
	}

	@Test
	public void cancelWhileConnectingAndBackFromTheMenuDisconnectAndClose() {
		DvrDetail detail = AppHost.openDetail(AppHost.LEGACY, false);
		AppHost.tapFeature(detail, AppHost.softButton(2), "1111");
		// brought up without running the main looper, so the DVR's answers still wait behind "connecting"
		ActivityController<SetupControl> controller = Robolectric
				.buildActivity(SetupControl.class, AppHost.waitForStart(detail)).create().start().postCreate(null).resume();
		SetupControl setup = controller.get();
		ProgressDialog connecting = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(connecting.isShowing());
		connecting.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppHost.idleFor(0);
		assertTrue(setup.isFinishing());
		controller.pause().stop().destroy();
		AppHost.idleFor(0);
		assertFalse(MDSILib.status_Site_ConnectedMDSI);

		setup = openSetup(detail, "1111");
		assertTrue(MDSILib.status_Site_ConnectedMDSI);
		leaveWithBack(setup, detail);
	}

	/** DvrDetail starts no SetupControl for a P2P DVR (it opens a web page): the screen's P2P branch is started directly. */
	@Test
	public void p2pDvrShowsTheMenuThroughTheTunnelAndClosesIt() {
		DvrInfo p2p = new DvrInfo("1", "P2P", "Home", "P2PDVR0001DEMO", "9100", "admin", "5678", "1", "", "0", "", "0", "80");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SetupControl.class);
		intent.putExtra("DvrInfo", p2p);
		ActivityController<SetupControl> controller = Robolectric.buildActivity(SetupControl.class, intent).setup();
		SetupControl setup = controller.get();
		AppHost.waitForProgress(5000);
		Bitmap menu = menu(setup);
		assertEquals(0xff000000, menu.getPixel(5, 5));
		assertEquals(MENU_BLUE, menu.getPixel(22, 66));
		assertEquals(1, T2u.Status());

		back(setup);
		controller.pause().stop().destroy();
		assertFalse(MDSILib.status_Site_ConnectedMDSI);
		assertEquals(0, T2u.Status());
	}

	/** DvrDetail's setup soft button, the password prompt, then SetupControl with the DVR's answers handled. */
	private static SetupControl openSetup(DvrDetail detail, String password) {
		SetupControl setup = AppHost.openFeature(detail, AppHost.softButton(2), password, SetupControl.class);
		AppHost.waitForProgress(5000);
		return setup;
	}

	/** The dialogs shown so far that setup built (each wraps the activity in its own theme). */
	private static int dialogsOf(SetupControl setup) {
		int count = 0;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			Context context = dialog.getContext();
			while (context != setup && context instanceof ContextWrapper) {
				context = ((ContextWrapper) context).getBaseContext();
			}
			if (context == setup) {
				count++;
			}
		}
		return count;
	}

	private static Bitmap menu(SetupControl setup) {
		Custom_ImageView view = (Custom_ImageView) setup.findViewById(R.id.ivSetupView);
		return ((BitmapDrawable) view.getDrawable()).getBitmap();
	}

	private static int[] pixels(Bitmap bitmap) {
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		return pixels;
	}

	/** A finger down and up on the view where it shows the menu image's pixel (x, y). */
	private static void tapImage(SetupControl setup, float x, float y) {
		Custom_ImageView view = (Custom_ImageView) setup.findViewById(R.id.ivSetupView);
		float[] point = { x, y };
		view.getImageMatrix().mapPoints(point);
		AppHost.tapAt(view, point[0] + view.getPaddingLeft(), point[1] + view.getPaddingTop(), 0);
		AppHost.idleFor(0);
	}

	private static void back(SetupControl setup) {
		setup.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(setup.isFinishing());
	}

	/** Back on the menu: the screen closes, the DVR is disconnected, the library instance deleted and DvrDetail comes back. */
	private static void leaveWithBack(SetupControl setup, DvrDetail detail) {
		back(setup);
		AppHost.back(setup, detail);
		assertFalse(MDSILib.status_Site_ConnectedMDSI);
		assertNull(MDSILib.getMDSIInstance());
	}
}
