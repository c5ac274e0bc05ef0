/*
 * Shows a DVR site's alarm outputs as a list of on/off rows and keeps it in step with the device
 * through MDSILib. onResume registers the response handler and calls reloadAlarmList, which starts
 * GetDataAsyncTask. That task connects the site, through a P2P_interface tunnel for P2P models,
 * waits for SiteConnected, opens live and waits for GetAlarmList. The handler moves libStatus
 * through None, RegisterSite and OpenLive while the worker polls it, so both flags are volatile.
 * Row taps flip a row in the adapter and send it with SetAlarmAsyncTask, and onPause tears the
 * connection down from whatever libStatus has reached.
 */
package com.renrarel.advrvue.frag;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.renrarel.advrvue.MDSILib;
import com.renrarel.advrvue.MDSILib.Handler_Type;
import com.renrarel.advrvue.MDSILib.MDSIModelID;
import com.renrarel.advrvue.R;
import com.renrarel.advrvue.alarm.CustomBackButtonListAdapter;
import com.renrarel.common.AlarmInfo;
import com.renrarel.common.AsyncTaskCancelTimerTask;
import com.renrarel.common.ContentListInfo;
import com.renrarel.common.DialogUtils;
import com.renrarel.common.DvrInfo;
import com.renrarel.common.NLog;
import com.renrarel.common.P2P_interface;
import com.renrarel.common.Utils;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class FragAlarmList extends Fragment {
	private static final String TAG = "FragAlarmList";
	private View rootView;
	private MDSILib libMdsi = null;
	private ListView listView = null;
	private CustomBackButtonListAdapter mAdapter = null;
	private ArrayList<Object> listItems = null;
	private ProgressDialog progresDialog = null;
	private ArrayList<AlarmInfo> alarmList = null;
	/**
	 * Set by the handler when GetAlarmList arrives and polled by the worker thread;
	 * reloadAlarmList resets it to false before each new task.
	 */
	private volatile boolean isReceivedAlarmList = false;
	private DvrInfo dvrInfo = null;
	private volatile ConnectStatus libStatus = ConnectStatus.None;
	private P2P_interface mP2pInterface = null;
	/**
	 * Counts every handler message of any type, alarm events included; the 30-second timer in
	 * onCreate treats fewer than two as a failed connection.
	 */
	private int responseCount = 0;
	private Timer mtimer = null;

    /**
     * Stages in order: RegisterSite after SiteConnected, OpenLive after the alarm list arrived;
     * onPause steps back down from OpenLive to None.
     */
    private enum ConnectStatus
	{
		None,
		RegisterSite,
		OpenLive
	}

	private void dismissProgressDialog()
	{
		// A dialog that exists but is not showing is left referenced; only a showing one is
		// dismissed and dropped.
		if (progresDialog != null) {
			if (progresDialog.isShowing()) {
				progresDialog.dismiss();
				progresDialog = null;
			}
		}
	}
	
	private void reloadAlarmList()
	{
		// Starts from an empty adapter and discards the old alarm list, so fillListItems, which
		// appends, cannot repeat rows from an earlier load.
		listView.removeAllViewsInLayout();
		initAdapter();
		if (alarmList != null) {
			alarmList.clear();
			alarmList = null;
		}
		NLog.d(TAG, "FragAlarmList > resetListView > GetDataAsyncTask called!");
		isReceivedAlarmList = false;
		GetDataAsyncTask task = new GetDataAsyncTask();
		// The task's polling loops end only through the handler's flags or isCancelled, so this
		// cancel timer (15000, 1000, true) is what bounds a stalled connect.
		new AsyncTaskCancelTimerTask(task, 15000, 1000, true).start();
		// Runs on the thread pool so its blocking polls do not hold the serial executor that
		// SetAlarmAsyncTask's execute() uses.
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private Handler mMDSIResponseHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			NLog.e(TAG, "FragAlarmList mMDSIResponseHandler Handler_Type = %d", msg.what);
			responseCount++;
			if(msg.what == Handler_Type.SiteConnected.getIndex()){
				libStatus = ConnectStatus.RegisterSite;
			}
			else if(msg.what == Handler_Type.GetAlarmList.getIndex()){
				isReceivedAlarmList = true;
				libStatus = ConnectStatus.OpenLive;
			}
			else if(msg.what == Handler_Type.GetAlarmEvent.getIndex()){
				// GetAlarmEvent carries the row index in arg1 and the state as a Boolean in obj;
				// returning early leaves libStatus untouched.
				int index = msg.arg1;
				boolean on = (Boolean)msg.obj;
				mAdapter.setOnOff(index, on);
				mAdapter.notifyDataSetChanged();
				return;
			}
			else if (msg.what == Handler_Type.OpenLiveSessionError.getIndex())
			{
				dismissProgressDialog();
		
				OnClickListener OkListener = new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (mP2pInterface != null)
						{
							mP2pInterface.P2P_exit();
							mP2pInterface = null;
						}
						getActivity().finish();
					}
				};
				DialogUtils.DialogOK(getActivity(),
						R.string.progress_disconnectedfinish,
						OkListener);
				return;
			}
			else if (msg.what == Handler_Type.LiveDisconnected.getIndex())
			{
				// A drop is reported only once the live session was open; during connecting it is
				// ignored and the worker keeps polling.
				if (libStatus == ConnectStatus.OpenLive) {
					dismissProgressDialog();
					OnClickListener OkListener = new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (mP2pInterface != null)
							{
								mP2pInterface.P2P_exit();
								mP2pInterface = null;
							}
							getActivity().finish();
						}
					};
					DialogUtils.DialogOK(getActivity(),
							R.string.progress_disconnectedfinish,
							OkListener);					
				}
			}
		}
	};

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int index = 0;
			boolean on = false;
			if (mAdapter != null) {
				// Each row button's tag holds its index as a String; the row is flipped and
				// redrawn before the device is told, and the new state is what gets sent.
				index = Integer.parseInt((String)v.getTag());
				mAdapter.setOnOffToggle(index);
				on = mAdapter.getOnOff(index);
				mAdapter.notifyDataSetChanged();
				NLog.d(TAG, "FragAlarmList > mOnClickListener > SetAlarmAsyncTask called!");
				new SetAlarmAsyncTask(index, on).execute();
            } 			
		}
	};

	/**
	 * Index and state are fixed at construction, so later taps do not change a command already
	 * queued.
	 */
	private class SetAlarmAsyncTask extends AsyncTask<Void, Void, Void> {
		int index = 0;
		boolean on = false;
		public SetAlarmAsyncTask(int _index, boolean bon) {
			index = _index;
			on = bon;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// onPause nulls libMdsi, so a command that runs after teardown is only logged.
			if (libMdsi != null) {
				libMdsi.nRelayControl(index, on);
				NLog.d(TAG, "FragAlarmList > SetAlarmAsyncTask > libMdsi.nRelayControl called!");
			} else {
				NLog.d(TAG, "FragAlarmList > SetAlarmAsyncTask > libMdsi is null~~!");
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}
	
	/**
	 * Yields true only when the site registered, live opened and the alarm list arrived without
	 * cancellation.
	 */
	private class GetDataAsyncTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Void... params) {
			boolean isSuccess = false;
			MDSIModelID ModelID = null;
			NLog.d(TAG, "FragAlarmList > GetDataAsyncTask getMDSIDvrModel : %s", dvrInfo.DvrType);
			ModelID = Utils.getMDSIDvrModel(getActivity(), dvrInfo.DvrType);
			if (ModelID != null) {
				// P2P models start a local tunnel to the DVR's address and port, then connect
				// MDSILib as a legacy model to the loopback host on that same port.
				if (ModelID == MDSIModelID.MDSI_MODELID_P2P)
				{
					if (mP2pInterface == null)
					{
						mP2pInterface = new P2P_interface();
					}

					mP2pInterface.start_function("127.0.0.1", dvrInfo.DvrIp, Integer.parseInt(dvrInfo.DvrPort));
					mP2pInterface.P2P_start();

					if (libMdsi == null) 
						return isSuccess;
					
					libMdsi.nConnectSite(MDSIModelID.MDSI_MODELID_LEGACY.getType(),
							"127.0.0.1",
							Integer.parseInt(dvrInfo.DvrPort),
							dvrInfo.DvrId, dvrInfo.DvrPwd,
							0,
							0);
				}
				else
				{
					libMdsi.nConnectSite(ModelID.getType(), dvrInfo.DvrIp,
							Integer.parseInt(dvrInfo.DvrPort), dvrInfo.DvrId, dvrInfo.DvrPwd,
							0,
							0);
				}
			}

			// Polls every 20 ms; if ModelID was null no connect was sent, so only a SiteConnected
			// message or cancellation ends the loop.
			while ((libStatus != ConnectStatus.RegisterSite)) {
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				if (isCancelled() == true) {
					break;
				}
			}
			// Also reached after cancellation; nOpenLive is only sent once the site is registered.
			if (libStatus == ConnectStatus.RegisterSite) {
				libMdsi.nOpenLive(0);
				
				while((isReceivedAlarmList == false))
				{
					try {
						Thread.sleep(20);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}	
					
					if (isCancelled() == true) {
						return isSuccess;
					}
				}
				if (isReceivedAlarmList == true) {
					isSuccess = true;
				}
			}
			// A cancel landing after the list arrived still makes the result false.
			if (isCancelled() == true) {
				isSuccess = false;
			}
			return isSuccess;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			dismissProgressDialog();
			// Only on success is the list read from the library and rendered; on failure the rows
			// stay empty.
			if (result && libMdsi != null) {
				NLog.d(TAG, "FragAlarmList > onPostExecute > libMdsi.getAlarmList called!");
				alarmList = libMdsi.getAlarmList();				
				fillListItems();
			}
			super.onPostExecute(result);
		}
		@Override
		protected void onCancelled() {
			NLog.e(TAG, "GetDataAsyncTask onCancelled !!");
			dismissProgressDialog();
			super.onCancelled();
		}
	
		@Override
		protected void onPreExecute() {
			progresDialog = new ProgressDialog(getActivity());
			progresDialog.setTitle(getString(R.string.connecting));
			progresDialog.setMessage(getString(R.string.progress_dataloadingwait));
			progresDialog.setCanceledOnTouchOutside(false);
			progresDialog.setIndeterminate(false);
			progresDialog.setCancelable(true);
			progresDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					dismissProgressDialog();
					cancel(true);
					// Resetting to None before finishing makes onPause skip nCloseLive and go
					// straight to disconnecting the site.
					libStatus = ConnectStatus.None;

					if (mP2pInterface != null)
					{
						mP2pInterface.P2P_exit();
						mP2pInterface = null;
					}
					
					getActivity().finish();
				}
			});
			progresDialog.show();
			
			super.onPreExecute();
		}
	}
	
	/**
	 * Gives the adapter a fresh listItems that fillListItems appends to; the ListView itself is
	 * made unclickable so taps reach rows only through mOnClickListener.
	 */
	private void initAdapter()
	{
		mAdapter = null;
		listItems = new ArrayList<Object>();
		mAdapter = new CustomBackButtonListAdapter(getActivity(), R.layout.common_list_view_row, listItems, mOnClickListener);
		listView.setAdapter(mAdapter);
		listView.setClickable(false);
		listView.setFocusable(false);
		mAdapter.notifyDataSetChanged();
	}
	
	private void findListView() {
        listView = (ListView) rootView.findViewById(R.id.CommonList);
	}

	private void initMdsiLib()
	{
		// Only onCreate calls this, so one instance is built per fragment; onPause deletes it and
		// nulls libMdsi.
		if (libMdsi == null) {
			NLog.d(TAG, "FragAlarmList setJniInit MDSILib.getNewInstance -> nInitMDSILib");
			libMdsi = MDSILib.getNewInstance();
			libMdsi.nInitMDSILib(MDSILib.getNumOfCores());
			MDSILib.setCallbackRegister();
		}
	}

	private void fillListItems() {
		// Each AlarmInfo becomes one row: name, channel as text, and on/off state; a null or empty
		// list leaves the rows unchanged.
		if ((alarmList != null) && (alarmList.size() != 0)) {
			for (int i = 0; i < alarmList.size(); i++) {
				AlarmInfo items = alarmList.get(i);
                ContentListInfo ci = new ContentListInfo();
                ci.setItem1(items.alarmName);
                ci.setItem2(items.channel + "");
                ci.setBoolItem(items.bOn);
				listItems.add(ci);
			}
			mAdapter.notifyDataSetChanged();
		}
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// rootView is set by onCreateView by now, and listView must exist before onResume calls
		// reloadAlarmList.
		findListView();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		Bundle bundle = getArguments();
		if (bundle != null) {
			dvrInfo = (DvrInfo) bundle.getSerializable("DvrInfo");
			NLog.d(TAG, "FragAlarmList onCreate > getArguments > dvrInfo : %s", dvrInfo);
		}		
		initMdsiLib();

		responseCount = 0;
		// Report a failed connection if the site has not answered within 30 seconds
		mtimer = new Timer();
		mtimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Fewer than two messages of any type means failure; the getActivity check skips
				// the dialog once the fragment is detached.
				if (responseCount < 2 && getActivity() != null) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {							
							dismissProgressDialog();
							DialogInterface.OnClickListener OkListener = new OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									if (mP2pInterface != null)
									{
										mP2pInterface.P2P_exit();
										mP2pInterface = null;
									}
			
									getActivity().finish();
								}
							};
							DialogUtils.DialogOK(getActivity(),
									R.string.progress_connectopenfail,
									OkListener);
						}
					});
				}
			}
		}, 30000);

	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.commonlist, container, false);
		return rootView;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Discards the pending 30-second check so it cannot fire after the fragment is gone.
		mtimer.cancel();
	};


	
	@Override
	public void onPause() {
		super.onPause();
		// Each if sees the previous step's update, so any starting state walks down to None:
		// OpenLive closes live, RegisterSite drops to None, and None disconnects and deletes the
		// instance.
		if(libMdsi != null) {
			libMdsi.setReadyFragment(false);
		}

		NLog.d(TAG, "FragAlarmList onDestroy pStatus = " + libStatus);
		if (libMdsi != null) {
			libMdsi.clearAlarmList();
			if (libStatus == ConnectStatus.OpenLive) {
				libMdsi.nCloseLive();
				libStatus = ConnectStatus.RegisterSite;
				NLog.d(TAG, "FragAlarmList onDestroy 1 nCloseLive->  Connect_Status.RegisterSite");
			}
			if (libStatus == ConnectStatus.RegisterSite) {
				libStatus = ConnectStatus.None;
				NLog.d(TAG, "FragAlarmList onDestroy 2 Connect_Status.None");
			}
			if (libStatus == ConnectStatus.None) {
				NLog.d(TAG, "FragAlarmList onDestroy 3 libMdsi.nUnInitMDSILib  called!");
				libMdsi.nDisconnectSite();
				MDSILib.live_deleteInstance();
				libMdsi = null;
			}
		}		

		if (mP2pInterface != null)
		{
			mP2pInterface.P2P_exit();
			mP2pInterface = null;
		}		
		// The activity is finished on every pause, so this screen never survives being
		// backgrounded.
		getActivity().finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		if( libMdsi != null ) {
			// Registered before reloadAlarmList so the new task's responses reach this fragment.
			libMdsi.setResponseHandler(mMDSIResponseHandler);
			libMdsi.setReadyFragment(true);
		}
		
		reloadAlarmList();
	}
}
