package com.renrarel.advrvue.search;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrarel.advrvue.MDSILib;
import com.renrarel.advrvue.R;
import com.renrarel.advrvue.frag.FragSearchEventList;
import com.renrarel.common.DialogUtils;
import com.renrarel.common.DvrInfo;
import com.renrarel.common.EventListInfo;
import com.renrarel.common.NLog;
import com.renrarel.common.P2P_interface;
import com.renrarel.common.Properties;
import com.renrarel.common.Utils;

import java.lang.ref.WeakReference;
import java.text.DateFormatSymbols;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Search screen of one DVR (extra "DvrInfo"). It owns the search connection, which stays open
 * while SearchPlayerFour plays from it, and is closed when this screen finishes.
 * Date search shows a month with the recorded days marked; a recorded day picked is turned into
 * SearchPlayerFour's ChannelList. Event search (models with getEventSearch) marks the days that
 * have events; a day picked shows FragSearchEventList, and an event picked plays in
 * SearchPlayerFour.
 */
public class SearchCalendar extends Activity {
	private static final String TAG = "SearchCalendar";

	/**
	 * None -> RegisterSite when the connect is sent -> OpenSearch on PlaybackConnected. Cancelling
	 * the connect sets None, so a late SiteConnected opens nothing.
	 */
	private enum ConnectStatus {
		None,
		RegisterSite,
		OpenSearch
	}
	private ConnectStatus connectStatus = ConnectStatus.None;

	private MDSILib mdsiLib = null;
	private final ResponseHandler responseHandler = new ResponseHandler(this);
	private ConnectTask connectTask = null;
	private ProgressDialog progressDialog = null;
	private P2P_interface p2pInterface = null;
	/**
	 * Counts every library message; fewer than two after 30 s means the search never opened.
	 */
	private int responseCount = 0;

	private DvrInfo dvrInfo = null;
	private MDSILib.MDSIModelID modelId = null;

	private int searchMode = Properties.SearchPlaybackMode.SearchDate.getMode();

	/**
	 * The month shown; shownMonth is 1-based, as the library takes it.
	 */
	private int shownYear;
	private int shownMonth;
	/**
	 * Months asked with nSearchReqStatusDay as year*100+month, oldest first. The answer carries
	 * only the mask, and answers come in the order asked, so each one belongs to the head.
	 */
	private ArrayDeque<Integer> monthRequests = new ArrayDeque<Integer>();
	/**
	 * Days of the shown month marked as recorded (date search) or as having events (event search).
	 */
	private ArrayList<Integer> markedDays = new ArrayList<Integer>();
	private boolean eventCalendarRequested = false;
	private boolean eventCalendarReceived = false;
	/**
	 * {year, month (1-based), day} of the day whose record status was asked; null when none is
	 * awaited.
	 */
	private int[] requestedDay = null;

	// views
	private LinearLayout calendarLayout;
	private View eventListLayout;
	private Button dateSearchButton;
	private Button eventSearchButton;
	private TextView monthView;
	private CalendarAdapter calendarAdapter;

	private FragSearchEventList eventListFragment = null;

	/**
	 * Holds the activity weakly so pending messages do not keep it alive.
	 */
	private static class ResponseHandler extends Handler {
		private final WeakReference<SearchCalendar> activityRef;

		public ResponseHandler(SearchCalendar activity) {
			activityRef = new WeakReference<SearchCalendar>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			SearchCalendar activity = activityRef.get();
			if (activity != null) {
				activity.handleResponse(msg);
			}
		}
	}

