package com.renrarel.advrvue.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.renrarel.advrvue.AppHost;
import com.renrarel.advrvue.MDSILib;
import com.renrarel.advrvue.R;
import com.renrarel.advrvue.dvrlist.DvrDetail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The alarm relays of the Legacy DVR the stand-in describes at 127.0.0.1:9000 (admin/1111): Siren
 * off, Door Lock on, Yard Light off and Spare off and disabled. Each test leaves the DVR's relays
 * as it found them.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmListTest {

	private DvrDetail detail;

	/**
	 * The list shows each relay as the DVR reports it; a tap switches the relay on the DVR and the
	 * row shows the DVR's answer; leaving disconnects.
	 */
	@Test
	public void aTapSwitchesTheRelayOnTheDvrAndTheRowShowsTheDvrsAnswer() {
		AlarmList alarm = openAlarmList("1111");
		waitForRows(alarm);
		assertEquals(Arrays.asList("Siren 0 off", "Door Lock 1 on", "Yard Light 2 off", "Spare 3 off"), rows(alarm));
		assertTrue(MDSILib.status_Site_ConnectedMDSI);
		tapSwitch(alarm, 2);
		assertEquals("Yard Light 2 on", rows(alarm).get(2));
		// Spare is disabled: the DVR keeps it off and says so.
		tapSwitch(alarm, 3);
		assertEquals("Spare 3 off", rows(alarm).get(3));
		leave(alarm);
		assertFalse(MDSILib.status_Site_ConnectedMDSI);
		assertNull(MDSILib.getMDSIInstance());

		alarm = openAlarmList("1111");
		waitForRows(alarm);
		assertEquals("Yard Light 2 on", rows(alarm).get(2));
		tapSwitch(alarm, 2);
		assertEquals("Yard Light 2 off", rows(alarm).get(2));
		leave(alarm);
	}

	@Test
	public void aWrongPasswordShowsConnectFailedAndClosesTheScreen() {
		AlarmList alarm = openAlarmList("9999");
		// The screen gives the DVR 30 seconds (a real-time timer); the 15 second cancel of the
		// loading task runs on the main looper's clock, which idleFor moves along with it.
		AppHost.waitFor("connect failed", 40000, () -> {
			AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
			return latest != null && !(latest instanceof ProgressDialog) && latest.isShowing();
		});
		AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(alarm.getString(R.string.progress_connectopenfail), shadowOf(failed).getMessage().toString());
		assertTrue(rows(alarm).isEmpty());

		AppHost.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertTrue(alarm.isFinishing());
		AppHost.back(alarm, detail);
	}

	/** While the DVR is being reached the connecting dialog shows, and its Cancel closes the screen. */
	@Test
	public void cancellingTheConnectingDialogClosesTheScreen() {
		AlarmList alarm = openAlarmList("9999");
		AppHost.idleFor(500);
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		ProgressDialog connecting = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(connecting.isShowing());
		connecting.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppHost.idleFor(0);
		assertFalse(connecting.isShowing());
		assertTrue(alarm.isFinishing());
		AppHost.back(alarm, detail);
	}

	/** DvrDetail of the Legacy DVR (the first time in a test), its alarm button and password typed into the prompt. */
	private AlarmList openAlarmList(String password) {
		if (detail == null) {
			detail = AppHost.openDetail(AppHost.LEGACY, false);
		}
		return AppHost.openFeature(detail, R.id.btnalarmcontrol, password, AlarmList.class);
	}

	/** Leaves through the title bar's Back, back to DvrDetail. */
	private void leave(AlarmList alarm) {
		AppHost.tapBack(alarm, detail);
	}

	private static ListView listView(AlarmList alarm) {
		return (ListView) alarm.findViewById(R.id.CommonList);
	}

	private static void waitForRows(AlarmList alarm) {
		AppHost.waitFor("rows", () -> listView(alarm).getChildCount() > 0);
	}

	/** Each row as "name number on|off", from the views shown. */
	private static List<String> rows(AlarmList alarm) {
		ListView listView = listView(alarm);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < listView.getChildCount(); i++) {
			View row = listView.getChildAt(i);
			Button button = (Button) row.findViewById(R.id.listonoffbutton);
			assertEquals(View.VISIBLE, button.getVisibility());
			String state = button.getText().toString();
			if (state.equals(alarm.getString(R.string.label_on))) {
				state = "on";
			}
			else if (state.equals(alarm.getString(R.string.label_off))) {
				state = "off";
			}
			rows.add(((TextView) row.findViewById(R.id.listtext1)).getText() + " "
					+ ((TextView) row.findViewById(R.id.listtext2)).getText() + " " + state);
		}
		return rows;
	}

	/**
	 * Taps the on/off button of row position and waits for the task that sends it (the serial
	 * AsyncTask executor runs the latch after it), then lets the DVR's answer reach the row.
	 */
	private static void tapSwitch(AlarmList alarm, int position) {
		listView(alarm).getChildAt(position).findViewById(R.id.listonoffbutton).performClick();
		CountDownLatch sent = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(sent::countDown);
		try {
			assertTrue(sent.await(10, TimeUnit.SECONDS));
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		AppHost.idleFor(0);
	}
}
