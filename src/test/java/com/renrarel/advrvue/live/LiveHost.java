package com.renrarel.advrvue.live;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.renrarel.advrvue.AppHost;
import com.renrarel.advrvue.DVRVueMain;
import com.renrarel.advrvue.MDSILib;
import com.renrarel.advrvue.OpenGLSurfaceView;
import com.renrarel.advrvue.R;
import com.renrarel.advrvue.dvrlist.DvrDetail;
import com.renrarel.advrvue.dvrlist.DvrList;
import com.renrarel.advrvue.dvrlist.EditDvrContents;
import com.renrarel.common.DBManager;
import com.renrarel.common.PriorityAsyncTask;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/**
 * Steps the live tests share: a simulated DVR saved through EditDvrContents, its DvrDetail, live
 * opened with the password typed at the prompt, and what the live screens show.
 */
final class LiveHost {
	private LiveHost() {}

	/** The saved DVR for the stand-in's Legacy DVR (127.0.0.1:9000, admin / 1111, eight channels). */
	static final String LEGACY = "Live Legacy";
	/** The saved DVR for the stand-in's P2P DVR (P2P id P2PDVR0001DEMO, admin / 5678, four channels). */
	static final String P2P = "Live P2P";

	/**
	 * From the launcher to DvrDetail of the DVR named name. The DVR list lives as long as the JVM,
	 * so the DVR is saved through EditDvrContents only when no test has saved it yet: the Legacy
	 * DVR by its address, port and user, the P2P DVR from its QR code.
	 */
	static DvrDetail openDetail(String name) {
		DVRVueMain main = AppHost.start();
		DvrList list = AppHost.openDvrList(main);
		if (DBManager.getInstance(list).getCountSelectDVRName(name) == 0) {
			if (LEGACY.equals(name)) {
				AppHost.addDvr(list, name, "Legacy", "127.0.0.1", "9000", "admin", null, false);
			} else {
				AppHost.tapSoftButton(list, 2);
				EditDvrContents edit = AppHost.open(list, EditDvrContents.class);
				AppHost.pickType(edit, "P2P");
				AppHost.scan(edit, "INCON,P2PDVR0001DEMO,9100");
				AppHost.type(edit, R.id.etdvrname, name);
				AppHost.type(edit, R.id.etdvrportEx, "80");
				AppHost.tapSoftButton(edit, 3);
				AppHost.back(edit, list);
			}
		}
		waitFor("row " + name, () -> AppHost.rowOf(list, name) >= 0);
		return AppHost.openDetail(list, name);
	}

	/** In DvrDetail: the live soft button, password typed at the prompt; LivePlayerFour comes up. */
	static LivePlayerFour openLive(DvrDetail detail, String password) {
		AppHost.tapSoftButton(detail, 0);
		AppHost.typePassword(password);
		return AppHost.open(detail, LivePlayerFour.class);
	}

	/** openLive, then waits until the first page shows its channel names. */
	static LivePlayerFour openLiveShown(DvrDetail detail, String password) {
		LivePlayerFour four = openLive(detail, password);
		waitFor("channel names", () -> !title(four, 0).isEmpty());
		return four;
	}

	/** The title back button of a live screen; the host then brings up the screen under it. */
	static void tapBack(Activity live, Activity under) {
		live.findViewById(R.id.titlebtnback).performClick();
		AppHost.back(live, under);
	}

	/**
	 * Runs the main looper, lets the app's threads work and moves the looper's clock on (the
	 * library posts the complete channel list a second late) until condition holds, for at most
	 * ten seconds.
	 */
	static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			AppHost.idleFor(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	static View slot(Activity four, String name, int slot) {
		return four.findViewById(four.getResources().getIdentifier(name + slot, "id", four.getPackageName()));
	}

	static String title(LivePlayerFour four, int slot) {
		return ((TextView) slot(four, "playtitle", slot)).getText().toString();
	}

	static String ptz(LivePlayerFour four, int slot) {
		return ((TextView) slot(four, "playptz", slot)).getText().toString();
	}

	/** True when the slot draws decoded video, false while it draws the no-signal picture. */
	static boolean video(LivePlayerFour four, int slot) {
		return ((OpenGLSurfaceView) slot(four, "surface", slot)).getRenderer().GetSurfaceImageDraw();
	}

	static List<String> titles(LivePlayerFour four) {
		List<String> titles = new ArrayList<>();
		for (int slot = 0; slot < 4; slot++) {
			titles.add(title(four, slot));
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
		long now = SystemClock.uptimeMillis();
		send(view, now, now, MotionEvent.ACTION_DOWN, 20);
		send(view, now, now + 50, MotionEvent.ACTION_UP, 20);
		AppHost.idleFor(0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		AppHost.idleFor(0);
	}

	/** A finger from x = fromX to x = toX across view. */
	static void swipe(View view, float fromX, float toX) {
		long now = SystemClock.uptimeMillis();
		send(view, now, now, MotionEvent.ACTION_DOWN, fromX);
		send(view, now, now + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2);
		send(view, now, now + 100, MotionEvent.ACTION_UP, toX);
		AppHost.idleFor(0);
	}

	private static void send(View view, long down, long time, int action, float x) {
		MotionEvent event = MotionEvent.obtain(down, time, action, x, 20, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/**
	 * Taps the picture of a slot and brings up LivePlayerOne once it shows its channel.
	 * LivePlayerOne loads its channel on PriorityAsyncTask's pool while it is being created, and
	 * the library drops the DVR's answers until the screen has resumed. A DVR streams on, so later
	 * frames and sound reach the screen; the stand-in answers once and at once. The pool's threads
	 * are therefore held until the screen is up, so that the load's answers find it resumed.
	 */
	static LivePlayerOne openOne(LivePlayerFour four, int slot) {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) PriorityAsyncTask.THREAD_POOL_EXECUTOR;
		CountDownLatch held = new CountDownLatch(pool.getCorePoolSize());
		CountDownLatch up = new CountDownLatch(1);
		for (int i = 0; i < pool.getCorePoolSize(); i++) {
			pool.execute(() -> {
				held.countDown();
				try {
					up.await();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			});
		}
		LivePlayerOne one;
		try {
			waitFor("the pool held", () -> held.getCount() == 0);
			tap(slot(four, "surface", slot));
			one = AppHost.open(four, LivePlayerOne.class);
		} finally {
			up.countDown();
		}
		waitFor("the channel", () -> !channel(one).isEmpty() && !page(one).trim().isEmpty());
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
