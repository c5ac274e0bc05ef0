/*
 * Tests the main menu as the host drives it: AppHost.start runs the launcher through Splash to
 * DVRVueMain with fresh database singletons, and each test then answers permissions, touches a
 * menu button or presses back. Outcomes are read from the shadow activity's start queue and the
 * latest dialog.
 */
package com.renrarel.advrvue;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.widget.TextView;

import com.renrarel.advrvue.dvrlist.DvrList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The main menu (issue 3, job 1). */
@RunWith(RobolectricTestRunner.class)
public class DVRVueMainTest {
	@Test
	public void asksPermissionsAtFirstStartAndOpensTheListOnceGranted() {
		DVRVueMain main = AppHost.start();
		// assertArrayEquals also checks order, so the first start must ask for storage read,
		// storage write and camera in exactly this order.
		assertArrayEquals(new String[] {Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
				shadowOf(main).getLastRequestedPermission().requestedPermissions);

		AppHost.answerPermissions(main, true);
		AppHost.touch(main.findViewById(R.id.btnDvrList));

		// open throws unless the touch started DvrList, so this line is the test's check that the
		// list opened.
		AppHost.open(main, DvrList.class);
	}

	@Test
	public void afterPermissionsDeniedTheListButtonOnlyAsksAgain() {
		DVRVueMain main = AppHost.start();
		AppHost.answerPermissions(main, false);

		AppHost.touch(main.findViewById(R.id.btnDvrList));

		// waitForStart takes the renewed permission request off the start queue, so the next check
		// sees only what came after it.
		assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, AppHost.waitForStart(main).getAction());
		// Null here means the touch started nothing besides the permission request, so no DvrList.
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void infoShowsVersionAndDateUntilClosed() {
		DVRVueMain main = AppHost.start();

		AppHost.touch(main.findViewById(R.id.btnInfo));

		Dialog info = ShadowDialog.getLatestDialog();
		assertTrue(info.isShowing());
		assertEquals("1.1.32", ((TextView) info.findViewById(R.id.txVersion)).getText().toString());
		assertEquals("2021-09-06", ((TextView) info.findViewById(R.id.txUpdateDate)).getText().toString());
		info.findViewById(R.id.btnClose).performClick();
		assertFalse(info.isShowing());
	}

	@Test
	public void backAsksToEndAndFinishesOnYes() {
		DVRVueMain main = AppHost.start();

		// A full press, down then up, as a device sends it.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// Runs what the key handling posted on the main looper before the dialog is read.
		AppHost.idleFor(0);

		assertEquals(main.getString(R.string.appfinish), AppHost.dialogMessage());
		// Showing the question alone must not finish the screen; only the positive button does.
		assertFalse(main.isFinishing());
		AppHost.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertTrue(main.isFinishing());
	}
}