	private void handleResponse(Message msg) {
		NLog.d(TAG, "SearchCalendar handleResponse Handler_Type = %d", msg.what);
		responseCount++;

		if (msg.what == MDSILib.Handler_Type.SiteConnected.getIndex()) {
			if (connectStatus != ConnectStatus.None && mdsiLib != null) {
				mdsiLib.nOpenSearch();
			}

		} else if (msg.what == MDSILib.Handler_Type.PlaybackConnected.getIndex()) {
			if (connectStatus != ConnectStatus.None) {
				connectStatus = ConnectStatus.OpenSearch;
				dismissProgressDialog();
				requestMarkedDays();
			}

		} else if (msg.what == MDSILib.Handler_Type.GetPlaybackMonthStatus.getIndex()) {
			Integer requestedMonth = monthRequests.poll();
			if (requestedMonth != null && requestedMonth == shownYear * 100 + shownMonth
					&& searchMode == Properties.SearchPlaybackMode.SearchDate.getMode()) {
				markedDays = getRecordedDays(msg.arg1, getDaysInMonth(shownYear, shownMonth));
				calendarAdapter.notifyDataSetChanged();
			}

		} else if (msg.what == MDSILib.Handler_Type.GetPlaybackDayStatus.getIndex()) {
			// Dropped when the wait was cancelled.
			if (requestedDay == null) {
				return;
			}
			int[] day = requestedDay;
			requestedDay = null;
			dismissProgressDialog();

			HashMap<String, ArrayList<Integer>> channelList = getChannelList((byte[]) msg.obj, msg.arg1);
			if (channelList.isEmpty()) {
				DialogUtils.DialogOK(SearchCalendar.this, R.string.search_norecord);
			} else {
				startDatePlayback(day, channelList);
			}

		} else if (msg.what == MDSILib.Handler_Type.GetEventCalendar.getIndex()) {
			eventCalendarRequested = false;
			eventCalendarReceived = true;
			if (searchMode == Properties.SearchPlaybackMode.SearchEvent.getMode()) {
				markedDays = getEventDays(mdsiLib.getEventDayList(), shownYear, shownMonth);
				calendarAdapter.notifyDataSetChanged();
			}

		} else if (msg.what == MDSILib.Handler_Type.PlaybackDisconnected.getIndex()) {
			// Reported only once the search was open.
			if (connectStatus == ConnectStatus.OpenSearch) {
				connectStatus = ConnectStatus.RegisterSite;
				dismissProgressDialog();
				DialogUtils.DialogOK(SearchCalendar.this, R.string.progress_disconnectedfinish, finishListener);
			}

		} else if (msg.what == MDSILib.Handler_Type.OpenSearchSessionError.getIndex()
				|| msg.what == MDSILib.Handler_Type.NetworkConnectError.getIndex()) {
			dismissProgressDialog();
			cancelConnectTask();
			DialogUtils.DialogOK(SearchCalendar.this, R.string.progress_connectopenfail, finishListener);
		}
	}

