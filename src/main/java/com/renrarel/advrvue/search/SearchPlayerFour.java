/*
 * Plays back four channels of a recorder side by side for one searched date or event, drives that
 * playback through the shared MDSILib instance, and opens a single-channel SearchPlayer on a
 * double tap. onCreate reads the start date, channel list or event from the intent and builds one
 * renderer per slot. SetupTask then shows the page holding the start channel and posts
 * SetDateTime, which sets the search time on a background task. Library responses reach onMessage
 * through MessageForwardHandler, which resizes and relabels slots, updates the shown position and
 * reacts to pause reasons. Play_Status, playSpeed and page are shared by the button listeners,
 * both handlers and sendPlayCommand, so a status or speed must be changed before sendPlayCommand
 * is called.
 */
package com.renrarel.advrvue.search;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.renrarel.advrvue.GLRenderer;
import com.renrarel.advrvue.MDSILib;
import com.renrarel.advrvue.MDSILib.Handler_Type;
import com.renrarel.advrvue.MDSILib.PlaybackPauseReason;
import com.renrarel.advrvue.OpenGLSurfaceView;
import com.renrarel.advrvue.R;
import com.renrarel.advrvue.dvrlist.DvrDetail;
import com.renrarel.advrvue.live.LiveSurfaceView;
import com.renrarel.common.DialogUtils;
import com.renrarel.common.DvrInfo;
import com.renrarel.common.EventListInfo;
import com.renrarel.common.ImageFrameInfo;
import com.renrarel.common.NLog;
import com.renrarel.common.NNetworkUtils;
import com.renrarel.common.PriorityAsyncTask;
import com.renrarel.common.Properties;
import com.renrarel.common.Utils;
import com.renrarel.common.Common_SpinnerAdapter;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;

import javax.microedition.khronos.opengles.GL10;

/**
 * The Listener callbacks (OnTouchDown, OnTouchUp, onSingleTap, onDoubleTap) come from each slot's
 * OpenGLSurfaceView, because initSurfaceView registers this activity on every one of them.
 */
public class SearchPlayerFour extends Activity implements OpenGLSurfaceView.Listener {
	private static final String TAG = "SearchPlayerFour";
	/**
	 * The values are ordered so that getValue() greater than Play_Pause means Normal_Play or
	 * Reverse_Play. The same number travels to SearchPlayer as the "direction" extra and is read
	 * back in onActivityResult.
	 */
	private enum PlayStatus {
		Play_None(0),
		Play_Ready(1),
		Play_Pause(2),
		Normal_Play(3),
		Reverse_Play(4);

		private final int val;

		PlayStatus(int val) {
			this.val = val;
		}

		public int getValue() {
			return val;
		}
	}
	/**
	 * Starts at Play_None. SearchTimeTask moves it to Play_Ready from a background thread once the
	 * search time has been set.
	 */
	private PlayStatus Play_Status = PlayStatus.Play_None;

	/**
	 * Used as msg.what for checkAppMessageHandler, which acts on SetDateTime and SetController.
	 */
	private enum MessageType {
		SetDateTime(0),
		SetController(1),
		Play_Pause(2),
		Normal_Play(3),
		Reverse_Play(4);

		private final int val;

		MessageType(int val) {
			this.val = val;
		}

		public int getValue() {
			return val;
		}
	}

	// 한번에 4개의 화면을 검색하도록 상수 설정
	private final int SURFACE_COUNT = 4;
	private int LastChannelCount = 0;
	// 화면별 채널 렌더링 정보
	protected List<ChannelInformation> _channels = null;
	private DvrInfo dvrInfo = null;
	private MDSILib mdsiLib = null;

	// 날짜 및 시간 지정
	private int year, month, day;
	private boolean first_start = true;
	private boolean isRunning = false;
	private boolean isExit = false;
	/**
	 * Absolute, zero-based channel number of the start channel or of the channel confirmed in the
	 * dialog; page is derived from it.
	 */
	private int channel = 0;
	private Dialog channelPopup;
	/**
	 * The time to search, kept as decimal strings. loadSearchParams or the dialog's OK sets them,
	 * and checkAppMessageHandler parses them.
	 */
	private String mHour = "0";
	private String mMinute = "0";
	private String mSecond = "0";
	/**
	 * Index of the four-channel page on screen, so page n shows channels 4n to 4n+3.
	 */
	private int page = 0;
	/**
	 * Positions picked in the open dialog. The new* copies keep the last confirmed positions so
	 * the next dialog opens on them.
	 */
	private int channelPos = 0;
	private int hourPos = 0;
	private int minutePos = 0;
	private int newChannelPos = 0;
	private int newHourPos = 0;
	private int newMinutePos = 0;
	private int searchMode = 0;
	/**
	 * Halved or doubled by the speed buttons between 1 and maxSpeed, and reset to 1 on pause.
	 * sendPlayCommand looks for a command with exactly this speed.
	 */
	private int playSpeed = 1;
	/**
	 * onCreate replaces this with the maximum speed of the recorder model.
	 */
	private int maxSpeed = 64;
	/**
	 * Position in seconds of the last accepted time, the date counted in. -1 and Long.MAX_VALUE
	 * let the first forward or reverse update through.
	 */
	private long prevPlayTime = -1;

	/**
	 * Keyed by the zero-based channel number as a string. Each value lists recording times as
	 * hour*100+minute, so 1430 is 14:30, as loadSearchParams and the spinners decode them.
	 */
	private HashMap<String, ArrayList<Integer>> channelList;
	private EventListInfo eventInfo;
	/**
	 * Keys of channelList in the order made by the two-digit comparator in onCreate; spinner
	 * positions index into this list.
	 */
	private ArrayList<String> channelListKey;
	private ArrayList<String> hourList;
	private ArrayList<String> minuteList;
	/**
	 * Holds year, month, day, hour, minute and second at indices 0 to 5, as delivered by
	 * PlaybackTimeUpdate.
	 */
	private int[] playbackTime;

	// datetime picker
	private Spinner channelSpinner;
	private Spinner hourSpinner;
	private Spinner minuteSpinner;
	private TextView skipDateView;
	private TextView skipTimeView;
	private TextView playSpeedView;
	/**
	 * Last known playback position, handed to SearchPlayer on double tap and read back in
	 * onActivityResult. selMonth is one-based.
	 */
	private int selYear;
	private int selMonth;
	private int selDay;
	private int selHour;
	private int selMinute;
	private int selSecond;

	// button
	private Button reverseBtn;
	private Button playBtn;
	private Button pauseBtn;
	private Button speedDown;
	private Button speedUp;


	// layout
	private RelativeLayout controllerLayout;

	/**
	 * Title view of each slot; showChannelPage and onMessage write the channel name into it.
	 */
	private TextView[] channelTitle = new TextView[SURFACE_COUNT];
	/**
	 * Last frame width and height per slot. showChannelPage zeroes them so that the first frame of
	 * a new page always passes the size check in onMessage.
	 */
	private int[][] playerSize = {{0, 0}, {0, 0}, {0, 0}, {0, 0}};
	/**
	 * Set per slot by readySurfaceCb; SetupTask runs once all four are true.
	 */
	private boolean[] surfaceReady = {false, false, false, false};

	/******************************
	 * 화면 터치 및 레이아웃 관련 변수
	 ******************************/
	private String touchViewId = "";
	private GestureDetector gestureDetector;
	private View titleBar;
	private boolean controllerShow = true;
	/**
	 * Maps a slot to its absolute channel. It stays -1 until showChannelPage runs, and double taps
	 * on a -1 slot do nothing.
	 */
	private int[] surfaceChannels = {-1, -1, -1, -1};
	private float touchSwitchX = 0;

	/**
	 * Static handler holding a weak reference, so a message still queued for it does not keep a
	 * finished activity reachable.
	 */
	private final MessageForwardHandler uihandler = new MessageForwardHandler(this);

	/**
	 * Pairs a slot's renderer with its GL view. The view built in the constructor is replaced by
	 * the layout's view in initSurfaceView through setGLView.
	 */
	protected class ChannelInformation {
		private GLRenderer renderer;
		private OpenGLSurfaceView glView = null;

		private ChannelInformation(GLRenderer renderer) {
			glView = new OpenGLSurfaceView(getApplicationContext());
			this.renderer = renderer;
			glView.setRenderer(renderer);
		}

		public void setGLView(OpenGLSurfaceView glView) {
			this.glView = glView;
			this.glView.setRenderer(renderer);
		}

		/**
		 * Hands the frame size to the renderer and asks the view for one redraw, when a view is
		 * attached.
		 */
		public void videoUpdate(int width, int height) {
			renderer.setVideoSize(width, height);
			if (null != glView) {
				glView.requestRender();
			}
		}
	}

