package com.renrarel.advrvue.search;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.renrarel.advrvue.AppHost;
import com.renrarel.advrvue.R;
import com.renrarel.advrvue.dvrlist.DvrDetail;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Steps the search tests share: search opened from DvrDetail of the stand-in's Legacy DVR with the
 * password typed at the prompt, and what the search screens show.
 */
final class SearchHost {
	private SearchHost() {}

	/** In DvrDetail: the search soft button, password typed at the prompt; SearchCalendar comes up. */
	static SearchCalendar openCalendar(DvrDetail detail, String password) {
		return AppHost.openFeature(detail, AppHost.softButton(1), password, SearchCalendar.class);
	}

	/** openCalendar with the right password, then the month of year/month shown with its marks. */
	static SearchCalendar openCalendarAt(DvrDetail detail, int year, int month) {
		SearchCalendar calendar = openCalendar(detail, "1111");
		showMonth(calendar, year, month);
		AppHost.waitFor("marked days", () -> !markedDays(calendar).isEmpty());
		return calendar;
	}

	/** The numbers in a view's text, e.g. [2026, 12, 15] from the shown date. */
	static List<Integer> numbers(Activity activity, int id) {
		List<Integer> numbers = new ArrayList<>();
		Matcher matcher = Pattern.compile("\\d+").matcher(((TextView) activity.findViewById(id)).getText());
		while (matcher.find()) {
			numbers.add(Integer.parseInt(matcher.group()));
		}
		return numbers;
	}

	/** The shown month as {year, month}. */
	static List<Integer> month(SearchCalendar calendar) {
		return numbers(calendar, R.id.txMonth);
	}

	/** Taps the previous or next month until year/month is shown. */
	static void showMonth(SearchCalendar calendar, int year, int month) {
		for (int i = 0; i < 240; i++) {
			List<Integer> shown = month(calendar);
			int step = Integer.compare(year * 12 + month, shown.get(0) * 12 + shown.get(1));
			if (step == 0) {
				return;
			}
			calendar.findViewById(step > 0 ? R.id.btnNextMonth : R.id.btnPrevMonth).performClick();
			AppHost.idleFor(20);
		}
		throw new AssertionError("month " + year + "-" + month + " not reached");
	}

	/** The days of the shown month that can be picked (the marked ones). */
	static List<Integer> markedDays(SearchCalendar calendar) {
		GridView grid = (GridView) calendar.findViewById(R.id.gvCalendar);
		List<Integer> days = new ArrayList<>();
		for (int i = 0; i < grid.getCount(); i++) {
			if (grid.getAdapter().isEnabled(i)) {
				days.add((Integer) grid.getAdapter().getItem(i));
			}
		}
		return days;
	}

	/** A finger down and up on the cell of day in the month grid. */
	static void tapDay(SearchCalendar calendar, int day) {
		GridView grid = (GridView) calendar.findViewById(R.id.gvCalendar);
		for (int i = 0; i < grid.getCount(); i++) {
			if (Integer.valueOf(day).equals(grid.getAdapter().getItem(i))) {
				tapChild(grid, grid.getChildAt(i - grid.getFirstVisiblePosition()));
				return;
			}
		}
		throw new AssertionError("no day " + day);
	}

	/** Picks day in the shown month; SearchPlayerFour comes up and shows the day's first picture. */
	static SearchPlayerFour openDay(SearchCalendar calendar, int day) {
		tapDay(calendar, day);
		SearchPlayerFour four = AppHost.open(calendar, SearchPlayerFour.class);
		waitForPicture(four);
		return four;
	}

	/** Waits until the player has set its start time and the DVR has answered with a picture (paused). */
	static void waitForPicture(SearchPlayerFour four) {
		AppHost.waitFor("the first picture", () -> four.findViewById(R.id.btnplay).isClickable() && AppHost.video(four, 0));
	}

