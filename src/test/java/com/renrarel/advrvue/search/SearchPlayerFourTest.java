package com.renrarel.advrvue.search;

import static com.renrarel.advrvue.AppHost.idleFor;
import static com.renrarel.advrvue.AppHost.title;
import static com.renrarel.advrvue.AppHost.waitFor;
import static com.renrarel.advrvue.search.SearchHost.date;
import static com.renrarel.advrvue.search.SearchHost.press;
import static com.renrarel.advrvue.search.SearchHost.seconds;
import static com.renrarel.advrvue.search.SearchHost.speed;
import static com.renrarel.advrvue.search.SearchHost.time;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Spinner;

import com.renrarel.advrvue.AppHost;
import com.renrarel.advrvue.MDSILib;
import com.renrarel.advrvue.R;
import com.renrarel.advrvue.dvrlist.DvrDetail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SearchPlayerFourTest {
	private DvrDetail detail;
	private SearchCalendar calendar;

	/** From the launcher: search of the Legacy DVR, and the day of December 2026 picked. */
	private SearchPlayerFour openDecember(int day) {
		detail = AppHost.openDetail(AppHost.LEGACY, false);
		calendar = SearchHost.openCalendarAt(detail, 2026, 12);
		return SearchHost.openDay(calendar, day);
	}

	/** Back from the player, then from SearchCalendar to DvrDetail. */
	private void leave(SearchPlayerFour four) {
		AppHost.tapBack(four, calendar);
		AppHost.pressBack(calendar, detail);
	}

	/**
	 * Dec 15 plays forward (reverse off meanwhile) with the time shown moving; speed down stays at
	 * 1x, speed up doubles to the model's maximum (Legacy: 64x) and stays there, still playing, and
	 * speed down halves; pause stops it at 1x, reverse plays it back, and the popup (paused) jumps
	 * to channel 4 at 13:20.
	 */
	@Test
	public void playbackFollowsPlayReversePauseSpeedAndThePopup() {
		SearchPlayerFour four = openDecember(15);
		assertEquals(Arrays.asList(2026, 12, 15), date(four));
		assertEquals(seconds(8, 0, 0), time(four));

		press(four, R.id.btnplay);
		SearchHost.waitForTimeToMove(four, true);
		assertFalse(four.findViewById(R.id.btnrev).isClickable());
		press(four, R.id.btnspeeddown);
		assertEquals(1, speed(four));
		for (int expected : new int[] {2, 4, 8, 16, 32, 64, 64}) {
			press(four, R.id.btnspeedup);
			assertEquals(expected, speed(four));
		}
		SearchHost.waitForTimeToMove(four, true);
		press(four, R.id.btnspeeddown);
		assertEquals(32, speed(four));
		press(four, R.id.btnpause);
		assertEquals(1, speed(four));
		idleFor(1500);
		int paused = time(four);
		idleFor(1500);
		assertEquals(paused, time(four));
		press(four, R.id.btnrev);
		SearchHost.waitForTimeToMove(four, false);
		press(four, R.id.btnpause);

		SearchHost.jump(four, "4", "13", "20");
		waitFor("the jump", () -> time(four) == seconds(13, 20, 0));
		assertEquals(Arrays.asList(2026, 12, 15), date(four));

		leave(four);
	}

	/**
	 * Where the recording ends (Dec 2, channel 6 until 19:45) the DVR pauses the playback: the
	 * pause button is lit, play and reverse can be pressed and the popup opens.
	 */
	@Test
	public void endOfTheRecordingPausesThePlayback() {
		SearchPlayerFour four = openDecember(2);
		SearchHost.playFrom(four, null, "19", "44");
		waitFor("the end", () -> time(four) == seconds(19, 44, 59)
				&& shadowOf(four.findViewById(R.id.btnpause).getBackground()).getCreatedFromResId() == R.drawable.btn_player_pause_ro);
		assertTrue(four.findViewById(R.id.btnplay).isClickable());
		assertTrue(four.findViewById(R.id.btnrev).isClickable());
		SearchHost.openPopup(four).dismiss();

		leave(four);
	}

	/**
	 * The popup remembers its positions; a channel with fewer hours then shows its last hour, and
	 * OK jumps there (Dec 15: channel 4 09:00-17:00, channel 8 22:00-24:00).
	 */
	@Test
	public void popupFallsBackToTheLastHourOfAChannelWithFewerHours() {
		SearchPlayerFour four = openDecember(15);
		SearchHost.jump(four, "4", "16", "45");
		waitFor("the jump", () -> time(four) == seconds(16, 45, 0));
		SearchHost.waitForPicture(four);

		Dialog popup = SearchHost.openPopup(four);
		Spinner hour = (Spinner) popup.findViewById(R.id.spinhour);
		assertEquals("16", hour.getSelectedItem());
		AppHost.pick((Spinner) popup.findViewById(R.id.spinchannel), "8");
		assertEquals("23", hour.getSelectedItem());
		assertEquals("45", ((Spinner) popup.findViewById(R.id.spinminute)).getSelectedItem());
		popup.findViewById(R.id.ok).performClick();
		waitFor("the jump", () -> time(four) == seconds(23, 45, 0));
		assertEquals(four.getString(R.string.channel) + " 8", title(four, 3));

		leave(four);
	}

	/**
	 * The popup remembers its minute position too; an hour with fewer minutes then shows its last
	 * minute, and OK jumps there (Dec 10: channel 1 13:00-14:00, channel 3 13:30-15:00).
	 */
	@Test
	public void popupFallsBackToTheLastMinuteOfAnHourWithFewerMinutes() {
		SearchPlayerFour four = openDecember(10);
		SearchHost.jump(four, "1", "13", "45");
		waitFor("the jump", () -> time(four) == seconds(13, 45, 0));
		SearchHost.waitForPicture(four);

		Dialog popup = SearchHost.openPopup(four);
		AppHost.pick((Spinner) popup.findViewById(R.id.spinchannel), "3");
		assertEquals("13", ((Spinner) popup.findViewById(R.id.spinhour)).getSelectedItem());
		assertEquals("59", ((Spinner) popup.findViewById(R.id.spinminute)).getSelectedItem());
		popup.findViewById(R.id.ok).performClick();
		waitFor("the jump", () -> time(four) == seconds(13, 59, 0));

		leave(four);
	}

	/** Channel 8 records from Dec 15 22:00 to Dec 16 01:30: playing on past midnight, date and time go on. */
	@Test
	public void timeGoesOnPastMidnight() {
		SearchPlayerFour four = openDecember(15);
		SearchHost.playFrom(four, "8", "23", "59");
		waitFor("the next day", () -> date(four).equals(Arrays.asList(2026, 12, 16)));
		SearchHost.waitForTimeToMove(four, true);
		assertTrue(time(four) < seconds(1, 0, 0));

		leave(four);
	}

	/** The DVR ends the search session: its dialog, and OK goes back to DvrDetail. */
	@Test
	public void lostSearchSessionShowsItsDialogAndGoesBackToDetail() {
		SearchPlayerFour four = openDecember(15);

		// what the library reports when the DVR drops the search session
		MDSILib.getMDSIInstance().networkMessage(5);
		idleFor(50);
		assertEquals(four.getString(R.string.progress_disconnectedfinish), AppHost.dialogMessage());
		AppHost.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		Intent intent = AppHost.waitForStart(four);
		assertEquals(DvrDetail.class.getName(), intent.getComponent().getClassName());
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

		// the host clears the screens above DvrDetail
		four.finish();
		AppHost.back(four, calendar);
		calendar.finish();
		AppHost.back(calendar, detail);
	}
}
