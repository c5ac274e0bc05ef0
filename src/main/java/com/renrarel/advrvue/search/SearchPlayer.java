package com.renrarel.advrvue.search;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.renrarel.advrvue.GLRenderer;
import com.renrarel.advrvue.MDSILib;
import com.renrarel.advrvue.MDSILib.Handler_Type;
import com.renrarel.advrvue.MDSILib.PlaybackPauseReason;
import com.renrarel.advrvue.OpenGLSurfaceView;
import com.renrarel.advrvue.R;
import com.renrarel.advrvue.dvrlist.DvrDetail;
import com.renrarel.common.DialogUtils;
import com.renrarel.common.DvrInfo;
import com.renrarel.common.ImageFrameInfo;
import com.renrarel.common.Properties;
import com.renrarel.common.Utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;

/**
 * Recorded playback of one channel full screen, opened by SearchPlayerFour (request 111) on the
 * search session SearchCalendar opened. Back returns the channel, play state, position and speed.
 */
public class SearchPlayer extends Activity implements OpenGLSurfaceView.Listener {
	/**
	 * Same values as SearchPlayerFour's PlayStatus, which travel as "direction".
	 */
	private static final int PLAY_NONE = 0;
	private static final int PLAY_READY = 1;
	private static final int PLAY_PAUSE = 2;
	private static final int NORMAL_PLAY = 3;
	private static final int REVERSE_PLAY = 4;

	/**
	 * Per button (reverse, pause, play, speed down, speed up): disabled, normal and selected look.
	 */
	private static final int[][] BUTTON_LOOKS = {
			{R.drawable.btn_player_reverse_disable, R.drawable.btn_player_reverse_nor, R.drawable.btn_player_reverse_ro},
			{R.drawable.btn_player_pause_disable, R.drawable.btn_player_pause_nor, R.drawable.btn_player_pause_ro},
			{R.drawable.btn_player_play_disable, R.drawable.btn_player_play_nor, R.drawable.btn_player_play_ro},
			{R.drawable.btn_player_speeddown_disable, R.drawable.btn_player_speeddown_nor, R.drawable.btn_player_speeddown_ro},
			{R.drawable.btn_player_speedup_disable, R.drawable.btn_player_speedup_nor, R.drawable.btn_player_speedup_ro}};
	private static final int[] BUTTON_IDS = {R.id.btnrev, R.id.btnpause, R.id.btnplay, R.id.btnspeeddown, R.id.btnspeedup};

	private MDSILib mdsiLib = null;
	private MDSILib.MDSIModelID modelId;
	private int playStatus = PLAY_NONE;
	/**
	 * Set by the pause button until the DVR reports the pause; the buttons stay off meanwhile.
	 */
	private boolean waiting = false;
	private int playSpeed = 1;
	/**
	 * Position of the last accepted time update (see timeKey). Updates running against the play
	 * direction are dropped, as SearchPlayerFour does.
	 */
	private long prevPlayTime = -1;
	private int selYear, selMonth, selDay, selHour, selMinute, selSecond;

	/**
	 * The 0-based channel shown, and the channels next/previous step through in ascending order:
	 * the ChannelList keys plus the shown channel.
	 */
	private int channel;
	private ArrayList<Integer> channels = new ArrayList<Integer>();

	private Bitmap noSignalImage;
	private GLRenderer renderer;
	private OpenGLSurfaceView glView;
	private View titleBar;
	private View controllerLayout;
	private TextView playDateView;
	private TextView playTimeView;
	private TextView playSpeedView;
	private Button[] buttons = new Button[BUTTON_IDS.length];

	private float touchStartX = 0;
	private final MessageForwardHandler uihandler = new MessageForwardHandler(this);

	/**
	 * The channel goes to slot 0 of the search channel mask, so slot 0 is drawn.
	 */
	private class ChannelRenderer extends GLRenderer {
		public ChannelRenderer() {
			super(0, SearchPlayer.this, false);
		}

		@Override
		public void onDrawFrame(GL10 gl) {
			super.onDrawFrame(gl);
			if (_bSequenceImageDraw == false) {
				mdsiLib.nSequenceimageDraw(_channel);
			} else {
				mdsiLib.nDrawVideo(_channel);
			}
		}
	}

	private static class MessageForwardHandler extends Handler {
		private final WeakReference<SearchPlayer> weakActivity;

		public MessageForwardHandler(SearchPlayer activity) {
			weakActivity = new WeakReference<SearchPlayer>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			SearchPlayer activity = weakActivity.get();
			if (activity != null) {
				activity.onMessage(msg);
			}
		}
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.titlebtnback:
					onBackPressed();
					return;
				case R.id.titleNextPage:
					moveChannel(1);
					return;
				case R.id.titlePrevPage:
					moveChannel(-1);
					return;
			}
			if (waiting || playStatus < PLAY_PAUSE) {
				return;
			}
			// Like SearchPlayerFour's DelayTask: one press a second.
			setButtonsEnabled(false);
			v.postDelayed(new Runnable() {
				@Override
				public void run() {
					setButtonsEnabled(true);
				}
			}, 1000);