	/**
	 * Confirming a failure dialog closes the screen; onPause then ends the connection and P2P.
	 */
	private DialogInterface.OnClickListener finishListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			finish();
		}
	};

	/**
	 * Connects the site off the UI thread; P2P_start blocks while the tunnel is set up. The rest of
	 * the sequence runs from the handler: SiteConnected opens the search.
	 */
	private class ConnectTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			// An unknown model connects nothing, and only the timeout dialog follows.
			if (modelId == null) {
				return null;
			}
			connectStatus = ConnectStatus.RegisterSite;
			NLog.d(TAG, "SearchCalendar ConnectTask > doInBackground > dvrInfo : %s", dvrInfo);

			if (modelId == MDSILib.MDSIModelID.MDSI_MODELID_P2P) {
				if (p2pInterface == null) {
					p2pInterface = new P2P_interface();
				}
				// P2P tunnels through loopback at DvrPort, which the legacy protocol is spoken over.
				p2pInterface.start_function("127.0.0.1", dvrInfo.DvrIp, Integer.parseInt(dvrInfo.DvrPort));
				p2pInterface.P2P_start();

				if (isCancelled() || mdsiLib == null) {
					return null;
				}
				// MDSILib reads the type of the connected site when it parses event lists.
				Properties.mDVRTypeNum = MDSILib.MDSIModelID.MDSI_MODELID_LEGACY.getType();
				mdsiLib.nConnectSite(MDSILib.MDSIModelID.MDSI_MODELID_LEGACY.getType(), "127.0.0.1", Integer.parseInt(dvrInfo.DvrPort),
						dvrInfo.DvrId, dvrInfo.DvrPwd, 0, 0);
			} else if (mdsiLib != null) {
				Properties.mDVRTypeNum = modelId.getType();
				mdsiLib.nConnectSite(modelId.getType(), dvrInfo.DvrIp, Integer.parseInt(dvrInfo.DvrPort),
						dvrInfo.DvrId, dvrInfo.DvrPwd, 0, 0);
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			showProgressDialog(R.string.connecting, R.string.progress_connectingwait,
					new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							connectStatus = ConnectStatus.None;
							finish();
						}
					});

			super.onPreExecute();
		}
	}

	private void cancelConnectTask() {
		if (connectTask != null) {
			connectTask.cancel(true);
		}
	}

	/**
	 * A progress dialog whose Cancel button, like Back, dismisses it and runs cancelListener.
	 */
	private void showProgressDialog(int titleId, int messageId, final DialogInterface.OnCancelListener cancelListener) {
		progressDialog = new ProgressDialog(SearchCalendar.this);
		progressDialog.setTitle(getString(titleId));
		progressDialog.setMessage(getString(messageId));
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setCancelable(true);
		progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dismissProgressDialog();
						cancelListener.onCancel(dialog);
					}
				});
		progressDialog.setOnCancelListener(cancelListener);
		progressDialog.show();
	}

	private void dismissProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Asks for the marks of the shown month: its record status in date search, the event days
	 * (all months at once, asked once) in event search.
	 */
	private void requestMarkedDays() {
		markedDays = new ArrayList<Integer>();
		calendarAdapter.notifyDataSetChanged();

		if (connectStatus != ConnectStatus.OpenSearch || mdsiLib == null) {
			return;
		}

		if (searchMode == Properties.SearchPlaybackMode.SearchDate.getMode()) {
			monthRequests.add(shownYear * 100 + shownMonth);
			mdsiLib.nSearchReqStatusDay(shownYear, shownMonth);
		} else if (eventCalendarReceived) {
			markedDays = getEventDays(mdsiLib.getEventDayList(), shownYear, shownMonth);
			calendarAdapter.notifyDataSetChanged();
		} else if (!eventCalendarRequested) {
			eventCalendarRequested = true;
			// The library counts the days against the total of one answer, so the list must
			// start empty.
			mdsiLib.clearEventDayList();
			mdsiLib.nEventReqStatusDay();
		}
	}

	/**
	 * Picks the day, then asks for its record status by the minute; the answer
	 * (GetPlaybackDayStatus) starts the playback.
	 */
	private void requestDayStatus(int day) {
		requestedDay = new int[] {shownYear, shownMonth, day};

		showProgressDialog(R.string.waiting, R.string.progress_dataloadingwait,
				new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						requestedDay = null;
					}
				});

		// -1: every channel.
		mdsiLib.nSearchSetTime(shownYear, shownMonth, day, 0, 0, 0);
		mdsiLib.nSearchReqStatusMin(-1, shownYear, shownMonth);
	}

	/**
	 * @param day {year, month (1-based), day}
	 */
	private void startDatePlayback(int[] day, HashMap<String, ArrayList<Integer>> channelList) {
		NLog.d(TAG, "SearchCalendar > SearchPlayerFour (date) %d-%d-%d", day[0], day[1], day[2]);
		Intent intent = new Intent(SearchCalendar.this, SearchPlayerFour.class);
		intent.putExtra("DvrInfo", dvrInfo);
		intent.putExtra("SearchMode", Properties.SearchPlaybackMode.SearchDate.getMode());
		intent.putExtra("selYear", day[0]);
		// SearchPlayerFour takes the month 0-based.
		intent.putExtra("selMonth", day[1] - 1);
		intent.putExtra("selDay", day[2]);
		intent.putExtra("ChannelList", channelList);
		startActivity(intent);
	}

	private FragSearchEventList.EventListCallback eventListCallback = new FragSearchEventList.EventListCallback() {
		@Override
		public void playCb(EventListInfo mInfo) {
			NLog.d(TAG, "SearchCalendar > SearchPlayerFour (event) %s", mInfo);
			Intent intent = new Intent(SearchCalendar.this, SearchPlayerFour.class);
			intent.putExtra("DvrInfo", dvrInfo);
			intent.putExtra("SearchMode", Properties.SearchPlaybackMode.SearchEvent.getMode());
			intent.putExtra("EventListInfo", mInfo);
			startActivity(intent);
		}
	};

	/**
	 * Shows the events of the day in place of the calendar. The fragment takes the library's
	 * responses while it is resumed.
	 */
	private void showEventList(int day) {
		eventListFragment = new FragSearchEventList();

		Bundle bundle = new Bundle();
		bundle.putInt("selYear", shownYear);
		// 1-based: it goes unchanged into nEventReqList.
		bundle.putInt("selMonth", shownMonth);
		bundle.putInt("selDay", day);
		bundle.putString("type", dvrInfo.DvrType);
		eventListFragment.setArguments(bundle);
		eventListFragment.setCallback(eventListCallback);

		getFragmentManager().beginTransaction().add(R.id.flEventList, eventListFragment).commit();

		calendarLayout.setVisibility(View.GONE);
		eventListLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Removes the event list now, so its onPause (which clears the library's ready flag) has run
	 * before the responses are taken back here.
	 */
	private void closeEventList() {
		getFragmentManager().beginTransaction().remove(eventListFragment).commit();
		getFragmentManager().executePendingTransactions();
		eventListFragment = null;

		eventListLayout.setVisibility(View.GONE);
		calendarLayout.setVisibility(View.VISIBLE);

		if (mdsiLib != null) {
			mdsiLib.setResponseHandler(responseHandler);
			mdsiLib.setReadyFragment(true);
		}
	}

	private void setSearchMode(int mode) {
		searchMode = mode;
		dateSearchButton.setEnabled(mode != Properties.SearchPlaybackMode.SearchDate.getMode());
		eventSearchButton.setEnabled(mode != Properties.SearchPlaybackMode.SearchEvent.getMode());
		requestMarkedDays();
	}

	private void showMonth(int year, int month) {
		shownYear = year;
		shownMonth = month;
		monthView.setText(shownYear + " " + getString(R.string.year) + " "
				+ shownMonth + " " + getString(R.string.month));
		calendarAdapter.setMonth(shownYear, shownMonth);
		requestMarkedDays();
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.titlebtnback) {
				handleBack();
			} else if (id == R.id.btnPrevMonth) {
				if (shownMonth == 1) {
					showMonth(shownYear - 1, 12);
				} else {
					showMonth(shownYear, shownMonth - 1);
				}
			} else if (id == R.id.btnNextMonth) {
				if (shownMonth == 12) {
					showMonth(shownYear + 1, 1);
				} else {
					showMonth(shownYear, shownMonth + 1);
				}
			} else if (id == R.id.btnDateSearch) {
				setSearchMode(Properties.SearchPlaybackMode.SearchDate.getMode());
			} else if (id == R.id.btnEventSearch) {
				setSearchMode(Properties.SearchPlaybackMode.SearchEvent.getMode());
			}
		}
	};

	/**
	 * Only marked days are enabled in the grid, so only they reach here.
	 */
	private AdapterView.OnItemClickListener dayClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			int day = calendarAdapter.getDay(position);
			if (connectStatus != ConnectStatus.OpenSearch || requestedDay != null) {
				return;
			}
			if (searchMode == Properties.SearchPlaybackMode.SearchDate.getMode()) {
				requestDayStatus(day);
			} else {
				showEventList(day);
			}
		}
	};

	/**
	 * Back leaves the event list first, then the screen.
	 */
	private void handleBack() {
		if (eventListFragment != null) {
			closeEventList();
		} else {
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		handleBack();
	}

	/**
	 * Month grid, Sunday first: blank cells before the first day, then the days. A marked day is
	 * drawn highlighted and is the only kind of cell that can be picked.
	 */
	private class CalendarAdapter extends BaseAdapter {
		/**
		 * 0 for a blank cell, else the day of the month.
		 */
		private ArrayList<Integer> cells = new ArrayList<Integer>();
		private final int cellHeight = (int) (44 * getResources().getDisplayMetrics().density);

		public void setMonth(int year, int month) {
			Calendar calendar = Calendar.getInstance();
			calendar.clear();
			calendar.set(year, month - 1, 1);
			int blanks = calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;

			cells = new ArrayList<Integer>();
			for (int i = 0; i < blanks; i++) {
				cells.add(0);
			}
			for (int day = 1; day <= getDaysInMonth(year, month); day++) {
				cells.add(day);
			}
			notifyDataSetChanged();
		}

		public int getDay(int position) {
			return cells.get(position);
		}

		@Override
		public int getCount() {
			return cells.size();
		}

		@Override
		public Object getItem(int position) {
			return cells.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			int day = cells.get(position);
			return day != 0 && markedDays.contains(day);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView dayView;
			if (convertView instanceof TextView) {
				dayView = (TextView) convertView;
			} else {
				dayView = new TextView(SearchCalendar.this);
				dayView.setGravity(Gravity.CENTER);
				dayView.setMinHeight(cellHeight);
				dayView.setTextSize(16);
			}

			int day = cells.get(position);
			if (day == 0) {
				dayView.setText("");
				dayView.setBackgroundColor(Color.TRANSPARENT);
			} else if (markedDays.contains(day)) {
				dayView.setText(String.valueOf(day));
				dayView.setTextColor(getResources().getColor(R.color.white_default));
				dayView.setBackgroundColor(Color.rgb(0x1E, 0x88, 0xE5));
			} else {
				dayView.setText(String.valueOf(day));
				dayView.setTextColor(getResources().getColor(R.color.disable_default));
				dayView.setBackgroundColor(Color.TRANSPARENT);
			}
			return dayView;
		}
	}

	private void initViews() {
		View titleBar = findViewById(R.id.TitleBar);
		((TextView) titleBar.findViewById(R.id.PageTitle)).setText(R.string.searchcalendar_title);
		titleBar.findViewById(R.id.titlebtnback).setOnClickListener(clickListener);
		titleBar.findViewById(R.id.titlebtnmenu).setVisibility(View.GONE);
		titleBar.findViewById(R.id.titlebtn1).setVisibility(View.GONE);
		titleBar.findViewById(R.id.titlebtn2).setVisibility(View.GONE);

		calendarLayout = (LinearLayout) findViewById(R.id.llCalendar);
		eventListLayout = findViewById(R.id.flEventList);

		// The date/event switch is there only for models with event search.
		dateSearchButton = (Button) findViewById(R.id.btnDateSearch);
		eventSearchButton = (Button) findViewById(R.id.btnEventSearch);
		dateSearchButton.setOnClickListener(clickListener);
		eventSearchButton.setOnClickListener(clickListener);
		dateSearchButton.setEnabled(false);
		if (modelId != null && modelId.getEventSearch()) {
			findViewById(R.id.llSearchMode).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.llSearchMode).setVisibility(View.GONE);
		}

		findViewById(R.id.btnPrevMonth).setOnClickListener(clickListener);
		findViewById(R.id.btnNextMonth).setOnClickListener(clickListener);
		monthView = (TextView) findViewById(R.id.txMonth);

		// Weekday names of the locale, Sunday first like the grid.
		LinearLayout weekDaysLayout = (LinearLayout) findViewById(R.id.llWeekDays);
		String[] weekDays = DateFormatSymbols.getInstance().getShortWeekdays();
		for (int i = Calendar.SUNDAY; i <= Calendar.SATURDAY; i++) {
			TextView weekDayView = new TextView(this);
			weekDayView.setText(weekDays[i]);
			weekDayView.setGravity(Gravity.CENTER);
			weekDayView.setTextColor(getResources().getColor(R.color.white_default));
			weekDaysLayout.addView(weekDayView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}

		GridView calendarGrid = (GridView) findViewById(R.id.gvCalendar);
		calendarAdapter = new CalendarAdapter();
		calendarGrid.setAdapter(calendarAdapter);
		calendarGrid.setOnItemClickListener(dayClickListener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.searchcalendar);

		Intent intent = getIntent();
		if (intent != null) {
			dvrInfo = (DvrInfo) intent.getSerializableExtra("DvrInfo");
			NLog.d(TAG, "SearchCalendar onCreate > getIntent > dvrInfo : %s", dvrInfo);
		} else {
			NLog.e(TAG, "SearchCalendar onCreate > getIntent is null !");
		}
		modelId = Utils.getMDSIDvrModel(this, dvrInfo.DvrType);

		if (mdsiLib == null) {
			NLog.d(TAG, "SearchCalendar onCreate > MDSILib.getNewInstance called !");
			// getNewInstance closes any other session and initialises the new instance.
			mdsiLib = MDSILib.getNewInstance();
			MDSILib.setCallbackRegister();
		}

		initViews();

		Calendar today = Calendar.getInstance();
		showMonth(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1);

		responseCount = 0;
		// Runs once on the Timer's thread, so the dialog is posted to the UI thread.
		new Timer().schedule(new TimerTask() {
			@Override
			public void run() {
				if (responseCount < 2 && !isFinishing()) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							dismissProgressDialog();
							DialogUtils.DialogOK(SearchCalendar.this, R.string.progress_connectopenfail, finishListener);
						}
					});
				}
			}
		}, 30 * 1000);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Every resume (also back from SearchPlayerFour) takes the library's responses here. A
		// shown event list takes them over in its own onResume, which runs after this one.
		if (mdsiLib != null) {
			mdsiLib.setResponseHandler(responseHandler);
			mdsiLib.setReadyFragment(true);
		}

		if (connectTask == null) {
			connectTask = new ConnectTask();
			connectTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	/**
	 * Opening SearchPlayerFour pauses this screen and keeps the search open for it. Only when this
	 * screen finishes is the search closed, the site disconnected and the instance deleted.
	 */
	@Override
	protected void onPause() {
		super.onPause();

		if (isFinishing()) {
			closeSearch();
		}
	}

	private void closeSearch() {
		NLog.d(TAG, "SearchCalendar closeSearch connectStatus = " + connectStatus);
		cancelConnectTask();
		dismissProgressDialog();

		if (mdsiLib != null) {
			mdsiLib.setReadyFragment(false);
			if (connectStatus == ConnectStatus.OpenSearch) {
				mdsiLib.nSearchCommand(0);
				mdsiLib.nCloseSearch();
			}
			connectStatus = ConnectStatus.None;
			mdsiLib.nDisconnectSite();
			MDSILib.search_deleteInstance();
			mdsiLib = null;
		}

		if (p2pInterface != null) {
			p2pInterface.P2P_exit();
			p2pInterface = null;
		}
	}

	static int getDaysInMonth(int year, int month) {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(year, month - 1, 1);
		return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/**
	 * Days with a recording, from a month's record status: bit d-1 is set for day d. For example
	 * 0x5 gives days 1 and 3.
	 */
	static ArrayList<Integer> getRecordedDays(int monthStatus, int daysInMonth) {
		ArrayList<Integer> days = new ArrayList<Integer>();
		for (int day = 1; day <= daysInMonth; day++) {
			if ((monthStatus & (1 << (day - 1))) != 0) {
				days.add(day);
			}
		}
		return days;
	}

	/**
	 * Days of the month (1-based) that have events, from the library's event days (YYYYMMDD).
	 */
	static ArrayList<Integer> getEventDays(ArrayList<Integer> eventDayList, int year, int month) {
		ArrayList<Integer> days = new ArrayList<Integer>();
		for (int date : eventDayList) {
			if (date / 100 == year * 100 + month) {
				days.add(date % 100);
			}
		}
		return days;
	}

	/**
	 * Turns a day's record status into SearchPlayerFour's ChannelList. The status holds, for each
	 * channel in turn, one byte a minute from startHour to the end of the day, non-zero where that
	 * channel recorded. The key is the 0-based channel as text, the value the recorded minutes as
	 * hour*100+minute in ascending order; a channel without any gets no entry. For example a
	 * channel 1 that recorded 09:05 and 09:06 gives "1" -> [905, 906].
	 */
	static HashMap<String, ArrayList<Integer>> getChannelList(byte[] dayStatus, int startHour) {
		HashMap<String, ArrayList<Integer>> channelList = new HashMap<String, ArrayList<Integer>>();
		int startMinute = startHour * 60;
		int minutesPerChannel = 24 * 60 - startMinute;
		int channelCount = dayStatus.length / minutesPerChannel;

		for (int channel = 0; channel < channelCount; channel++) {
			ArrayList<Integer> minutes = new ArrayList<Integer>();
			for (int i = 0; i < minutesPerChannel; i++) {
				if (dayStatus[channel * minutesPerChannel + i] != 0) {
					int minuteOfDay = startMinute + i;
					minutes.add((minuteOfDay / 60) * 100 + minuteOfDay % 60);
				}
			}
			if (!minutes.isEmpty()) {
				channelList.put(String.valueOf(channel), minutes);
			}
		}
		return channelList;
	}
}
