package com.renrarel.advrvue.live;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.renrarel.advrvue.AppHost;
import com.renrarel.advrvue.MDSILib;
import com.renrarel.advrvue.R;
import com.renrarel.advrvue.dvrlist.DvrDetail;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Steps the live tests share: live opened from DvrDetail with the password typed at the prompt, and what the live screens show. */
final class LiveHost {
	private LiveHost() {}

	/** In DvrDetail: the live soft button, password typed at the prompt; LivePlayerFour comes up. */
	static LivePlayerFour openLive(DvrDetail detail, String password) {
		return AppHost.openFeature(detail, AppHost.softButton(0), password, LivePlayerFour.class);
	}

	/** openLive, then waits until the first page shows its channel names. */
	static LivePlayerFour openLiveShown(DvrDetail detail, String password) {
		LivePlayerFour four = openLive(detail, password);
		AppHost.waitFor("channel names", () -> !AppHost.title(four, 0).isEmpty());
		return four;
	}

	static String ptz(LivePlayerFour four, int slot) {
		return ((TextView) AppHost.slot(four, "playptz", slot)).getText().toString();
	}

	static List<String> titles(LivePlayerFour four) {
		List<String> titles = new ArrayList<>();
		for (int slot = 0; slot < 4; slot++) {
			titles.add(AppHost.title(four, slot));
		}
		return titles;
	}

	/** The title bar's page indicator of a live screen, as "1 / 2". */
	static String page(Activity live) {
		return ((TextView) live.findViewById(R.id.titleCurPageNum)).getText().toString()
				+ ((TextView) live.findViewById(R.id.titleAllPageNum)).getText();
	}

	/** The channel name LivePlayerOne shows in its title. */
	static String channel(LivePlayerOne one) {
		return ((TextView) one.findViewById(R.id.PageTitle)).getText().toString();
	}

	/** A finger down and up on view, then the double-tap time passes so the tap is confirmed. */
	static void tap(View view) {
		AppHost.tapAt(view, 20, 20, 50);
		AppHost.idleFor(400);
	}

	/** A finger from x = fromX to x = toX across view. */
	static void swipe(View view, float fromX, float toX) {
		long now = SystemClock.uptimeMillis();
		AppHost.finger(view, now, now, MotionEvent.ACTION_DOWN, fromX, 20);
		AppHost.finger(view, now, now + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 20);
		AppHost.finger(view, now, now + 100, MotionEvent.ACTION_UP, toX, 20);
		AppHost.idleFor(0);
	}

	/** Taps the picture of a slot and brings up LivePlayerOne once it shows its channel. */
	static LivePlayerOne openOne(LivePlayerFour four, int slot) {
		tap(AppHost.slot(four, "surface", slot));
		LivePlayerOne one = AppHost.open(four, LivePlayerOne.class);
		AppHost.waitFor("the channel", () -> !channel(one).isEmpty() && !page(one).trim().isEmpty());
		return one;
	}

	/**
	 * Puts a recorder between LivePlayerOne and the library: PTZ and preset commands leave no trace
	 * on the screen, so the test reads them here. Each call is passed on to the library unchanged.
	 */
	static List<String> recordCommands(LivePlayerOne one) throws ReflectiveOperationException {
		CommandRecorder recorder = new CommandRecorder();
		Field field = LivePlayerOne.class.getDeclaredField("mdsiLib");
		field.setAccessible(true);
		field.set(one, recorder);
		return recorder.commands;
	}

	/** Notes each command with its arguments in the order LivePlayerOne passes them. */
	private static final class CommandRecorder extends MDSILib {
		final List<String> commands = new ArrayList<>();

		@Override
		public boolean nPTZCommand(int command, int channel) {
			commands.add("ptz " + command + " channel " + channel);
			return super.nPTZCommand(command, channel);
		}

		@Override
		public boolean nPresetCommand(int channel, int preset) {
			commands.add("preset " + preset + " channel " + channel);
			return super.nPresetCommand(channel, preset);
		}
	}
}