	/**
	 * After the base class draws, it asks the library to draw this renderer's channel: the still
	 * image when _bSequenceImageDraw is false and the decoded video when it is true.
	 */
	private class ChannelRenderer extends GLRenderer {
		public ChannelRenderer(int channel, Context context, boolean sequenceImageDraw) {
			super(channel, context, sequenceImageDraw);
		}

		@Override
		public void onDrawFrame(GL10 gl) {
			super.onDrawFrame(gl);

			if(_bSequenceImageDraw == false) {
				mdsiLib.nSequenceimageDraw(_channel);
			}
			else {
				mdsiLib.nDrawVideo(_channel);
			}
		}
	}

	/*******************************
	 * TODO: titlebar 터치 이벤트
	 *******************************/
	private View.OnClickListener titleBarClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.titlebtnback:
					isExit = true;
					// Values above Play_Pause are the two playing states; the pause command is
					// sent before decoding stops.
					if (Play_Status.getValue() > PlayStatus.Play_Pause.getValue()) {
						Play_Status = PlayStatus.Play_Pause;
						sendPlayCommand();
						enableButtons();
					}

					mdsiLib.setReadyFragment(false);
					if (null != mdsiLib) {
						_channels.clear();
						_channels = null;
						mdsiLib.nStopDecoding();
					}
					Intent intent = new Intent();
					setResult(Activity.RESULT_OK, intent);

