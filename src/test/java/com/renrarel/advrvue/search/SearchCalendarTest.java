package com.renrarel.advrvue.search;

import static com.renrarel.advrvue.AppHost.idleFor;
import static com.renrarel.advrvue.AppHost.title;
import static com.renrarel.advrvue.AppHost.waitFor;
import static com.renrarel.advrvue.search.SearchHost.date;
import static com.renrarel.advrvue.search.SearchHost.markedDays;
import static com.renrarel.advrvue.search.SearchHost.seconds;
import static com.renrarel.advrvue.search.SearchHost.time;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renrarel.advrvue.AppHost;
import com.renrarel.advrvue.MDSILib;
import com.renrarel.advrvue.R;
import com.renrarel.advrvue.dvrlist.DvrDetail;
import com.renrarel.common.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class SearchCalendarTest {
	/**
	 * Recorded days marked month by month; an unmarked day opens nothing; a recorded day opens
	 * SearchPlayerFour at its first recorded minute, on the page of the channel that recorded
	 * (Dec 2: only channel 6, 19:00-19:45). Back closes the search and disconnects.
	 */
	@Test
	public void searchByDateMarksRecordedDaysAndPlaysAPickedDayFromItsFirstRecording() {
		DvrDetail detail = AppHost.openDetail(AppHost.LEGACY, false);
		SearchCalendar calendar = SearchHost.openCalendarAt(detail, 2026, 11);
		assertTrue(MDSILib.status_Site_ConnectedMDSI);
		assertEquals(Arrays.asList(20, 21), markedDays(calendar));
		SearchHost.showMonth(calendar, 2026, 12);
		waitFor("December's marks", () -> markedDays(calendar).equals(Arrays.asList(2, 10, 15, 16)));

		SearchHost.tapDay(calendar, 3);
		assertNull(shadowOf(calendar).getNextStartedActivity());

		SearchPlayerFour four = SearchHost.openDay(calendar, 2);
		HashMap<?, ?> channelList = (HashMap<?, ?>) four.getIntent().getSerializableExtra("ChannelList");
		assertEquals(Arrays.asList("5"), new ArrayList<>(channelList.keySet()));
		assertEquals(Arrays.asList(2026, 12, 2), date(four));
		assertEquals(seconds(19, 0, 0), time(four));
		assertEquals(four.getString(R.string.channel) + " 6", title(four, 1));

		AppHost.tapBack(four, calendar);
		AppHost.pressBack(calendar, detail);
		assertNull(MDSILib.getMDSIInstance());
		assertFalse(MDSILib.status_Site_ConnectedMDSI);
	}

	@Test
	public void wrongPasswordShowsConnectFailedAndClosesTheScreen() {
		DvrDetail detail = AppHost.openDetail(AppHost.LEGACY, false);
		SearchCalendar calendar = SearchHost.openCalendar(detail, "9999");
		waitFor("the failure dialog", () -> AppHost.dialogMessage() != null);
		assertEquals(calendar.getString(R.string.progress_connectopenfail), AppHost.dialogMessage());
		AppHost.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertTrue(calendar.isFinishing());
		AppHost.back(calendar, detail);
	}

	/**
	 * Event days marked; a day lists its events twenty at a time, the footer loading more until the
	 * DVR has none left; an event tapped plays from its time in event mode.
	 */
	@Test
	public void searchByEventListsTheDaysEventsPageByPageAndPlaysOne() {
		DvrDetail detail = AppHost.openDetail(AppHost.LEGACY, false);
		SearchCalendar calendar = SearchHost.openCalendarAt(detail, 2026, 12);
		ListView list = firstPageOfDay15(calendar);
		View footer = list.getChildAt(list.getChildCount() - 1);
		assertEquals(calendar.getString(R.string.label_more), ((TextView) footer).getText().toString());
		SearchHost.tapChild(list, footer);
		waitFor("the second page", () -> list.getCount() == 24);
		assertEquals(0, list.getFooterViewsCount());

		list.setSelection(4);
		idleFor(50);
		View row = list.getChildAt(4 - list.getFirstVisiblePosition());
		assertEquals("08:20:00", ((TextView) row.findViewById(R.id.listtext1)).getText().toString());
		assertEquals(calendar.getString(R.string.channel) + " 3", ((TextView) row.findViewById(R.id.listtext2)).getText().toString());
		ImageView icon = (ImageView) row.findViewById(R.id.listfrontimage);
		assertEquals(MDSILib.SearchEventType.VideoLoss.getIcon(), shadowOf(icon.getDrawable()).getCreatedFromResId());

		SearchHost.tapRow(list, 5);
		SearchPlayerFour four = AppHost.open(calendar, SearchPlayerFour.class);
		assertEquals(Properties.SearchPlaybackMode.SearchEvent.getMode(), four.getIntent().getIntExtra("SearchMode", -1));
		SearchHost.waitForPicture(four);
		assertEquals(four.getString(R.string.dvreventplayback_title), ((TextView) four.findViewById(R.id.PageTitle)).getText().toString());
		assertEquals(Arrays.asList(2026, 12, 15), date(four));
		assertEquals(seconds(8, 26, 51), time(four));
		assertEquals(four.getString(R.string.channel) + " 2", title(four, 1));

		AppHost.tapBack(four, calendar);
		calendar.onBackPressed();
		AppHost.pressBack(calendar, detail);
	}

	/**
	 * The person leaves the app while the next page of a day's events loads and comes back: the
	 * day's list is loaded afresh, with its first page and one footer, and no loading dialog stays.
	 */
	@Test
	public void leavingWhileAPageLoadsReloadsTheDayOnReturn() throws InterruptedException {
		DvrDetail detail = AppHost.openDetail(AppHost.LEGACY, false);
		SearchCalendar calendar = SearchHost.openCalendarAt(detail, 2026, 12);
		ListView list = firstPageOfDay15(calendar);
		list.getChildAt(list.getChildCount() - 1).performClick();
		// the DVR answers while the person is away: the screen has not taken the answer yet
		Thread.sleep(500);
		AppHost.leaveAndComeBack(calendar);
		Thread.sleep(500);
		waitFor("the first page again", () -> list.getCount() == 21);
		idleFor(500);
		assertEquals(21, list.getCount());
		assertEquals(1, list.getFooterViewsCount());
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			assertFalse(dialog instanceof ProgressDialog && dialog.isShowing());
		}

		calendar.onBackPressed();
		AppHost.pressBack(calendar, detail);
	}

	/** Event search, its days marked, Dec 15 tapped: its list with the first page loaded, scrolled to the footer. */
	private static ListView firstPageOfDay15(SearchCalendar calendar) {
		calendar.findViewById(R.id.btnEventSearch).performClick();
		waitFor("event days", () -> markedDays(calendar).equals(Arrays.asList(10, 15)));
		SearchHost.tapDay(calendar, 15);
		ListView list = (ListView) calendar.findViewById(R.id.CommonList);
		waitFor("the first page", () -> list.getAdapter() != null && list.getCount() == 21);
		list.setSelection(20);
		idleFor(50);
		return list;
	}

	/** A month's record status (bit d-1 for day d) and a day's minutes turned into marks and ChannelList. */
	@Test
	public void recordStatusBecomesMarkedDaysAndChannelList() {
		assertEquals(29, SearchCalendar.getDaysInMonth(2028, 2));
		assertEquals(Arrays.asList(1, 3, 30), SearchCalendar.getRecordedDays(0x5 | 1 << 29 | 1 << 30, 30));
		assertEquals(Arrays.asList(15, 31), SearchCalendar.getEventDays(
				new ArrayList<>(Arrays.asList(20261120, 20261215, 20261231, 20271215)), 2026, 12));

		// two channels from 22:00: channel 0 at 22:00 and 23:59, channel 1 nothing
		byte[] status = new byte[2 * 120];
		status[0] = 1;
		status[119] = 1;
		HashMap<String, ArrayList<Integer>> channelList = SearchCalendar.getChannelList(status, 22);
		assertEquals(1, channelList.size());
		assertEquals(Arrays.asList(2200, 2359), channelList.get("0"));
		// a whole day: channel 2's minute 9:05
		status = new byte[3 * 1440];
		status[2 * 1440 + 9 * 60 + 5] = 1;
		assertEquals(Arrays.asList(905), SearchCalendar.getChannelList(status, 0).get("2"));
	}
}
