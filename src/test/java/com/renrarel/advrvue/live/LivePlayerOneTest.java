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
	/** A tapped slot shows its channel alone; next / previous go through all eight, back lands on that channel's page. */
	@Test
	public void tappedChannelPagesThroughAllChannelsAndBackShowsItsPage() {
		DvrDetail detail = LiveHost.openDetail(LiveHost.LEGACY);
		LivePlayerFour four = LiveHost.openLiveShown(detail, "1111");
		LivePlayerOne one = LiveHost.openOne(four, 0);
		assertEquals("Front Door", LiveHost.channel(one));
		assertEquals("1 / 8", LiveHost.page(one));

		LiveHost.swipe(one.findViewById(R.id.surface), 300, 20);
		LiveHost.waitFor("next channel", () -> "2 / 8".equals(LiveHost.page(one)));
		assertEquals("Parking Lot", LiveHost.channel(one));
		one.findViewById(R.id.titlePrevPage).performClick();
		one.findViewById(R.id.titlePrevPage).performClick();
		LiveHost.waitFor("last channel", () -> "8 / 8".equals(LiveHost.page(one)));
		assertEquals("Gate", LiveHost.channel(one));

		LiveHost.tapBack(one, four);
		LiveHost.waitFor("the page of Gate", () -> "Gate".equals(LiveHost.title(four, 3)));
		assertEquals("2 / 2", LiveHost.page(four));
		assertTrue(LiveHost.video(four, 3));
		LiveHost.tapBack(four, detail);
	}

	/** PTZ buttons move the camera while held and stop it on release; a preset button recalls that preset. */
	@Test
	public void ptzButtonsAndPresetsSendTheirCommandsForTheChannel() throws Exception {
		DvrDetail detail = LiveHost.openDetail(LiveHost.LEGACY);
		LivePlayerFour four = LiveHost.openLiveShown(detail, "1111");
		LivePlayerOne one = LiveHost.openOne(four, 3);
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
		LiveHost.waitFor("next channel", () -> "Office".equals(LiveHost.channel(one)));
		assertFalse(one.findViewById(R.id.btnPTZ).isEnabled());
		assertFalse(one.findViewById(R.id.btnPreset).isEnabled());

		LiveHost.tapBack(one, four);
		LiveHost.tapBack(four, detail);
	}

	/** In zoom mode a swipe moves the picture, not the channel; zoom off, it changes the channel again. */
	@Test
	public void zoomModeTogglesAndHoldsTheChannel() {
		DvrDetail detail = LiveHost.openDetail(LiveHost.LEGACY);
		LivePlayerFour four = LiveHost.openLiveShown(detail, "1111");
		LivePlayerOne one = LiveHost.openOne(four, 0);
		View zoom = one.findViewById(R.id.btnZoom);
		View picture = one.findViewById(R.id.surface);

		zoom.performClick();
		LiveHost.swipe(picture, 300, 20);
		LiveHost.tap(picture);
		assertEquals("1 / 8", LiveHost.page(one));
		assertEquals(View.VISIBLE, one.findViewById(R.id.TitleBar).getVisibility());

		zoom.performClick();
		LiveHost.swipe(picture, 300, 20);
		LiveHost.waitFor("next channel", () -> "2 / 8".equals(LiveHost.page(one)));
		assertEquals("Parking Lot", LiveHost.channel(one));

		LiveHost.tapBack(one, four);
		LiveHost.tapBack(four, detail);
	}

	/**
	 * Capture saves the picture being drawn to an image file and says where. Robolectric runs no GL
	 * thread, so the test draws the frame the way that thread would.
	 */
	@Test
	public void captureSavesAnImageAndSaysWhere() {
		DvrDetail detail = LiveHost.openDetail(LiveHost.LEGACY);
		LivePlayerFour four = LiveHost.openLiveShown(detail, "1111");
		LivePlayerOne one = LiveHost.openOne(four, 1);
		OpenGLSurfaceView picture = (OpenGLSurfaceView) one.findViewById(R.id.surface);
		LiveHost.waitFor("video", () -> picture.getRenderer().GetSurfaceImageDraw());

		one.findViewById(R.id.btnCapture).performClick();
		picture.getRenderer().onDrawFrame(null);
		AppHost.idleFor(100);
		String said = AppHost.dialogMessage();
		String name = said.substring(said.lastIndexOf('/') + 1);
		assertTrue(said, name.matches("IMG_\\d{8}_\\d{6}\\.jpg"));
		assertEquals(one.getString(R.string.savescreenshot, "/advrvue/capture/" + name), said);
		File file = new File(one.getDir("screens", Context.MODE_PRIVATE), "advrvue/capture/" + name);
		assertTrue(file.getPath(), file.length() > 0);

		LiveHost.tapBack(one, four);
		LiveHost.tapBack(four, detail);
	}

	/** The channel's audio goes to an AudioTrack as it comes. */
	@Test
	public void playsTheAudioOfTheChannel() {
		AtomicInteger played = new AtomicInteger();
		ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> played.addAndGet(data.length);
		ShadowAudioTrack.addAudioDataListener(listener);
		try {
			DvrDetail detail = LiveHost.openDetail(LiveHost.LEGACY);
			LivePlayerFour four = LiveHost.openLiveShown(detail, "1111");
			LivePlayerOne one = LiveHost.openOne(four, 2);
			assertEquals("Warehouse", LiveHost.channel(one));
			LiveHost.waitFor("audio", () -> played.get() > 0);
			assertEquals(2, SharedPreferenceData.receive_audio_channel);

			LiveHost.tapBack(one, four);
			LiveHost.tapBack(four, detail);
		} finally {
			ShadowAudioTrack.removeAudioDataListener(listener);
		}
	}

	/** A finger held on a button a moment, then lifted. */
	private static void hold(View button) {
		long now = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0);
		button.dispatchTouchEvent(down);
		down.recycle();
		AppHost.idleFor(0);
		MotionEvent up = MotionEvent.obtain(now, now + 300, MotionEvent.ACTION_UP, 5, 5, 0);
		button.dispatchTouchEvent(up);
		up.recycle();
		AppHost.idleFor(0);
	}
}