					finish();
					break;
				case R.id.titlechannel:
					if (Play_Status.getValue() == PlayStatus.Play_Pause.getValue()) {
						channelPopup = new Dialog(SearchPlayerFour.this);
						channelPopup.requestWindowFeature(Window.FEATURE_NO_TITLE);
						channelPopup.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
						channelPopup.setContentView(R.layout.custom_spinner_popup);

						channelSpinner = (Spinner) channelPopup.findViewById(R.id.spinchannel);
						hourSpinner = (Spinner) channelPopup.findViewById(R.id.spinhour);
						minuteSpinner = (Spinner) channelPopup.findViewById(R.id.spinminute);

						// Filling the channel spinner sets its selection, and that selection fills
						// the hour spinner, which in turn fills the minute spinner.
						setupChannelSpinner();

						View ok = channelPopup.findViewById(R.id.ok);
						ok.setOnClickListener(spinnerDialogListener);
						View cancel = channelPopup.findViewById(R.id.cancel);
						cancel.setOnClickListener(spinnerDialogListener);

						channelPopup.show();
					}
					break;
			}
		}
	};

	/*******************************
	 * TODO: 하단 버튼 터치 이벤트
	 *******************************/
	private View.OnClickListener controllerListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			new DelayTask().execute();

			Message msg;
			switch (v.getId()) {
				// From forward play the status is set to pause without sending anything, so the
				// branch below sends the reverse command directly. In reverse play nothing is
				// resent. prevPlayTime then becomes Long.MAX_VALUE, so the first reverse update is
				// always accepted.
				case R.id.btnrev:
					if (Play_Status.getValue() == PlayStatus.Normal_Play.getValue()) {
						/** 일시 정지시 */
						Play_Status = PlayStatus.Play_Pause;
						enableButtons();
					} else if (Play_Status.getValue() == PlayStatus.Reverse_Play.getValue()) {
						return;
					}

					if ((Play_Status.getValue() == PlayStatus.Play_Ready.getValue())
							|| (Play_Status.getValue() == PlayStatus.Play_Pause.getValue())) {
						// NETSAFE 모델은 역재생 전에 현재 재생 시간을 다시 설정
						if (Utils.getMDSIDvrModel(SearchPlayerFour.this, dvrInfo.DvrType)
								== MDSILib.MDSIModelID.MDSI_MODELID_NETSAFE) {
							System.out.println("year = " + year);
							System.out.println("month = " + month);
							System.out.println("day = " + day);
							System.out.println("hour = " + selHour);
							System.out.println("minute = " + selMinute);
							System.out.println("second = " + selSecond);
							mdsiLib.nSearchSetTime(year, month + 1, day, selHour, selMinute, selSecond);
						}

						titleBar.findViewById(R.id.titlechannel)
								.setBackgroundResource(R.drawable.live_channel_select_disable);

						Play_Status = PlayStatus.Reverse_Play;
						sendPlayCommand();
						enableButtons();

						updateButtonStates(1);
					}
					prevPlayTime = Long.MAX_VALUE;
					break;
				case R.id.btnplay:
					// From reverse the status drops to pause first, so that the block below sends
					// the forward command. A second tap during forward play returns at once.
					if (Play_Status.getValue() == PlayStatus.Reverse_Play.getValue()) {
						Play_Status = PlayStatus.Play_Pause;
						enableButtons();
					} else if (Play_Status.getValue() == PlayStatus.Normal_Play.getValue()) {
						return;
					}

					if ((Play_Status.getValue() == PlayStatus.Play_Ready.getValue())
							|| (Play_Status.getValue() == PlayStatus.Play_Pause.getValue())) {
						titleBar.findViewById(R.id.titlechannel)
								.setBackgroundResource(R.drawable.live_channel_select_disable);

						Play_Status = PlayStatus.Normal_Play;
						sendPlayCommand();
						enableButtons();

						updateButtonStates(3);
					}

					/** 연속재생시 다음으로 이동시 시간은 0시 0분 0초로 설정 */
					prevPlayTime = -1;
					break;
				case R.id.btnpause:
					System.out.println("1. getVal() = " + Play_Status.getValue());
					System.out.println("2. Play_Status.PlayPause getVal() = " + PlayStatus.Play_Pause.getValue());

					// Pause only takes effect while playing. The speed drops back to 1, and
					// PlaySpeedUpdate makes the label show "1 X".
					if (Play_Status.getValue() > PlayStatus.Play_Pause.getValue()) {
						playSpeed = 1;
						msg = new Message();
						msg.what = Handler_Type.PlaySpeedUpdate.getIndex();
						msg.arg1 = playSpeed;
						uihandler.sendMessage(msg);

						titleBar.findViewById(R.id.titlechannel)
								.setBackgroundResource(R.drawable.live_channel_select_disable);

						Play_Status = PlayStatus.Play_Pause;
						sendPlayCommand();
						disableButtons();
					}
					break;
				// Ignored while paused. Halving goes, for example, 8 to 4 to 2 to 1. At 1 the
				// current command is sent again unchanged.
				case R.id.btnspeeddown:
					if (Play_Status == PlayStatus.Play_Pause) {
						return;
					}
					if (playSpeed > 1) {
						playSpeed = (playSpeed / 2);
						msg = new Message();
						msg.what = Handler_Type.PlaySpeedUpdate.getIndex();
						msg.arg1 = playSpeed;
						uihandler.sendMessage(msg);
						sendPlayCommand();
					} else {
						sendPlayCommand();
					}
					break;
				// Doubling stops at maxSpeed: with a maximum of 64, 32 becomes 64, and a further
				// tap only resends the command at 64.
				case R.id.btnspeedup:
					if (Play_Status == PlayStatus.Play_Pause) {
						return;
					}
					if (playSpeed >= maxSpeed) {
						sendPlayCommand();
					} else {
						playSpeed = (playSpeed * 2);
						msg = new Message();
						msg.what = Handler_Type.PlaySpeedUpdate.getIndex();
						msg.arg1 = playSpeed;
						uihandler.sendMessage(msg);
						sendPlayCommand();

					}
					break;
			}
		}
	};

	/*******************************
	 * TODO: 입력필드 확인 및 버튼 터치적용
	 *******************************/
	private View.OnClickListener spinnerDialogListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.ok) {
				imageSetPending = false;

				String selectedKey = channelListKey.get(channelPos);
				// The page changes only for a different channel. For example, channel 6 gives page
				// 6/4 = 1, which holds channels 4 to 7.
				if (Integer.parseInt(selectedKey) != channel) {
					channel = Integer.parseInt(selectedKey);
					System.out.println("channel = " + channel);
					page = channel / SURFACE_COUNT;
					refreshPage();
				}
				mHour = hourList.get(hourPos);
				mMinute = minuteList.get(minutePos);
				// The confirmed positions are stored so that the next dialog opens on them.
				newChannelPos = channelPos;
				newHourPos = hourPos;
				newMinutePos = minutePos;

				Message msg = new Message();
				msg.what = MessageType.SetDateTime.getValue();
				checkAppMessageHandler.sendMessage(msg);

				titleBar.findViewById(R.id.titlechannel)
						.setBackgroundResource(R.drawable.live_channel_select_disable);

				// The buttons stay off until a pause reason or SetController turns them back on.
				disableButtons();
			}
			channelPopup.dismiss();
		}
	};

	/*******************************
	 * TODO: surface View Touch 적용
	 *******************************/
	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getActionMasked();

			if (action == MotionEvent.ACTION_DOWN) {
				touchViewId = (String) v.getTag();
				NLog.d(TAG, "touchViewId = " + touchViewId);
			}

			gestureDetector.onTouchEvent(event);

			return true;
		}
	};

	/*******************************
	 * TODO: 하단 버튼 및 타이틀바 조작 불가
	 *******************************/
	private View.OnTouchListener controllerTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return true;
		}
	};

	/*******************************
	 * 모든 화면이 준비되면 채널 페이지 설정
	 *******************************/
	public LiveSurfaceView.ChildSurfaceCallback readySurfaceViewCallback = new LiveSurfaceView.ChildSurfaceCallback() {
		@Override
		public void captureScreenCb(String path) {
		}

		@Override
		public void readySurfaceCb(int surfaceIndex) {
			surfaceReady[surfaceIndex] = true;
			boolean allReady = true;
			for (int i = 0; i < surfaceReady.length; i++) {
				if (!surfaceReady[i]) {
					allReady = false;
					break;
				}
			}
			if (allReady) {
				new SetupTask().executeOnExecutor(PriorityAsyncTask.THREAD_POOL_EXECUTOR);
			}
		}
	};

	/*******************************
	 * 분할화면 터치 위치 기록
	 *******************************/
	private View.OnTouchListener playPageListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getActionMasked();
			if (action == MotionEvent.ACTION_DOWN) {
				touchSwitchX = event.getX();
				return true;
			}
			if (action != MotionEvent.ACTION_UP) {
				return false;
			}
			if (!"".equals(touchViewId)) {
				int touchChannel = surfaceChannels[Integer.parseInt(touchViewId)];
			}
			return true;
		}
	};

	/*******************************
	 * TODO: 제스처 리스너
	 *******************************/
	private class PlayerGestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			System.out.println("Double Tap calling");
			if (!"".equals(touchViewId)) {
				if (surfaceChannels[Integer.parseInt(touchViewId)] == -1) {
					return super.onDoubleTap(e);
				}
				if (mdsiLib != null) {
					mdsiLib.nStopDecoding();
				}

				setButtonsEnabled(true);
				Intent intent = new Intent(SearchPlayerFour.this, SearchPlayer.class);
				intent.putExtra("DvrInfo", dvrInfo);
				intent.putExtra("selYear", selYear);
				intent.putExtra("selMonth", selMonth);
				intent.putExtra("selDay", selDay);
				intent.putExtra("selHour", selHour);
				intent.putExtra("selMinute", selMinute);
				intent.putExtra("selSecond", selSecond);
				// Absolute channel = slot + page*4, so slot 2 on page 1 sends 6.
				intent.putExtra("selectChannel", Integer.parseInt(touchViewId) + (page * SURFACE_COUNT));
				intent.putExtra("speed", playSpeed);
				intent.putExtra("ChannelList", channelList);
				intent.putExtra("SearchMode", Properties.SearchPlaybackMode.SearchDate.getMode());

				// The status value goes over as "direction" so that SearchPlayer can carry on in
				// the same state and hand it back to onActivityResult.
				if (Play_Status == PlayStatus.Play_None) {
					System.out.println("startActivityResult pStatus = Play_None");
					intent.putExtra("direction", PlayStatus.Play_None.getValue());
				} else if (Play_Status == PlayStatus.Play_Ready) {
					System.out.println("startActivityResult pStatus = Play_Ready");
					intent.putExtra("direction", PlayStatus.Play_Ready.getValue());
				} else if (Play_Status == PlayStatus.Play_Pause) {
					System.out.println("startActivityResult pStatus = Play_Pause");
					intent.putExtra("direction", PlayStatus.Play_Pause.getValue());
				} else if (Play_Status == PlayStatus.Normal_Play) {
					System.out.println("startActivityResult pStatus = Normal_Play");
					intent.putExtra("direction", PlayStatus.Normal_Play.getValue());
				} else if (Play_Status == PlayStatus.Reverse_Play) {
					System.out.println("startActivityResult pStatus = Reverse_Play");
					intent.putExtra("direction", PlayStatus.Reverse_Play.getValue());
				}

				startActivityForResult(intent, 111);
			}
			return super.onDoubleTap(e);
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			System.out.println("Single Tap calling");
			if (controllerShow) {
				toggleController(false);
			} else {
				toggleController(true);
			}

			return super.onSingleTapConfirmed(e);
		}
	}

	/**
	 * Calls Display.getSize through reflection. If that call throws, it falls back to getWidth and
	 * getHeight on the same display.
	 */
	private Point getDisplaySize() {
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();

		try {
			Method getSize = Display.class.getMethod("getSize", Point.class);
			getSize.invoke(display, size);
			return size;
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

		size.x = display.getWidth();
		size.y = display.getHeight();
		return size;
	}

	/**
	 * Forwards each message to onMessage only while the activity is still reachable through the
	 * weak reference.
	 */
	private static class MessageForwardHandler extends Handler {
		private final WeakReference<SearchPlayerFour> weakActivity;

		public MessageForwardHandler(SearchPlayerFour activity) {
			weakActivity = new WeakReference<SearchPlayerFour>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			SearchPlayerFour activity = weakActivity.get();
			if (activity != null) {
				activity.onMessage(msg);
			}
		}
	}

	/**
	 * Dispatches library responses on msg.what: frame size, day status, playback time, disconnect,
	 * pause reason and speed label.
	 */
	private void onMessage(Message msg) {
		if (msg.what == MDSILib.Handler_Type.Resize.getIndex()) {
			ImageFrameInfo frameInfo = (ImageFrameInfo) msg.obj;
			System.out.println("image draw = " + frameInfo.decodeNum);
			// Frames for channels outside the page are dropped. On page 1 only surfaceNum 4 to 7
			// pass, and surfaceNum % 4 gives the slot.
			int firstChannel = page * SURFACE_COUNT;

			// 현재 페이지 내에 있는 채널만 처리
			if (frameInfo.surfaceNum >= firstChannel && frameInfo.surfaceNum < firstChannel + SURFACE_COUNT) {
				// The slot is resized only when the frame size differs from the one stored, so
				// repeated frames of the same size cost nothing.
				if (playerSize[frameInfo.surfaceNum % SURFACE_COUNT][0] != frameInfo.iWidth
						|| playerSize[frameInfo.surfaceNum % SURFACE_COUNT][1] != frameInfo.iHeight) {
					playerSize[frameInfo.surfaceNum % SURFACE_COUNT][0] = frameInfo.iWidth;
					playerSize[frameInfo.surfaceNum % SURFACE_COUNT][1] = frameInfo.iHeight;

					int id = getResources().getIdentifier("surface"
									+ (frameInfo.surfaceNum % SURFACE_COUNT),
							"id", getPackageName());
					resizeSurface(id, frameInfo.iWidth, frameInfo.iHeight);
				}

				// 앱이 정상 종료 상태가 아니면 채널 정보를 해제하고 중단
				if (null != mdsiLib && !isExit && !Properties.getAppNormalFinish()) {
					_channels.clear();
					_channels = null;
					return;
				}

				if (null != _channels) {
					// CameraName is indexed by decodeNum. A null name falls back to "channel" plus
					// the one-based number.
					if (Properties.CameraName[frameInfo.decodeNum] == null) {
						channelTitle[frameInfo.surfaceNum % SURFACE_COUNT]
								.setText(getString(R.string.channel) + " " + (frameInfo.decodeNum + 1));
					} else {
						channelTitle[frameInfo.surfaceNum % SURFACE_COUNT]
								.setText(Properties.CameraName[frameInfo.decodeNum]);
					}
					// The slot is switched to video drawing and redrawn at the frame size.
					_channels.get(frameInfo.surfaceNum % SURFACE_COUNT)
							.renderer.SetSurfaceImageDraw(true);

					_channels.get(frameInfo.surfaceNum % SURFACE_COUNT)
							.videoUpdate(frameInfo.iWidth, frameInfo.iHeight);
				}
			}
		} else if (msg.what == MDSILib.Handler_Type.GetPlaybackDayStatus.getIndex()) {
			System.out.println("GetPlaybackDayStatus calling");

		} else if (msg.what == MDSILib.Handler_Type.PlaybackTimeUpdate.getIndex()) {
			// Builds two-digit labels with a trailing space, for example 7 becomes "07 " and 12
			// becomes "12 ". The sel* fields always take the new values, even when the label keeps
			// its old time.
			playbackTime = (int[]) msg.obj;
			selYear = playbackTime[0];
			selMonth = playbackTime[1];
			selDay = playbackTime[2];
			selHour = playbackTime[3];
			selMinute = playbackTime[4];
			selSecond = playbackTime[5];

			String hour = "0";
			String minute = "0";
			String second = "0";

			if (playbackTime[3] / 10 >= 1) {
				hour = "" + playbackTime[3] + " ";
			} else {
				hour = 0 + "" + playbackTime[3] + " ";
			}

			if (playbackTime[4] / 10 >= 1) {
				minute = "" + playbackTime[4] + " ";
			} else {
				minute = 0 + "" + playbackTime[4] + " ";
			}

			if (playbackTime[5] / 10 >= 1) {
				second = playbackTime[5] + " ";
			} else {
				second = 0 + "" + playbackTime[5] + " ";
			}

			// Position in seconds, the date counted in, so that playing past midnight still goes
			// forward. This is compared with prevPlayTime to drop updates that run against the play
			// direction.
			long curPlayTime = SearchPlayer.timeKey(playbackTime);

			// An update that runs against the play direction keeps the old time text. The fixed
			// offsets read HH, MM and SS back out of a label such as "07 : 05 : 09", which holds
			// while R.string.colon is one character. The date label is still written from the new
			// values.
			if ((Play_Status == PlayStatus.Normal_Play) && curPlayTime < prevPlayTime) {
				hour = skipTimeView.getText().toString().substring(0, 2) + " ";
				minute = skipTimeView.getText().toString().substring(5, 7) + " ";
				second = skipTimeView.getText().toString().substring(10, 12);
			} else if ((Play_Status == PlayStatus.Reverse_Play) && curPlayTime > prevPlayTime) {
				hour = skipTimeView.getText().toString().substring(0, 2) + " ";
				minute = skipTimeView.getText().toString().substring(5, 7) + " ";
				second = skipTimeView.getText().toString().substring(10, 12);
			} else {
				// An accepted update becomes the new baseline for the next comparison.
				prevPlayTime = curPlayTime;
			}

			skipDateView.setText(playbackTime[0] + " " + getString(R.string.year) + " "
					+ playbackTime[1] + " " + getString(R.string.month) + " "
					+ playbackTime[2] + " " + getString(R.string.day));

			skipTimeView.setText(hour + getString(R.string.colon) + " "
					+ minute + getString(R.string.colon) + " " + second);
		} else if (msg.what == Handler_Type.PlaybackDisconnected.getIndex()) {
			// On OK, if no network is available the exit dialog is shown; otherwise
			// Utils.clearTopActivity is called with DvrDetail.
			DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
                    if (!NNetworkUtils.isAvailableNetwork(SearchPlayerFour.this)) {
                        NLog.e(TAG, "SearchPlayerFour PlaybackDisconnected  is not available Network (Wifi, 3/4G) !!");

						showNetworkErrorDialog(R.string.network_connectopenfail);
					} else
						Utils.clearTopActivity(SearchPlayerFour.this, DvrDetail.class);
				}
			};

			DialogUtils.DialogOK(this, R.string.progress_disconnectedfinish, dialogListener);
		} else if (msg.what == Handler_Type.PlaybackPauseReason.getIndex()) {
			// The reason arrives boxed in msg.obj and is compared with the PlaybackPauseReason
			// indices.
			int iReason = (int)msg.obj;
			boolean isSetBtnPlayPauseStates = false;

			MDSILib.MDSIModelID model = Utils.getMDSIDvrModel(this, dvrInfo.DvrType);

			if(iReason == PlaybackPauseReason.Unknown.getIndex()) {
				System.out.println("PlaybackPauseReason Unknown calling");

			} else if(iReason == PlaybackPauseReason.UserRequest.getIndex()) {
				System.out.println("PlaybackPauseReason UserRequest calling");

				// A user request during forward play on the LEGACY model counts as a pause. The
				// flag keeps the play-direction highlight below from overriding the pause
				// highlight.
				if (Play_Status == PlayStatus.Normal_Play &&
						model == MDSILib.MDSIModelID.MDSI_MODELID_LEGACY) {
					Play_Status = PlayStatus.Play_Pause;
					isSetBtnPlayPauseStates = true;
				}

				// On the ADNDX and NETSAFE models a user request in Play_Ready moves the status to
				// Play_Pause.
				if (Play_Status == PlayStatus.Play_Ready &&
						(model == MDSILib.MDSIModelID.MDSI_MODELID_ADNDX
								|| model == MDSILib.MDSIModelID.MDSI_MODELID_NETSAFE)) {
					Play_Status = PlayStatus.Play_Pause;
				}

			} else if(iReason == PlaybackPauseReason.EndOfData.getIndex()) {
				System.out.println("PlaybackPauseReason EndOfData calling");

			} else if(iReason == PlaybackPauseReason.Step.getIndex()) {
				System.out.println("PlaybackPauseReason Step calling");
				Play_Status = PlayStatus.Play_Pause;

			} else if(iReason == PlaybackPauseReason.Overwritten.getIndex()) {
				System.out.println("PlaybackPauseReason Overwritten calling");

			} else if(iReason == PlaybackPauseReason.ReadFail.getIndex()) {
				System.out.println("PlaybackPauseReason ReadFail calling");

			} else if(iReason == PlaybackPauseReason.NearJump.getIndex()) {
				System.out.println("PlaybackPauseReason NearJump calling");

			} else if(iReason == PlaybackPauseReason.CancelAVI.getIndex()) {
				System.out.println("PlaybackPauseReason CancelAVI calling");

			} else if(iReason == PlaybackPauseReason.NextRequest.getIndex()) {
				System.out.println("PlaybackPauseReason NextRequest calling");

			} else if(iReason == PlaybackPauseReason.EndofRequest.getIndex()) {
				System.out.println("PlaybackPauseReason EndofRequest calling");
				Play_Status = PlayStatus.Play_Pause;

			}

			// Whatever the reason, the channel picker is shown as usable again, and the buttons
			// are enabled with pause highlighted.
			titleBar.findViewById(R.id.titlechannel)
					.setBackgroundResource(R.drawable.live_channel_select);

			// For the TOA and TBT sites the command for the current status and speed is sent
			// again.
			if (Properties.TargetSite == Properties.GetSite.TOA || Properties.TargetSite == Properties.GetSite.TBT) {
				sendPlayCommand();
			}
			enableButtons();
			updateButtonStates(2);
			// When the reason left playback running, the highlight moves back to the play
			// direction.
			if (Play_Status == PlayStatus.Normal_Play && !isSetBtnPlayPauseStates) {
				updateButtonStates(3);
			} else if (Play_Status == PlayStatus.Reverse_Play && !isSetBtnPlayPauseStates) {
				updateButtonStates(1);
			}
		} else if (msg.what == MDSILib.Handler_Type.PlaySpeedUpdate.getIndex()) {
			// The label shows the playSpeed field and not msg.arg1; the two hold the same value
			// when the speed buttons send the message.
			playSpeedView.setText(playSpeed + " X");
			NLog.e(TAG, "SearchPlayer PlaySpeedUpdate PaySpeed = " + playSpeed + " X");
		}
	}

	/**
	 * Binds the speed, date and time labels and the five buttons. The date uses month+1, and hour,
	 * minute and second are padded to two digits. The buttons start off and are turned on later by
	 * a pause reason or SetController.
	 */
	private void initViews() {
		playSpeedView = (TextView) findViewById(R.id.txplayspeed);
		playSpeedView.setText(playSpeed + " X");

		skipDateView = (TextView) findViewById(R.id.txplaydate);
		skipTimeView = (TextView) findViewById(R.id.txplaytime);

		skipDateView.setText(year + " " + getString(R.string.year) + " "
				+ (month + 1) + " " + getString(R.string.month) + " "
				+ day + " " + getString(R.string.day));

		String hour;
		String minute;
		String second;

		if (Integer.parseInt(mHour) / 10 >= 1) {
			hour = "" + Integer.parseInt(mHour) + " ";
		} else {
			hour = 0 + "" + Integer.parseInt(mHour) + " ";
		}

		if (Integer.parseInt(mMinute) / 10 >= 1) {
			minute = "" + Integer.parseInt(mMinute) + " ";
		} else {
			minute = 0 +  mMinute + " ";
		}

		if (Integer.parseInt(mSecond) / 10 >= 1) {
			second = "" + Integer.parseInt(mSecond) + " ";
		} else {
			second = 0 + "" + mSecond;
		}

		skipTimeView.setText(hour + getString(R.string.colon) + " "
				+ minute + getString(R.string.colon) + " " + second);

		/** 하단 재생 제어 버튼 세팅 */
		reverseBtn = (Button) findViewById(R.id.btnrev);
		pauseBtn = (Button) findViewById(R.id.btnpause);
		playBtn = (Button) findViewById(R.id.btnplay);
		speedDown = (Button) findViewById(R.id.btnspeeddown);
		speedUp = (Button) findViewById(R.id.btnspeedup);

		reverseBtn.setOnClickListener(controllerListener);
		pauseBtn.setOnClickListener(controllerListener);
		playBtn.setOnClickListener(controllerListener);
		speedDown.setOnClickListener(controllerListener);
		speedUp.setOnClickListener(controllerListener);

		disableButtons();

		controllerLayout = (RelativeLayout) findViewById(R.id.rlController);
		controllerLayout.setOnTouchListener(controllerTouchListener);
	}

	/**
	 * For each slot it tags the join view with the slot index, sets its title, builds a renderer
	 * for that slot and attaches the layout's GL view. SetupTask then shows the first page.
	 */
	private void initChannels(){
		RelativeLayout rlLiveFragment = (RelativeLayout)findViewById(R.id.llFragment);
		_channels.clear();

		for (int i = 0; i < SURFACE_COUNT; i++) {
			int joinviewId = getResources().getIdentifier("rljoinview"
					+ i, "id", getPackageName());
			int titleId = getResources().getIdentifier("playtitle"
					+ i, "id", getPackageName());
			int id = getResources().getIdentifier("surface"
					+ i, "id", getPackageName());

			findViewById(joinviewId).setTag(i + "");
			findViewById(joinviewId).setOnTouchListener(touchListener);

			channelTitle[i] = (TextView) findViewById(titleId);
			if (Properties.CameraName[i] == null) {
				channelTitle[i].setText(getString(R.string.channel) + " " + (i + 1 ));
			} else {
				channelTitle[i].setText(Properties.CameraName[i]);
			}

			System.out.println("name1 = " + Properties.CameraName[i]);
			// The renderer's channel is the slot index i, so library draw calls are made per slot.
			_channels.add(new ChannelInformation(new ChannelRenderer(i, this, false)));
			initSurfaceView(id, i, rlLiveFragment.getWidth(), rlLiveFragment.getHeight());
		}

		// onPostExecute runs on the UI thread once onCreate has returned, so by the time
		// refreshPage runs, initViews has bound the buttons and maxSpeed is set.
		new SetupTask().executeOnExecutor(PriorityAsyncTask.THREAD_POOL_EXECUTOR);

		rlLiveFragment.setOnTouchListener(playPageListener);
	}

	/*******************************
	 * TODO: surface View 등록
	 * 		ChannelInformation
	 *******************************/
	private void initSurfaceView(int glViewId, int channel, int width, int height) {
		OpenGLSurfaceView glSurface
				= (OpenGLSurfaceView) findViewById(glViewId);
		ViewGroup.LayoutParams params = glSurface.getLayoutParams();
		params.width = width - 1;
		params.height = height;
		glSurface.setLayoutParams(params);
		glSurface.setListener(this);
		// initChannels has just added the entry for this slot, so the first branch is the one
		// taken.
		if (null != _channels.get(channel)) {
			_channels.get(channel).setGLView(glSurface);
		} else {
			glSurface.setRenderer(new GLRenderer());
		}
	}

	/*******************************
	 * TODO: 검색 활성화 될 때 피킹된 시간을 양식에 맞게 인자값 세팅
	 *******************************/
	private void loadSearchParams() {
		if (searchMode == Properties.SearchPlaybackMode.SearchDate.getMode()) {
			int startTime = channelList.get(channelListKey.get(0)).get(0);
			mHour = "" + startTime / 100;
			mMinute = "" + startTime % 100;
			mSecond = "0";
		} else if (searchMode == Properties.SearchPlaybackMode.SearchEvent.getMode()) {
			mHour = "" + eventInfo.date[3];
			mMinute = "" + eventInfo.date[4];
			mSecond = "" + eventInfo.date[5];
		}
	}

	/*******************************
	 * TODO: title bar 적용 ( title, button )
	 *******************************/
	private void setupTitleBar() {
		titleBar = findViewById(R.id.TitleBar);
        if(searchMode == Properties.SearchPlaybackMode.SearchDate.getMode()) {
			((TextView)titleBar.findViewById(R.id.PageTitle)).setText(R.string.dvrsearchplayback_title);

			View btnback = titleBar.findViewById(R.id.titlebtnback);
			btnback.setOnClickListener(titleBarClickListener);

			titleBar.findViewById(R.id.titlebtnmenu).setVisibility(View.GONE);

			View titleChannel = titleBar.findViewById(R.id.titlechannel);
			titleChannel.setOnClickListener(titleBarClickListener);
			titleChannel.setBackgroundResource(R.drawable.live_channel_select_disable);

        } else if(searchMode == Properties.SearchPlaybackMode.SearchEvent.getMode()) {
			((TextView)titleBar.findViewById(R.id.PageTitle)).setText(R.string.dvreventplayback_title);

			View btnback = titleBar.findViewById(R.id.titlebtnback);
			btnback.setOnClickListener(titleBarClickListener);

			titleBar.findViewById(R.id.titlebtnmenu).setVisibility(View.GONE);
			titleBar.findViewById(R.id.titlechannel).setVisibility(View.GONE);
		} else {
			titleBar.setOnTouchListener(controllerTouchListener);

			return;
		}

		titleBar.findViewById(R.id.titleNextPage).setVisibility(View.GONE);
		titleBar.findViewById(R.id.titlePrevPage).setVisibility(View.GONE);
		titleBar.findViewById(R.id.titleAllPageNum).setVisibility(View.GONE);
		titleBar.findViewById(R.id.titleCurPageNum).setVisibility(View.GONE);

		titleBar.setOnTouchListener(controllerTouchListener);
	}

	/*******************************
	 * 앱이 포그라운드에 있으면 false 반환
	 *******************************/
	private boolean isAppInBackground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(context.ACTIVITY_SERVICE);
		boolean isInBackground = true;

		// KitKat 이후는 실행 중인 프로세스 목록으로 확인
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
			List<ActivityManager.RunningAppProcessInfo> service = am.getRunningAppProcesses();
			for (ActivityManager.RunningAppProcessInfo appProcess : service) {
				if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					String[] activityNames = appProcess.pkgList;
					for (String activityName : activityNames) {
						if (activityName.equals(context.getPackageName())) {
							isInBackground = false;
						}
					}
				}
			}
		}
		else {
			List<ActivityManager.RunningTaskInfo> task = am.getRunningTasks(1);
			ComponentName componentInfo = task.get(0).topActivity;
			if(componentInfo.getPackageName().equals(context.getPackageName())){
				isInBackground = false;
			}
		}
		return isInBackground;
	}

	/**
	 * Showing slides the controller up from one full height below its place over 300 ms. Hiding
	 * starts the slide down but sets it GONE at once.
	 */
	private void toggleController(boolean display) {
		if (display) {
			TranslateAnimation animation = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
			animation.setDuration(300);
			animation.setFillAfter(true);
			controllerLayout.setVisibility(View.VISIBLE);
			controllerLayout.startAnimation(animation);
			controllerShow = true;
		} else {
			TranslateAnimation out = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
			out.setDuration(300);
			out.setFillAfter(false);
			controllerLayout.startAnimation(out);
			controllerLayout.setVisibility(View.GONE);
			controllerShow = false;
		}
	}

	/**
	 * Greys all five buttons and makes them unclickable. setEnabled is left untouched; DelayTask
	 * drives that separately.
	 */
	private void disableButtons() {
		reverseBtn.setBackgroundResource(R.drawable.btn_player_reverse_disable);
		reverseBtn.setClickable(false);
		reverseBtn.setFocusable(false);

		pauseBtn.setBackgroundResource(R.drawable.btn_player_pause_disable);
		pauseBtn.setClickable(false);
		pauseBtn.setFocusable(false);

		playBtn.setBackgroundResource(R.drawable.btn_player_play_disable);
		playBtn.setClickable(false);
		playBtn.setFocusable(false);

		speedDown.setBackgroundResource(R.drawable.btn_player_speeddown_disable);
		speedDown.setClickable(false);
		speedDown.setFocusable(false);

		speedUp.setBackgroundResource(R.drawable.btn_player_speedup_disable);
		speedUp.setClickable(false);
		speedUp.setFocusable(false);
	}

	private void enableButtons() {
		reverseBtn.setBackgroundResource(R.drawable.btn_player_reverse_nor);
		reverseBtn.setClickable(true);
		reverseBtn.setFocusable(true);

		pauseBtn.setBackgroundResource(R.drawable.btn_player_pause_nor);
		pauseBtn.setClickable(true);
		pauseBtn.setFocusable(true);

		playBtn.setBackgroundResource(R.drawable.btn_player_play_nor);
		playBtn.setClickable(true);
		playBtn.setFocusable(true);

		speedDown.setBackgroundResource(R.drawable.btn_player_speeddown_nor);
		speedDown.setClickable(true);
		speedDown.setFocusable(true);

		speedUp.setBackgroundResource(R.drawable.btn_player_speedup_nor);
		speedUp.setClickable(true);
		speedUp.setFocusable(true);
	}

	/**
	 * Changes only the enabled flag, so it works alongside the clickable flags set by the enable
	 * and disable methods.
	 */
	private void setButtonsEnabled(boolean enabled) {
		reverseBtn.setEnabled(enabled);
		pauseBtn.setEnabled(enabled);
		playBtn.setEnabled(enabled);
		speedDown.setEnabled(enabled);
		speedUp.setEnabled(enabled);
	}

	/*******************************
	 * TODO: 현재 페이지를 다시 그려줌( 채널 및 검색시)
	 *******************************/
	private void refreshPage() {

		if (Utils.getMDSIDvrModel(SearchPlayerFour.this, dvrInfo.DvrType)
				== MDSILib.MDSIModelID.MDSI_MODELID_NETSAFE) {
			Play_Status = PlayStatus.Play_Pause;
			sendPlayCommand();
		}
		showChannelPage(page);
	}

	/*******************************
	 * NVR, TODO: 채널 페이지 표시
	 *******************************/
	private void showChannelPage(int pageIndex) {
		final int[] slotChannels = {0, 1, 2, 3};
		int id;
		Bitmap bm = BitmapFactory.decodeResource(this.getResources(), R.drawable.cam_nosignal);

		for (int i = 0; i < SURFACE_COUNT; i++) {
			id = getResources().getIdentifier("surface"
					+ i, "id", getPackageName());

			resizeSurface(id, bm.getWidth(), bm.getHeight());

			// CameraName is read at the absolute channel of each slot, from page*4 to page*4+3.
			if (Properties.CameraName[(pageIndex * SURFACE_COUNT) + i] == null) {
				channelTitle[i].setText(getString(R.string.channel) + " "
						+ ((pageIndex * SURFACE_COUNT) + i + 1));
			} else {
				channelTitle[i].setText(Properties.CameraName[(pageIndex * SURFACE_COUNT) + i]);
			}

			_channels.get(i).renderer.SetSurfaceImageDraw(false);
			_channels.get(i).videoUpdate(bm.getWidth(), bm.getHeight());
		}

		int channelMask = 0;

		for (int i = pageIndex * SURFACE_COUNT; i < (pageIndex * SURFACE_COUNT) + SURFACE_COUNT; i++) {
			// Each channel sets its own bit: page 0 gives 0x0F, and page 1 gives 0xF0, which is
			// bits 4 to 7.
			channelMask |= 0x01 << i;
			// slotChannels maps slot to absolute channel, e.g. page 1 gives {4, 5, 6, 7}. Tap handlers
			// read it through surfaceChannels.
			slotChannels[i - (pageIndex * SURFACE_COUNT)] = i;
		}
		// surfaceChannels becomes the same array that is handed to nSetSearchChannelMask.
		surfaceChannels = slotChannels;

		mdsiLib.nSetSearchChannelMask(0, 0, channelMask, slotChannels);

		// Zeroed sizes force the first frame of each slot on the new page to resize it in
		// onMessage.
		for (int n = 0; n < SURFACE_COUNT; n++) {
			playerSize[n][0] = 0;
			playerSize[n][1] = 0;
		}
	}

	private void resizeSurface(final int surface, int width, int height) {
		// The layout change is posted to the UI thread. width and height are not used; the surface
		// is sized to the display.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Point size = getDisplaySize();
				GLSurfaceView glView = (OpenGLSurfaceView)findViewById(surface);
				ViewGroup.LayoutParams params = glView.getLayoutParams();
				params.width = size.x;
				params.height = size.y;
				glView.setLayoutParams(params);
			}
		});
	}

	@Override
	public void OnTouchDown(MotionEvent e) {

	}

	@Override
	public void OnTouchUp(MotionEvent e) {

	}

	@Override
	public void onSingleTap(int channel) {
		System.out.println("Single Tap calling");
		if (controllerShow) {
			toggleController(false);
		} else {
			toggleController(true);
		}
	}
	@Override
	public void onDoubleTap(int channel) {
		touchViewId = String.valueOf(channel);
		if (!"".equals(touchViewId)) {
			if (surfaceChannels[Integer.parseInt(touchViewId)] == -1) {
				return;
			}
			if (mdsiLib != null) {
				mdsiLib.nStopDecoding();
			}
			setButtonsEnabled(true);
			Intent intent = new Intent(SearchPlayerFour.this, SearchPlayer.class);
			intent.putExtra("DvrInfo", dvrInfo);
			intent.putExtra("selYear", selYear);
			intent.putExtra("selMonth", selMonth);
			intent.putExtra("selDay", selDay);
			intent.putExtra("selHour", selHour);
			intent.putExtra("selMinute", selMinute);
			intent.putExtra("selSecond", selSecond);
			intent.putExtra("selectChannel", Integer.parseInt(touchViewId) + (page * SURFACE_COUNT));
			intent.putExtra("speed", playSpeed);
			intent.putExtra("ChannelList", channelList);
			intent.putExtra("SearchMode", Properties.SearchPlaybackMode.SearchDate.getMode());

			if (Play_Status == PlayStatus.Play_None) {
				System.out.println("startActivityResult pStatus = Play_None");
				intent.putExtra("direction", PlayStatus.Play_None.getValue());
			} else if (Play_Status == PlayStatus.Play_Ready) {
				System.out.println("startActivityResult pStatus = Play_Ready");
				intent.putExtra("direction", PlayStatus.Play_Ready.getValue());
			} else if (Play_Status == PlayStatus.Play_Pause) {
				System.out.println("startActivityResult pStatus = Play_Pause");
				intent.putExtra("direction", PlayStatus.Play_Pause.getValue());
			} else if (Play_Status == PlayStatus.Normal_Play) {
				System.out.println("startActivityResult pStatus = Normal_Play");
				intent.putExtra("direction", PlayStatus.Normal_Play.getValue());
			} else if (Play_Status == PlayStatus.Reverse_Play) {
				System.out.println("startActivityResult pStatus = Reverse_Play");
				intent.putExtra("direction", PlayStatus.Reverse_Play.getValue());
			}

			startActivityForResult(intent, 111);
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		/** TODO: SearchPlayer 화면의 위치정보 및 렌더링 세팅 */
		Bitmap blackBm = BitmapFactory.decodeResource(this.getResources(), R.drawable.cam_nosignal);
		mdsiLib.nSequenceimageSet(blackBm);
		// While this is true, SearchTimeTask does not set the time; the dialog's OK clears it.
		imageSetPending = true;
		// SearchPlayer stopped decoding; this screen takes the library's responses again before
		// the page below asks for its channels, as onResume comes only after this.
		mdsiLib.setResponseHandler(uihandler, this);
		mdsiLib.setReadyFragment(true);
		mdsiLib.nStartDecoding();

		// SearchPlayer 화면에서 선택된 채널의 페이지로 이동
		touchViewId = String.valueOf(data.getIntExtra("selectChannel", -1));
		if (mdsiLib != null) {
			page = Integer.parseInt(touchViewId) / SURFACE_COUNT;
			refreshPage();
		}

		/** 연속재생 시작시 시간 0시 0분 0초로 초기화 */
		prevPlayTime = -1;

		PlayStatus returnedStatus;
		titleBar.findViewById(R.id.titlechannel)
				.setBackgroundResource(R.drawable.live_channel_select_disable);

		// The returned direction is the PlayStatus value that SearchPlayer ended in, and it
		// decides the status and the button highlight.
		int direction = data.getIntExtra("direction", -1);
		if (direction == PlayStatus.Play_None.getValue()) {
			System.out.println("onActivityResult pStatus = Play_None");
			Play_Status = PlayStatus.Play_None;
			updateButtonStates(2);
		} else if (direction == PlayStatus.Play_Ready.getValue()) {
			System.out.println("onActivityResult pStatus = Play_Ready");
			Play_Status = PlayStatus.Play_Ready;
			updateButtonStates(2);
		} else if (direction == PlayStatus.Play_Pause.getValue()) {
			titleBar.findViewById(R.id.titlechannel)
					.setBackgroundResource(R.drawable.live_channel_select);
			System.out.println("onActivityResult pStatus = Play_Pause");
			Play_Status = PlayStatus.Play_Pause;
			updateButtonStates(2);
			// Mode 2 only changes images, so the clickability of reverse and play is restored
			// here.
			reverseBtn.setClickable(true);
			reverseBtn.setFocusable(true);
			playBtn.setClickable(true);
			playBtn.setFocusable(true);
		} else if (direction == PlayStatus.Normal_Play.getValue()) {
			System.out.println("onActivityResult pStatus = Normal_Play");
			Play_Status = PlayStatus.Normal_Play;
			updateButtonStates(3);
		} else if (direction == PlayStatus.Reverse_Play.getValue()) {
			System.out.println("onActivityResult pStatus = Reverse_Play");
			Play_Status = PlayStatus.Reverse_Play;
			updateButtonStates(1);
		}

		// ADNDX, NETSAFE 모델은 일시정지 명령을 보낸 뒤 상태를 되돌림
		MDSILib.MDSIModelID model = Utils.getMDSIDvrModel(this, dvrInfo.DvrType);
		if (model == MDSILib.MDSIModelID.MDSI_MODELID_ADNDX
				|| model == MDSILib.MDSIModelID.MDSI_MODELID_NETSAFE) {
			// The status is saved, a pause is sent and the saved status is put back, so the final
			// sendPlayCommand sends the restored state.
			returnedStatus = Play_Status;
			Play_Status = PlayStatus.Play_Pause;
			sendPlayCommand();
			Play_Status = returnedStatus;
		}

		selYear = data.getIntExtra("selYear", -1);
		// SearchPlayer's selMonth is treated as zero-based, so one is added here.
		selMonth = data.getIntExtra("selMonth", -1) + 1;
		selDay = data.getIntExtra("selDay", -1);
		selHour = data.getIntExtra("selHour", -1);
		selMinute = data.getIntExtra("selMinute", -1);
		selSecond = data.getIntExtra("selSecond", -1);

		String hour;
		String minute;
		String second;

		if (selHour / 10 >= 1) {
			hour = "" + selHour + " ";
		} else {
			hour = 0 + "" + selHour + " ";
		}

		if (selMinute / 10 >= 1) {
			minute = "" + selMinute + " ";
		} else {
			minute = 0 + "" + selMinute + " ";
		}

		if (selSecond / 10 >= 1) {
			second = "" + selSecond + " ";
		} else {
			second = 0 + "" + selSecond + " ";
		}

		// -1 when the extra is missing; sendPlayCommand then finds no command with that speed.
		playSpeed = data.getIntExtra("speed", -1);

		final String hour_Str = hour;
		final String minute_Str = minute;
		final String second_Str = second;

		// The label update is posted to the main looper.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				skipDateView.setText(selYear + " " + getString(R.string.year) + " "
						+ selMonth + " " + getString(R.string.month) + " "
						+ selDay + " " + getString(R.string.day));

				skipTimeView.setText(hour_Str + getString(R.string.colon) + " "
								+ minute_Str + getString(R.string.colon) + " " + second_Str);
				playSpeedView.setText(playSpeed + " X");
			}
		});

		sendPlayCommand();
	}

	/**
	 * Sets the library's search time off the UI thread and then marks playback ready. It does
	 * nothing while mdsiLib is null or imageSetPending is true; month must already be one-based.
	 */
	private class SearchTimeTask extends AsyncTask<Void, Void, Void> {
		int year;
		int month;
		int day;
		int hour;
		int minute;
		int second;

		public SearchTimeTask(int year, int month, int day, int hour, int minute, int second) {
			this.year = year;
			this.month = month;
			this.day = day;
			this.hour = hour;
			this.minute = minute;
			this.second = second;
		}

		@Override
		protected Void doInBackground(Void... params) {
			if (mdsiLib != null && !imageSetPending) {
				mdsiLib.nSearchSetTime(year, month, day, hour, minute, second);
				Play_Status = PlayStatus.Play_Ready;
			}
			return null;
		}
	}

	// 상태별 하단 버튼 표시 (1: 역재생, 2: 일시정지, 3: 정재생, 4: 감속, 5: 가속)
	private void updateButtonStates(final int mode) {

		if (mode == 1 || mode == 3) {
			Utils.getMDSIDvrModel(this, dvrInfo.DvrType);
		}

		new Handler(Looper.getMainLooper()).post(
				new Runnable() {
					@Override
					public void run() {
						if (mode == 1) {
							reverseBtn.setBackgroundResource(R.drawable.btn_player_reverse_ro);
							pauseBtn.setBackgroundResource(R.drawable.btn_player_pause_nor);
							playBtn.setBackgroundResource(R.drawable.btn_player_play_disable);

							playBtn.setClickable(false);
							playBtn.setFocusable(false);
						} else if (mode == 2) {
							reverseBtn.setBackgroundResource(R.drawable.btn_player_reverse_nor);
							playBtn.setBackgroundResource(R.drawable.btn_player_play_nor);
							pauseBtn.setBackgroundResource(R.drawable.btn_player_pause_ro);
						} else if (mode == 3) {
							playBtn.setBackgroundResource(R.drawable.btn_player_play_ro);
							pauseBtn.setBackgroundResource(R.drawable.btn_player_pause_nor);
							reverseBtn.setBackgroundResource(R.drawable.btn_player_reverse_disable);

							reverseBtn.setClickable(false);
							reverseBtn.setFocusable(false);
						} else if (mode == 4) {
							speedDown.setBackgroundResource(R.drawable.btn_player_speeddown_ro);
						} else if (mode == 5) {
							speedUp.setBackgroundResource(R.drawable.btn_player_speedup_ro);
						}
					}
				}
		);
	}

	private class EmptyTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			Message msg = new Message();

			msg.what = MessageType.SetDateTime.getValue();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}

	/**
	 * True from the return of SearchPlayer until the dialog's next OK; while it is true,
	 * SearchTimeTask skips setting the time.
	 */
	private boolean imageSetPending = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		if (!NNetworkUtils.isAvailableNetwork(this)) {
            NLog.e(TAG, "SearchCalendar onCreate is not available Network (Wifi, 3/4G) !!");

			showNetworkErrorDialog(R.string.network_connectopenfail);
			return;
		}

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.searchplayerfour);

		/*********************************
		 * TODO: surface View Touch
		 *********************************/
		gestureDetector = new GestureDetector(this, new PlayerGestureListener());

		if(null == mdsiLib) {
			mdsiLib = MDSILib.getMDSIInstance();
		}
        // Callbacks are registered before decoding starts.
        MDSILib.setCallbackRegister();
        NLog.e(TAG, "SearchPlayerFour onCreate > MDSILib.getNewInstance() > nInitMDSILib call !!");
		mdsiLib.nStartDecoding();

		Intent intent = getIntent();
		if (intent != null) {
			dvrInfo = (DvrInfo) intent.getSerializableExtra("DvrInfo");
			searchMode = intent.getIntExtra("SearchMode", 0);

			NLog.d(TAG, "SearchPlayerFour onCreate > getIntent > DvrInfo : %s", dvrInfo);

			if(searchMode == Properties.SearchPlaybackMode.SearchDate.getMode()) {
				year = intent.getIntExtra("selYear", -1);
				month = intent.getIntExtra("selMonth", -1);
				day = intent.getIntExtra("selDay", -1);

				channelList = (HashMap<String, ArrayList<Integer>>) intent.getSerializableExtra("ChannelList");

				Set<String> keys = channelList.keySet();
				channelListKey = new ArrayList<String>(keys);
				// 채널 번호를 두 자리 기준으로 정렬
				Collections.sort(channelListKey, new Comparator<String>() {
					@Override
					public int compare(String lhs, String rhs) {
						String val1 = lhs.length() < 2 ? "0" + lhs : lhs;
						String val2 = rhs.length() < 2 ? "0" + rhs : rhs;
						return val1.compareTo(val2);
					}
				});

				channel = Integer.parseInt(channelListKey.get(0));
			} else if (searchMode == Properties.SearchPlaybackMode.SearchEvent.getMode()) {
				eventInfo = (EventListInfo) intent.getSerializableExtra("EventListInfo");
				year = eventInfo.date[0];
				// The event month is one-based and is turned into the zero-based form used in date
				// mode.
				month = eventInfo.date[1] - 1;
				day = eventInfo.date[2];
				channel = eventInfo.channelMask - 1;
			}
		} else {
            NLog.e(TAG, "SearchPlayerFour onCreate > getIntent is null !");
		}

		selYear = year;
		selMonth = month + 1;
		selDay = day;
		// The first page shown is the one holding the start channel.
		page = channel / SURFACE_COUNT;

		_channels = new ArrayList<ChannelInformation>();

		loadSearchParams();
		setupTitleBar();
		initChannels();
		initViews();
        maxSpeed = Utils.getMDSIDvrModel(this, dvrInfo.DvrType).getMaxPlaySpeed();

		imageSetPending = false;

		/** 플레이상태: 기본 */
		Play_Status = PlayStatus.Play_None;
		/** 화면 그려질때 나타나는 기본 이미지 */
		Bitmap blackBm = BitmapFactory.decodeResource(this.getResources(), R.drawable.cam_nosignal);
		mdsiLib.nSequenceimageSet(blackBm);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK: {
				isExit = true;
				if (Play_Status.getValue() > PlayStatus.Play_Pause.getValue()) {
					Play_Status = PlayStatus.Play_Pause;
					sendPlayCommand();
					enableButtons();
				}

				mdsiLib.setReadyFragment(false);
				if (null != mdsiLib) {
					_channels.clear();
					_channels = null;
					mdsiLib.nStopDecoding();
				}
				Intent intent = new Intent();
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		/*************************************
		 * TODO: MDSILib singleton pattern
		 *************************************/
		if(null == mdsiLib) {
			mdsiLib = MDSILib.getNewInstance();
		}
		mdsiLib.setResponseHandler(uihandler, this);
		mdsiLib.setReadyFragment(true);
	}

	/**
	 * Does no background work. Its onPostExecute shows the current page, then posts SetDateTime
	 * 100 ms later to set the search time.
	 */
	private class SetupTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The page's titles are views, so it is set here on the UI thread.
			refreshPage();
			Message msg = new Message();
			msg.what = MessageType.SetDateTime.getValue();
			checkAppMessageHandler.sendMessageDelayed(msg, 100);
		}
	}


	/**
	 * Turns the buttons off for about one second after any click, so that a second click in that
	 * time is not taken.
	 */
	private class DelayTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			setButtonsEnabled(false);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			setButtonsEnabled(true);
		}
	}

	/*******************************
	 * TODO: append 메세지 핸들러
	 *******************************/
	private Handler checkAppMessageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == MessageType.SetDateTime.getValue()) {
				System.out.println("name = " + dvrInfo.SetChannel);

				String hour;
				String minute;
				String second;

				if (Integer.parseInt(mHour) / 10 >= 1) {
					hour = "" + Integer.parseInt(mHour) + " ";
				} else {
					hour = 0 + "" + Integer.parseInt(mHour) + " ";
				}

				if (Integer.parseInt(mMinute) / 10 >= 1) {
					minute = "" + Integer.parseInt(mMinute) + " ";
				} else {
					minute = 0 + "" + Integer.parseInt(mMinute) + " ";
				}

				if (Integer.parseInt(mSecond) / 10 >= 1) {
					second = mSecond + " ";
				} else {
					second = 0 + "" + mSecond;
				}

				skipTimeView.setText(hour + getString(R.string.colon) + " "
						+ minute + getString(R.string.colon) + " " + second);
				// 재생 날짜 및 시간 업데이트
				try {
					selHour = Integer.parseInt(mHour);
					selMinute = Integer.parseInt(mMinute);
					selSecond = Integer.parseInt(mSecond);
					System.out.println("hour = " + selHour);
					System.out.println("minute = " + selMinute);
					System.out.println("second = " + selSecond);

					SearchTimeTask task = new SearchTimeTask(
							year, month + 1, day
							, Integer.parseInt(mHour), Integer.parseInt(mMinute), Integer.parseInt(mSecond));
					// get() blocks this thread until doInBackground finishes, so the time is set
					// before the handler returns.
					task.execute().get();
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (ExecutionException e) {
					e.printStackTrace();
				}
			}
			else if (msg.what == MessageType.SetController.getValue())
			{
				enableButtons();
				updateButtonStates(2);
				Play_Status = PlayStatus.Play_Pause;
				titleBar.findViewById(R.id.titlechannel)
						.setBackgroundResource(R.drawable.live_channel_select);
			}
		}
	};
	/**
	 * Set in onCreate so that the dialog's listener can finish the whole task stack.
	 */
	private android.app.Activity activity = null;
	/**
	 * Yes finishes this activity and every activity of its affinity, then ends the process; no
	 * passes a null listener.
	 */
	private void showNetworkErrorDialog(int resourceId) {
		DialogUtils.DialogYesNo(this
				, R.string.end
				, resourceId
				, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
						ActivityCompat.finishAffinity(activity);
						System.runFinalizersOnExit(true);
						System.exit(0);
					}
				}
				, null);
	}

	private void reservedStub(int iChannel, final int[] channelPool, int i, int i2) { }
	/**
	 * Shows the sorted keys as one-based numbers, so key "0" is listed as "1", and selects the
	 * last confirmed position.
	 */
	private void setupChannelSpinner() {
		int size = channelListKey.size();
		String[] key = new String[size];
		channelListKey.toArray(key);

		for (int i = 0; i < key.length; i++) {
			key[i] = "" + (Integer.parseInt(key[i]) + 1);
		}

		Common_SpinnerAdapter adapter = new Common_SpinnerAdapter(this
				, android.R.layout.simple_spinner_item, key);
		channelSpinner.setPromptId(R.string.channel_name);
		channelSpinner.setAdapter(adapter);
		channelSpinner.setOnItemSelectedListener(channelSelectedListener);

		/** TODO: 현재 화면의 채널과 날짜별 검색 채널 정보를 확인하여 해당하는 position을 변수값에 적용 */
		channelSpinner.setSelection(newChannelPos);
	}

	private AdapterView.OnItemSelectedListener channelSelectedListener
			= new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// The position indexes channelListKey in sorted order; the hour spinner is rebuilt
			// from that channel's times.
			channelPos = position;
			final ArrayList<Integer> child = channelList.get(channelListKey.get(position));
			setupHourSpinner(child);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	/**
	 * Collects each hour once, when it differs from the previous entry, so [930, 945, 1010] gives
	 * ["9", "10"]. Entries must be grouped by hour for this to work.
	 */
	private void setupHourSpinner(final ArrayList<Integer> list) {
		hourList = null;
		hourList = new ArrayList<String>();

		int prev = -1;
		for (int i = 0; i < list.size(); i++) {
			int hour = list.get(i) / 100;

			if (prev != hour) {
				hourList.add("" + hour);
				prev = hour;
			}
		}
		String[] key = new String[hourList.size()];
		hourList.toArray(key);

		Common_SpinnerAdapter adapter = new Common_SpinnerAdapter(this
				, android.R.layout.simple_spinner_item, key);
		hourSpinner.setPromptId(R.string.hour);
		hourSpinner.setAdapter(adapter);
		hourSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				hourPos = position;
				setupMinuteSpinner(list, hourList.get(position));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		/** TODO: 지정한 시간이 검색 시간에 없을 경우 가장 최근 시간에 대해 포커스 */
		if(newHourPos > hourList.size() - 1) {
			hourSpinner.setSelection(hourList.size() - 1);
		} else {
			hourSpinner.setSelection(newHourPos);
		}
	}

	/**
	 * Collects the minutes of the given hour, so hour "9" from [930, 945, 1010] gives ["30",
	 * "45"]. A stored position past the end is clamped in the same way as for hours.
	 */
	private void setupMinuteSpinner(final ArrayList<Integer> list, String hour) {
		minuteList = null;
		minuteList = new ArrayList<String>();

		int order = -1;
		for (int i = 0; i < list.size(); i++) {
			int time = list.get(i);
			int h = time / 100;

			if (h >= Integer.parseInt(hour) && h < Integer.parseInt(hour) + 1) {
				order = time % 100;
				minuteList.add("" + order);
			} else if (h >= Integer.parseInt(hour) + 100) {
				break;
			}
		}
		String[] key = new String[minuteList.size()];
		minuteList.toArray(key);

		Common_SpinnerAdapter adapter = new Common_SpinnerAdapter(this
				, android.R.layout.simple_spinner_item, key);
		minuteSpinner.setPromptId(R.string.minute);
		minuteSpinner.setAdapter(adapter);
		minuteSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				minutePos = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		/** TODO: 지정한 시간이 검색 시간에 없을 경우 가장 최근 시간에 대해 포커스 */
		if(newMinutePos > minuteList.size() - 1) {
			minuteSpinner.setSelection(minuteList.size() - 1);
		} else {
			minuteSpinner.setSelection(newMinutePos);
		}
	}

	/**
	 * Entry 0 of SearchPlayCommand is the pause command. For play, the first entry from index 1
	 * whose speed equals playSpeed is forward and the entry right after it is reverse. If no speed
	 * matches, or the status is Play_None or Play_Ready, cmd stays 0.
	 */
	private void sendPlayCommand() {
		MDSILib.SearchPlayCommand[] commands = MDSILib.SearchPlayCommand.values();
		int cmd = 0;
		if (Play_Status == PlayStatus.Play_Pause) {
			cmd = commands[0].getCommand();
		}
		else {

			for (int i = 1; i < commands.length; i++) {
				if (commands[i].getSpeed() == playSpeed) {
					if (Play_Status == PlayStatus.Normal_Play) {
						cmd = commands[i].getCommand();
					} else if (Play_Status == PlayStatus.Reverse_Play) {
						cmd = commands[i + 1].getCommand();
					}
					break;
				}
			}
		}

		if (null != mdsiLib) {
			mdsiLib.nSearchCommand(cmd);
		}
	}
}
