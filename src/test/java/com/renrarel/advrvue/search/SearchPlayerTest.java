/*
 * Drives one Legacy DVR search from DvrDetail through December 2026 into the four-channel player,
 * then by double tap into the single-channel SearchPlayer and back. It checks that date, time and
 * speed carry from each player into the other, and it ends by backing out to DvrDetail.
 */
package com.renrarel.advrvue.search;

import static com.renrarel.advrvue.AppHost.title;
import static com.renrarel.advrvue.AppHost.video;
import static com.renrarel.advrvue.AppHost.waitFor;
import static com.renrarel.advrvue.search.SearchHost.date;
import static com.renrarel.advrvue.search.SearchHost.press;
import static com.renrarel.advrvue.search.SearchHost.seconds;
import static com.renrarel.advrvue.search.SearchHost.speed;
import static com.renrarel.advrvue.search.SearchHost.time;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.renrarel.advrvue.AppHost;
import com.renrarel.advrvue.R;
import com.renrarel.advrvue.dvrlist.DvrDetail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SearchPlayerTest {
	/**
	 * A double tap on channel 1 playing at 2x shows it alone at the same time and speed; paused there,
	 * the previous channel (8, recorded from 22:00) is shown from its next recording and played; Back
	 * returns that position, and SearchPlayerFour plays on from it on channel 8's page.
	 */
	@Test
	public void doubleTapPlaysOneChannelAndBackCarriesOnFromItsPosition() {
		DvrDetail detail = AppHost.openDetail(AppHost.LEGACY, false);
		SearchCalendar calendar = SearchHost.openCalendarAt(detail, 2026, 12);
		SearchPlayerFour four = SearchHost.openDay(calendar, 15);
		press(four, R.id.btnplay);
		// One press of speed up after play gives 2x, the speed the single-channel player must then
		// keep.
		press(four, R.id.btnspeedup);
		SearchHost.waitForTimeToMove(four, true);

		SearchHost.doubleTap(four, 0);
		// The time is read only after the tap while playback runs on, so the single player may
		// already show a later second; the check below therefore uses >= rather than equality.
		int tapped = time(four);
		SearchPlayer one = AppHost.open(four, SearchPlayer.class);
		assertEquals(one.getString(R.string.channel) + " 1", ((TextView) one.findViewById(R.id.PageTitle)).getText().toString());
		assertEquals(Arrays.asList(2026, 12, 15), date(one));
		assertTrue(time(one) >= tapped);
		assertEquals(2, speed(one));
		waitFor("the video", () -> video(one.findViewById(R.id.surface)));
		SearchHost.waitForTimeToMove(one, true);

		press(one, R.id.btnpause);
		assertEquals(1, speed(one));
		// Going back one page from channel 1 lands on channel 8, and the wait holds until its
		// recording start, 22:00, is shown.
		one.findViewById(R.id.titlePrevPage).performClick();
		waitFor("channel 8's recording", () -> time(one) == seconds(22, 0, 0));
		assertEquals(one.getString(R.string.channel) + " 8", ((TextView) one.findViewById(R.id.PageTitle)).getText().toString());
		press(one, R.id.btnplay);
		SearchHost.waitForTimeToMove(one, true);

		one.onBackPressed();
		// Read after Back is pressed, so this is the position handed back; SearchPlayerFour may
		// have played past it by the time it is checked.
		int left = time(one);
		AppHost.back(one, four);
		assertEquals(Arrays.asList(2026, 12, 15), date(four));
		assertTrue(time(four) >= left);
		assertEquals(four.getString(R.string.channel) + " 8", title(four, 3));
		// Slot 0 and slot 3 (whose title is channel 8) must both show video before playback is
		// checked.
		waitFor("the video", () -> video(four, 0) && video(four, 3));
		SearchHost.waitForTimeToMove(four, true);

		AppHost.tapBack(four, calendar);
		AppHost.pressBack(calendar, detail);
	}
}
