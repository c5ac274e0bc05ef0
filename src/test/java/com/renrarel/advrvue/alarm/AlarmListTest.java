package com.renrarel.advrvue.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.renrarel.advrvue.AppHost;
import com.renrarel.advrvue.MDSILib;
import com.renrarel.advrvue.R;
import com.renrarel.advrvue.dvrlist.DvrDetail;
import com.renrarel.advrvue.dvrlist.DvrList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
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

	private static final String DVR_NAME = "Relay DVR";

	private DvrDetail detail;

	@Test
	public void listShowsEachRelayAsTheDvrReportsItAndLeavingDisconnects() {
		AlarmList alarm = openAlarmList("1111");
		waitForRows(alarm);
		assertEquals(Arrays.asList("Siren 0 off", "Door Lock 1 on", "Yard Light 2 off", "Spare 3 off"), rows(alarm));
		assertTrue(MDSILib.status_Site_ConnectedMDSI);

		leave(alarm);
		assertFalse(MDSILib.status_Site_ConnectedMDSI);
		assertNull(MDSILib.getMDSIInstance());
	}

	@Test
	public void aTapSwitchesTheRelayOnTheDvrAndTheRowShowsTheDvrsAnswer() {
		AlarmList alarm = openAlarmList("1111");
		waitForRows(alarm);
		tapSwitch(alarm, 2);
		assertEquals("Yard Light 2 on", rows(alarm).get(2));
		// Spare is disabled: the DVR keeps it off and says so.
		tapSwitch(alarm, 3);
		assertEquals("Spare 3 off", rows(alarm).get(3));
		leave(alarm);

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
		// loading task runs on the main looper's clock, moved along with it.
		AlertDialog failed = null;
		long end = System.currentTimeMillis() + 40000;
		while (failed == null && System.currentTimeMillis() < end) {
			AppHost.idleFor(250);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
			AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
			if (latest != null && !(latest instanceof ProgressDialog) && latest.isShowing()) {
				failed = latest;
			}
		}
		assertNotNull("no dialog after 40 s", failed);
		assertEquals(alarm.getString(R.string.progress_connectopenfail), shadowOf(failed).getMessage().toString());
		assertTrue(rows(alarm).isEmpty());

		AppHost.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertTrue(alarm.isFinishing());
		AppHost.back(alarm, detail);
	}

	/**
	 * Adds the DVR (unless an earlier test in this JVM did: DBManager's instance outlives a test),
	 * opens it and taps its alarm button, typing password into the prompt.
	 */
	private AlarmList openAlarmList(String password) {
		if (detail == null) {
			DvrList list = AppHost.openDvrList(AppHost.start());
			if (AppHost.rowOf(list, DVR_NAME) < 0) {
				AppHost.addDvr(list, DVR_NAME, "Legacy", "127.0.0.1", "9000", "admin", "1111", false);
			}
			detail = AppHost.openDetail(list, DVR_NAME);
		}
		detail.findViewById(R.id.btnalarmcontrol).performClick();
		AppHost.typePassword(password);
		return AppHost.open(detail, AlarmList.class);
	}

	/** Leaves through the title bar's Back, back to DvrDetail. */
	private void leave(AlarmList alarm) {
		alarm.findViewById(R.id.titlebtnback).performClick();
		AppHost.back(alarm, detail);
	}

	private static ListView listView(AlarmList alarm) {
		return (ListView) alarm.findViewById(R.id.CommonList);
	}

	private static void waitForRows(AlarmList alarm) {
		long end = System.currentTimeMillis() + 10000;
		while (listView(alarm).getChildCount() == 0 && System.currentTimeMillis() < end) {
			AppHost.idleFor(20);
		}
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