	/** A finger down and up, through the parent, on the centre of its child (as a list or grid gets it). */
	static void tapChild(ViewGroup parent, View child) {
		AppHost.tapAt(parent, child.getLeft() + child.getWidth() / 2f, child.getTop() + child.getHeight() / 2f, 50);
		AppHost.idleFor(300);
	}

	/** Taps a list's row at position, scrolled into view first. */
	static void tapRow(AbsListView list, int position) {
		list.setSelection(position);
		AppHost.idleFor(50);
		tapChild(list, list.getChildAt(position - list.getFirstVisiblePosition()));
	}

	/**
	 * Presses a player control as a finger does, once the one-second lock after the last press
	 * is over: nothing happens while it is not clickable.
	 */
	static void press(Activity player, int id) {
		View control = player.findViewById(id);
		AppHost.waitFor("the controls to unlock", control::isEnabled);
		AppHost.touch(control);
		AppHost.idleFor(50);
	}

	/** Two taps in quick succession on the video of slot (0 to 3). */
	static void doubleTap(SearchPlayerFour four, int slot) {
		View surface = AppHost.slot(four, "surface", slot);
		long now = SystemClock.uptimeMillis();
		long[] times = {0, 50, 150, 200};
		for (int i = 0; i < times.length; i++) {
			AppHost.finger(surface, now, now + times[i], i % 2 == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP, 10, 10);
		}
		AppHost.idleFor(100);
	}

	/** The shown date as {year, month, day}. */
	static List<Integer> date(Activity player) {
		return numbers(player, R.id.txplaydate);
	}

	/** The shown time as seconds of the day. */
	static int time(Activity player) {
		List<Integer> time = numbers(player, R.id.txplaytime);
		return time.get(0) * 3600 + time.get(1) * 60 + time.get(2);
	}

	static int seconds(int hour, int minute, int second) {
		return hour * 3600 + minute * 60 + second;
	}

	/** The shown speed, e.g. 4 for "4 X". */
	static int speed(Activity player) {
		return numbers(player, R.id.txplayspeed).get(0);
	}

	/** Waits until the shown time has moved on by more than two seconds in the given direction. */
	static void waitForTimeToMove(Activity player, boolean forward) {
		int from = time(player);
		AppHost.waitFor("the time to move " + (forward ? "on" : "back"), () -> forward ? time(player) > from + 2 : time(player) < from - 2);
	}

	/**
	 * The channel/hour/minute popup of a paused SearchPlayerFour: opens it, picks the items shown
	 * as channel, hour and minute (null keeps the one shown) and taps OK.
	 */
	static void jump(SearchPlayerFour four, String channel, String hour, String minute) {
		Dialog popup = openPopup(four);
		pick((Spinner) popup.findViewById(R.id.spinchannel), channel);
		pick((Spinner) popup.findViewById(R.id.spinhour), hour);
		pick((Spinner) popup.findViewById(R.id.spinminute), minute);
		popup.findViewById(R.id.ok).performClick();
		AppHost.idleFor(50);
	}

	/** A paused SearchPlayerFour jumps (jump) to channel, hour and minute and plays from there at 16x. */
	static void playFrom(SearchPlayerFour four, String channel, String hour, String minute) {
		jump(four, channel, hour, minute);
		waitForPicture(four);
		press(four, R.id.btnplay);
		for (int i = 0; i < 4; i++) {
			press(four, R.id.btnspeedup);
		}
	}

	/** Taps the channel button in the title bar; the popup must come up. */
	static Dialog openPopup(SearchPlayerFour four) {
		Dialog before = ShadowDialog.getLatestDialog();
		four.findViewById(R.id.titlechannel).performClick();
		AppHost.idleFor(50);
		Dialog popup = ShadowDialog.getLatestDialog();
		assertTrue("popup shown", popup != before && popup.isShowing());
		return popup;
	}

	/** AppHost.pick, where a label is given. */
	private static void pick(Spinner spinner, String label) {
		if (label != null) {
			AppHost.pick(spinner, label);
		}
	}
}