			switch (v.getId()) {
				case R.id.btnrev:
					// NETSAFE 모델은 역재생 전에 현재 재생 시간을 다시 설정
					if (playStatus != REVERSE_PLAY && isModel(MDSILib.MDSIModelID.MDSI_MODELID_NETSAFE)) {
						mdsiLib.nSearchSetTime(selYear, selMonth, selDay, selHour, selMinute, selSecond);
					}
					startPlay(REVERSE_PLAY);
					break;
				case R.id.btnplay:
					startPlay(NORMAL_PLAY);
					break;
				case R.id.btnpause:
					// Speed returns to 1, and the buttons wait for the DVR's pause report.
					if (playStatus > PLAY_PAUSE) {
						setSpeed(1);
						playStatus = PLAY_PAUSE;
						waiting = true;
						sendPlayCommand();
						showButtons();
					}
					break;
				case R.id.btnspeeddown:
					// Halves down to 1, doubles up to the model's maximum; only while playing.
					if (playStatus > PLAY_PAUSE) {
						setSpeed(Math.max(1, playSpeed / 2));
						sendPlayCommand();
					}
					break;
				case R.id.btnspeedup:
					if (playStatus > PLAY_PAUSE) {
						setSpeed(Math.min(modelId.getMaxPlaySpeed(), playSpeed * 2));
						sendPlayCommand();
					}
					break;
			}
		}
	};

	/**
	 * Keeps touches on the bars from reaching the video below.
	 */
	private View.OnTouchListener blockTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return true;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.searchplayer);

		Intent intent = getIntent();
		DvrInfo dvrInfo = (DvrInfo) intent.getSerializableExtra("DvrInfo");
		modelId = Utils.getMDSIDvrModel(this, dvrInfo.DvrType);
		selYear = intent.getIntExtra("selYear", 0);
		selMonth = intent.getIntExtra("selMonth", 0);
		selDay = intent.getIntExtra("selDay", 0);
		selHour = intent.getIntExtra("selHour", 0);
		selMinute = intent.getIntExtra("selMinute", 0);
		selSecond = intent.getIntExtra("selSecond", 0);
		channel = intent.getIntExtra("selectChannel", 0);
		playSpeed = intent.getIntExtra("speed", 1);
		playStatus = intent.getIntExtra("direction", PLAY_NONE);
		prevPlayTime = (playStatus == REVERSE_PLAY) ? Long.MAX_VALUE : -1;

		// An event search passes no ChannelList: only the chosen channel is shown then.
		HashMap<String, ArrayList<Integer>> channelList
				= (HashMap<String, ArrayList<Integer>>) intent.getSerializableExtra("ChannelList");
		if (channelList != null) {
			for (String key : channelList.keySet()) {
				channels.add(Integer.parseInt(key));
			}
		}
		if (!channels.contains(channel)) {
			channels.add(channel);
		}
		Collections.sort(channels);

		titleBar = findViewById(R.id.TitleBar);
		titleBar.findViewById(R.id.titlebtnback).setOnClickListener(clickListener);
		titleBar.findViewById(R.id.titleNextPage).setOnClickListener(clickListener);
		titleBar.findViewById(R.id.titlePrevPage).setOnClickListener(clickListener);
		titleBar.findViewById(R.id.titlebtnmenu).setVisibility(View.GONE);
		titleBar.findViewById(R.id.titlechannel).setVisibility(View.INVISIBLE);
		titleBar.setOnTouchListener(blockTouchListener);

		controllerLayout = findViewById(R.id.rlController);
		controllerLayout.setOnTouchListener(blockTouchListener);
		playDateView = (TextView) findViewById(R.id.txplaydate);
		playTimeView = (TextView) findViewById(R.id.txplaytime);
		playSpeedView = (TextView) findViewById(R.id.txplayspeed);
		for (int i = 0; i < BUTTON_IDS.length; i++) {
			buttons[i] = (Button) findViewById(BUTTON_IDS[i]);
			buttons[i].setOnClickListener(clickListener);
		}
		setSpeed(playSpeed);
		showTime();

		// SearchPlayerFour stopped decoding before it opened this screen. Library messages come
		// here before the first call that answers.
		mdsiLib = MDSILib.getMDSIInstance();
		mdsiLib.setResponseHandler(uihandler, this);
		mdsiLib.setReadyFragment(true);
		mdsiLib.nStartDecoding();
		noSignalImage = BitmapFactory.decodeResource(getResources(), R.drawable.cam_nosignal);
		mdsiLib.nSequenceimageSet(noSignalImage);

		renderer = new ChannelRenderer();
		glView = (OpenGLSurfaceView) findViewById(R.id.surface);
		glView.setRenderer(renderer);
		glView.setListener(this);

		showChannel();
	}

	@Override
	protected void onResume() {
		super.onResume();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		mdsiLib.setResponseHandler(uihandler, this);
		mdsiLib.setReadyFragment(true);
	}

	/**
	 * Leaves the DVR playing as it is: SearchPlayerFour takes over from the returned direction.
	 */
	@Override
	public void onBackPressed() {
		mdsiLib.setReadyFragment(false);
		mdsiLib.nStopDecoding();

		Intent intent = new Intent();
		intent.putExtra("selectChannel", channel);
		intent.putExtra("direction", playStatus);
		intent.putExtra("selYear", selYear);
		// SearchPlayerFour adds 1 to the month it gets back.
		intent.putExtra("selMonth", selMonth - 1);
		intent.putExtra("selDay", selDay);
		intent.putExtra("selHour", selHour);
		intent.putExtra("selMinute", selMinute);
		intent.putExtra("selSecond", selSecond);
		intent.putExtra("speed", playSpeed);
		setResult(RESULT_OK, intent);
		finish();
	}

	private void moveChannel(int step) {
		int index = (channels.indexOf(channel) + step + channels.size()) % channels.size();
		channel = channels.get(index);
		showChannel();
	}

	/**
	 * Shows the placeholder until the channel's first frame, titles the channel "n / total" and
	 * puts it alone in the search channel mask. While playing the DVR goes on; otherwise the shown
	 * time is set again, which answers with one frame and a Step pause.
	 */
	private void showChannel() {
		showVideo(false, noSignalImage.getWidth(), noSignalImage.getHeight());

		if (Properties.CameraName[channel] == null) {
			((TextView) titleBar.findViewById(R.id.PageTitle))
					.setText(getString(R.string.channel) + " " + (channel + 1));
		} else {
			((TextView) titleBar.findViewById(R.id.PageTitle)).setText(Properties.CameraName[channel]);
		}
		((TextView) titleBar.findViewById(R.id.titleCurPageNum)).setText((channels.indexOf(channel) + 1) + " ");
		((TextView) titleBar.findViewById(R.id.titleAllPageNum)).setText("/ " + channels.size());

		// As SearchPlayerFour's refreshPage: NETSAFE is paused before the channels change.
		if (playStatus > PLAY_PAUSE && isModel(MDSILib.MDSIModelID.MDSI_MODELID_NETSAFE)) {
			playStatus = PLAY_PAUSE;
			sendPlayCommand();
		}
		mdsiLib.nSetSearchChannelMask(0, 0, 0x01 << channel, new int[]{channel, -1, -1, -1});
		if (playStatus <= PLAY_PAUSE) {
			playStatus = PLAY_READY;
			waiting = false;
			mdsiLib.nSearchSetTime(selYear, selMonth, selDay, selHour, selMinute, selSecond);
		}
		showButtons();
	}

	private void showVideo(boolean video, int width, int height) {
		renderer.SetSurfaceImageDraw(video);
		renderer.setVideoSize(width, height);
		glView.requestRender();
	}

	private void startPlay(int status) {
		if (playStatus == status) {
			return;
		}
		playStatus = status;
		sendPlayCommand();
		// The first update after a start is always taken.
		prevPlayTime = (status == REVERSE_PLAY) ? Long.MAX_VALUE : -1;
		showButtons();
	}

	private void setSpeed(int speed) {
		playSpeed = speed;
		playSpeedView.setText(playSpeed + " X");
	}

	private boolean isModel(MDSILib.MDSIModelID model) {
		return modelId == model;
	}

	/**
	 * The command SearchPlayerFour's sendPlayCommand sends: pause (0) unless playing, else the
	 * forward entry of this speed, or the reverse entry right after it.
	 */
	private void sendPlayCommand() {
		int cmd = 0;
		if (playStatus > PLAY_PAUSE) {
			MDSILib.SearchPlayCommand[] commands = MDSILib.SearchPlayCommand.values();
			for (int i = 1; i < commands.length; i++) {
				if (commands[i].getSpeed() == playSpeed) {
					cmd = commands[(playStatus == REVERSE_PLAY) ? i + 1 : i].getCommand();
					break;
				}
			}
		}
		mdsiLib.nSearchCommand(cmd);
	}

	/**
	 * Looks and clickability follow the play state: all off until the DVR answers, the pause
	 * button selected while paused, and the opposite direction off while playing.
	 */
	private void showButtons() {
		int look = (waiting || playStatus < PLAY_PAUSE) ? 0 : 1;
		int[] looks = {look, look, look, look, look};
		if (look == 1 && playStatus == PLAY_PAUSE) {
			looks[1] = 2;
		} else if (look == 1 && playStatus == NORMAL_PLAY) {
			looks[2] = 2;
			looks[0] = 0;
		} else if (look == 1 && playStatus == REVERSE_PLAY) {
			looks[0] = 2;
			looks[2] = 0;
		}
		for (int i = 0; i < buttons.length; i++) {
			buttons[i].setBackgroundResource(BUTTON_LOOKS[i][looks[i]]);
			buttons[i].setClickable(looks[i] != 0);
		}
	}

	private void setButtonsEnabled(boolean enabled) {
		for (Button button : buttons) {
			button.setEnabled(enabled);
		}
	}

	private void showTime() {
		playDateView.setText(selYear + " " + getString(R.string.year) + " "
				+ selMonth + " " + getString(R.string.month) + " "
				+ selDay + " " + getString(R.string.day));
		String colon = getString(R.string.colon);
		playTimeView.setText(String.format("%02d %s %02d %s %02d", selHour, colon, selMinute, colon, selSecond));
	}

	/**
	 * Orders positions across days, so playing past midnight is not taken as going backward.
	 * SearchPlayerFour orders its updates by it as well.
	 */
	static long timeKey(int[] time) {
		return ((time[0] * 13L + time[1]) * 32 + time[2]) * 86400 + time[3] * 3600 + time[4] * 60 + time[5];
	}

	private void onMessage(Message msg) {
		if (msg.what == Handler_Type.Resize.getIndex()) {
			ImageFrameInfo frameInfo = (ImageFrameInfo) msg.obj;
			if (frameInfo.decodeNum == channel) {
				showVideo(true, frameInfo.iWidth, frameInfo.iHeight);
			}
		} else if (msg.what == Handler_Type.PlaybackTimeUpdate.getIndex()) {
			int[] time = (int[]) msg.obj;
			long key = timeKey(time);
			if ((playStatus == NORMAL_PLAY && key < prevPlayTime)
					|| (playStatus == REVERSE_PLAY && key > prevPlayTime)) {
				return;
			}
			prevPlayTime = key;
			selYear = time[0];
			selMonth = time[1];
			selDay = time[2];
			selHour = time[3];
			selMinute = time[4];
			selSecond = time[5];
			showTime();
		} else if (msg.what == Handler_Type.PlaybackPauseReason.getIndex()) {
			int reason = (Integer) msg.obj;
			// The state changes SearchPlayerFour makes for the same reasons.
			if (reason == PlaybackPauseReason.UserRequest.getIndex()) {
				if (playStatus == NORMAL_PLAY && isModel(MDSILib.MDSIModelID.MDSI_MODELID_LEGACY)) {
					playStatus = PLAY_PAUSE;
				}
				if (playStatus == PLAY_READY && (isModel(MDSILib.MDSIModelID.MDSI_MODELID_ADNDX)
						|| isModel(MDSILib.MDSIModelID.MDSI_MODELID_NETSAFE))) {
					playStatus = PLAY_PAUSE;
				}
			} else if (reason == PlaybackPauseReason.Step.getIndex()) {
				// A step answers a time set; NETSAFE's set before reverse keeps reverse going.
				if (playStatus <= PLAY_PAUSE) {
					playStatus = PLAY_PAUSE;
				}
			} else if (reason == PlaybackPauseReason.EndofRequest.getIndex()) {
				playStatus = PLAY_PAUSE;
			}
			waiting = false;
			showButtons();
		} else if (msg.what == Handler_Type.PlaybackDisconnected.getIndex()) {
			DialogUtils.DialogOK(this, R.string.progress_disconnectedfinish, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Utils.clearTopActivity(SearchPlayer.this, DvrDetail.class);
				}
			});
		}
	}

	@Override
	public void OnTouchDown(MotionEvent e) {
		touchStartX = e.getX();
	}

	/**
	 * A swipe of more than 200 px changes the channel, as in LivePlayerOne: leftward to the next.
	 */
	@Override
	public void OnTouchUp(MotionEvent e) {
		float swipeOffset = touchStartX - e.getX();
		if (swipeOffset < -200) {
			moveChannel(-1);
		} else if (swipeOffset > 200) {
			moveChannel(1);
		}
	}

	/**
	 * A tap hides or shows the title bar and the controller.
	 */
	@Override
	public void onSingleTap(int surface) {
		int visibility = (titleBar.getVisibility() == View.VISIBLE) ? View.GONE : View.VISIBLE;
		titleBar.setVisibility(visibility);
		controllerLayout.setVisibility(visibility);
	}

	@Override
	public void onDoubleTap(int surface) {
	}
}
