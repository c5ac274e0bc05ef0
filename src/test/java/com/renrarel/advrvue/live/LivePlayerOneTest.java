package com.renrarel.advrvue.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.renrarel.advrvue.AppHost;
import com.renrarel.advrvue.OpenGLSurfaceView;
import com.renrarel.advrvue.R;
import com.renrarel.advrvue.SharedPreferenceData;
import com.renrarel.advrvue.dvrlist.DvrDetail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class LivePlayerOneTest {
	private DvrDetail detail;
	private LivePlayerFour four;

	/** From the launcher: live of the Legacy DVR, then LivePlayerOne of the slot tapped on its first page. */
	private LivePlayerOne openOne(int slot) {
		detail = AppHost.openDetail(AppHost.LEGACY, false);
		four = LiveHost.openLiveShown(detail, "1111");
		return LiveHost.openOne(four, slot);
	}

	/** Back from LivePlayerOne, then from LivePlayerFour to DvrDetail. */
	private void leave(LivePlayerOne one) {
		AppHost.tapBack(one, four);
		AppHost.tapBack(four, detail);
	}

	/** A tapped slot shows its channel alone; next / previous go through all eight, back lands on that channel's page. */
	@Test
	public void tappedChannelPagesThroughAllChannelsAndBackShowsItsPage() {
		LivePlayerOne one = openOne(0);
		assertEquals("Front Door", LiveHost.channel(one));
		assertEquals("1 / 8", LiveHost.page(one));

		LiveHost.swipe(one.findViewById(R.id.surface), 300, 20);
		AppHost.waitFor("next channel", () -> "2 / 8".equals(LiveHost.page(one)));
		assertEquals("Parking Lot", LiveHost.channel(one));
		one.findViewById(R.id.titlePrevPage).performClick();
		one.findViewById(R.id.titlePrevPage).performClick();
		AppHost.waitFor("last channel", () -> "8 / 8".equals(LiveHost.page(one)));
		assertEquals("Gate", LiveHost.channel(one));

		AppHost.tapBack(one, four);
		AppHost.waitFor("the page of Gate", () -> "Gate".equals(AppHost.title(four, 3)));
		assertEquals("2 / 2", LiveHost.page(four));
		assertTrue(AppHost.video(four, 3));
		AppHost.tapBack(four, detail);
	}

	/** PTZ buttons move the camera while held and stop it on release; a preset button recalls that preset. */
	@Test
	public void ptzButtonsAndPresetsSendTheirCommandsForTheChannel() throws Exception {
		LivePlayerOne one = openOne(3);
		assertEquals("Loading Dock", LiveHost.channel(one));
		List<String> commands = LiveHost.recordCommands(one);

		assertTrue(one.findViewById(R.id.btnPTZ).isEnabled());
		one.findViewById(R.id.btnPTZ).performClick();
		assertEquals(View.VISIBLE, one.findViewById(R.id.rlPTZView).getVisibility());
		hold(one.findViewById(R.id.btnptzup));
		hold(one.findViewById(R.id.btnptzzoomin));
		one.findViewById(R.id.btnPreset).performClick();
		assertEquals(View.GONE, one.findViewById(R.id.rlPTZView).getVisibility());
		assertEquals(View.VISIBLE, one.findViewById(R.id.rlPresetView).getVisibility());
		one.findViewById(R.id.btnPreset3).performClick();
		assertEquals(Arrays.asList("ptz 1 channel 3", "ptz 0 channel 3", "ptz 9 channel 3", "ptz 0 channel 3",
				"preset 2 channel 3"), commands);

		// a channel without PTZ has both buttons off
		one.findViewById(R.id.titleNextPage).performClick();
		AppHost.waitFor("next channel", () -> "Office".equals(LiveHost.channel(one)));
		assertFalse(one.findViewById(R.id.btnPTZ).isEnabled());
		assertFalse(one.findViewById(R.id.btnPreset).isEnabled());

		leave(one);
	}

	/** In zoom mode a swipe moves the picture, not the channel; zoom off, it changes the channel again. */
	@Test
	public void zoomModeTogglesAndHoldsTheChannel() {
		LivePlayerOne one = openOne(0);
		View zoom = one.findViewById(R.id.btnZoom);
		View picture = one.findViewById(R.id.surface);

		zoom.performClick();
		LiveHost.swipe(picture, 300, 20);
		LiveHost.tap(picture);
		assertEquals("1 / 8", LiveHost.page(one));
		assertEquals(View.VISIBLE, one.findViewById(R.id.TitleBar).getVisibility());

		zoom.performClick();
		LiveHost.swipe(picture, 300, 20);
		AppHost.waitFor("next channel", () -> "2 / 8".equals(LiveHost.page(one)));
		assertEquals("Parking Lot", LiveHost.channel(one));

		leave(one);
	}

	/**
	 * Capture saves the picture being drawn to an image file and says where. Robolectric runs no GL
	 * thread, so the test draws the frame the way that thread would.
	 */
	@Test
	public void captureSavesAnImageAndSaysWhere() {
		LivePlayerOne one = openOne(1);
		OpenGLSurfaceView picture = (OpenGLSurfaceView) one.findViewById(R.id.surface);
		AppHost.waitFor("video", () -> AppHost.video(picture));

		one.findViewById(R.id.btnCapture).performClick();
		picture.getRenderer().onDrawFrame(null);
		AppHost.idleFor(100);
		String said = AppHost.dialogMessage();
		String name = said.substring(said.lastIndexOf('/') + 1);
		assertTrue(said, name.matches("IMG_\\d{8}_\\d{6}\\.jpg"));
		assertEquals(one.getString(R.string.savescreenshot, "/advrvue/capture/" + name), said);
		File file = new File(one.getDir("screens", Context.MODE_PRIVATE), "advrvue/capture/" + name);
		assertTrue(file.getPath(), file.length() > 0);

		leave(one);
	}

	/** The channel's audio goes to an AudioTrack as it comes. */
	@Test
	public void playsTheAudioOfTheChannel() {
		AtomicInteger played = new AtomicInteger();
		ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> played.addAndGet(data.length);
		ShadowAudioTrack.addAudioDataListener(listener);
		try {
			LivePlayerOne one = openOne(2);
			assertEquals("Warehouse", LiveHost.channel(one));
			AppHost.waitFor("audio", () -> played.get() > 0);
			assertEquals(2, SharedPreferenceData.receive_audio_channel);

			leave(one);
		} finally {
			ShadowAudioTrack.removeAudioDataListener(listener);
		}
	}

	/** A finger held on a button a moment, then lifted. */
	private static void hold(View button) {
		long now = SystemClock.uptimeMillis();
		AppHost.finger(button, now, now, MotionEvent.ACTION_DOWN, 5, 5);
		AppHost.idleFor(0);
		AppHost.finger(button, now, now + 300, MotionEvent.ACTION_UP, 5, 5);
		AppHost.idleFor(0);
	}
}
