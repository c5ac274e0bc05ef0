/*
 * Shows the stored push notifications of one DVR as a checkable list, first fetching new events
 * from the DVR over an MDSILib session. onCreate reads the DvrInfo argument and builds the
 * library; onResume then starts GetDataAsyncTask, which waits for a push token, connects, opens
 * live channel 0 and queries the event list, while refreshNotiList runs PushQueryTask, which only
 * repeats the query. Both tasks poll volatile flags that responseHandler sets on the main thread
 * as library messages arrive, then write the events to NotiDBManager and rebuild the rows from the
 * database in populateListView. Row positions match indexes into notificationList, and
 * deleteCheckContent relies on that to delete checked rows. Pausing tears down the session and the
 * P2P link and finishes the activity.
 */
package com.renrarel.advrvue.frag;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.renrarel.RegistrationIntentService;
import com.renrarel.advrvue.MDSILib;
import com.renrarel.advrvue.R;
import com.renrarel.common.AsyncTaskCancelTimerTask;
import com.renrarel.common.ChannelList;
import com.renrarel.common.ContentListInfo;
import com.renrarel.common.DialogUtils;
import com.renrarel.common.DvrInfo;
import com.renrarel.common.EventListInfo;
import com.renrarel.common.NLog;
import com.renrarel.common.NotiDBManager;
import com.renrarel.common.NotificationInfo;
import com.renrarel.common.P2P_interface;
import com.renrarel.common.Utils;
import com.renrarel.common.custom.CustomFrontImageCheckBoxListAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Needs a "DvrInfo" argument before onCreate, and setCallback must be called before
 * deleteCheckContent runs.
 */
public class FragNotificationList extends Fragment
{
	private static final String logTag = "FragNotificationList";
	
	private MDSILib mdsiLib = null;

	private ListView listView = null;
	private CustomFrontImageCheckBoxListAdapter adapter = null;
	/**
	 * Backing list of the adapter: populateListView appends one ContentListInfo per shown
	 * notification, and setupAdapter replaces it with an empty list.
	 */
	private ArrayList<Object> contentList = null;

	private View rootView = null;
	private ProgressDialog progressDialog = null;

	/**
	 * Database rows for this DVR in display order; after populateListView, index i here is adapter
	 * position i.
	 */
	private ArrayList<NotificationInfo> notificationList = null;
	/**
	 * Set true by responseHandler on the main thread when GetPushEventList arrives and polled by
	 * the background tasks, hence volatile; resetListView and refreshListView set it to false
	 * before starting a task.
	 */
	private volatile boolean notiListReceived = false;
	NotiDBManager notiDbManager = null;

	private DvrInfo dvrInfo = null;
	private int reservedInt9 = 0;
	/**
	 * Row clicks toggle check marks only while this is true; it changes through setDeleteMode.
	 */
	private boolean deleteMode = false;


	private static final int googlePlayErrorRequestCode = 9000;
	private BroadcastReceiver registrationReceiver;
	/**
	 * Push token shared by all instances because it is static; it stays empty until a
	 * registrationComplete broadcast delivers it, and once it is set, later onResume calls skip
	 * the registration service.
	 */
	public static volatile String regId = "";

	/**
	 * Milliseconds slept between checks in every wait loop of both tasks.
	 */
	private final int pollInterval = 20;
	
	/**
	 * Created only for P2P-model DVRs in GetDataAsyncTask; each teardown path calls P2P_exit and
	 * then sets it to null, and the null check skips it after that.
	 */
	private P2P_interface p2pInterface = null;
	
	private enum ListStatus { None, RegisterSite, OpenLive, NotiDone }
	/**
	 * Connection progress written by responseHandler and awaited in GetDataAsyncTask:
	 * SiteConnected gives RegisterSite, and GetSiteInfo or GetChannelInfo gives OpenLive.
	 */
	private volatile ListStatus status = ListStatus.None;

	/**
	 * Counts every message responseHandler receives, of any type; the 30-second timer set in
	 * onCreate reads it from the timer's own thread.
	 */
	private int responseCount = 0;
	private Timer responseTimer = null;

    boolean onePushReceiveOnly = false;
    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that
     * constructs the fragment; onResume hands it to mdsiLib.
     */
    private Handler responseHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			NLog.d(logTag, "FragNotificationList mMDSIResponseHandler Handler_Type = %d", msg.what);

			// Raised before the type is checked, so error and unrecognised messages also count
			// toward the timer's threshold of two.
			responseCount++;
			if (msg.what == MDSILib.Handler_Type.SiteConnected.getIndex())
			{
				status = ListStatus.RegisterSite;
				
				NLog.d(logTag, "FragNotificationList mMDSIResponseHandler pStatus = RegisterSite : " + status);
			}
			else if (msg.what == MDSILib.Handler_Type.GetSiteInfo.getIndex() || msg.what == MDSILib.Handler_Type.GetChannelInfo.getIndex() )
			{
				status = ListStatus.OpenLive;
				
				NLog.d(logTag, "FragNotificationList mMDSIResponseHandler pStatus = OpenLive : " + status);
			}
			else if (msg.what == MDSILib.Handler_Type.GetPushEventList.getIndex())
			{
				notiListReceived = true;
				
				NLog.d(logTag, "FragNotificationList mMDSIResponseHandler statusGetNotiList is true ~~ ");
			}
			else if (msg.what == MDSILib.Handler_Type.OpenLiveSessionError.getIndex())
			{
				dismissProgressDialog();
				
				DialogUtils.DialogOK( getActivity(),
						R.string.progress_disconnectedfinish, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								if (p2pInterface != null)
								{
									p2pInterface.P2P_exit();
									p2pInterface = null;
								}									
								getActivity().finish();
							}
						});		

			}
			else if (msg.what == MDSILib.Handler_Type.LiveDisconnected.getIndex())
			{
				// A LiveDisconnected that arrives before the live session is open is ignored; only
				// after OpenLive does it show the message and end the screen.
				if ( status == ListStatus.OpenLive )
				{
					dismissProgressDialog();
					
					DialogUtils.DialogOK( getActivity(),
							R.string.progress_disconnectedfinish, new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									if (p2pInterface != null)
									{
										p2pInterface.P2P_exit();
										p2pInterface = null;
									}									
									getActivity().finish();
								}
							});					
				}
			}
		}
	};
	
	
	public FragNotificationList()
	{
	}

	public interface NotiListCallback
	{
		void selectCb( int notiIdx, DvrInfo dvrInfo );
		/**
		 * Called by deleteCheckContent after the list has been rebuilt from the database.
		 */
		void deleteCb();
	}
	private NotiListCallback callback;


	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// The receiver is created here so it exists before onResume registers it, and initViews
		// must run before onResume, whose list calls use listView.
		registerBroadcastReceiver();

		initViews();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Bundle args = getArguments();
		if (args != null)
		{
			dvrInfo = (DvrInfo) args.getSerializable("DvrInfo");

            // A DvrType equal, ignoring case, to the string resource checked here sets
            // onePushReceiveOnly: no connection timer is scheduled, and onResume shows only rows
            // already stored.
            if ( dvrInfo.DvrType.compareToIgnoreCase(getString(R.string.woohyun)) == 0 )
            {
                onePushReceiveOnly = true;

                NLog.d(logTag, "  -->  isOnePushReceiveOnly : %d", (onePushReceiveOnly) ? 1:0 );
            }

			NLog.d(logTag, "FragNotificationList onCreate > getArguments > dvrInfo : %s", dvrInfo);
		}
		else
		{
			NLog.e(logTag, "FragNotificationList onCreate > getArguments is null !");
		}

		// mdsiLib is null at this point, so a fresh library instance is created and initialised
		// for every new fragment.
		initMdsiLib();



		if ( !onePushReceiveOnly )
		{
			// The count is reset just before the single-shot 30000 ms check is scheduled, so only
			// messages from this point on count.
			responseCount = 0;
			responseTimer = new Timer();
			responseTimer.schedule( new TimerTask()
			{
				@Override
				public void run()
				{
					// Fewer than two handler messages in 30 seconds counts as a failed connection.
					// The user is shown an error, and closing it exits P2P and finishes the
					// activity. A normal run gets at least SiteConnected plus GetSiteInfo or
					// GetChannelInfo. getActivity() is null once the fragment is detached.
					if ( responseCount < 2 && getActivity() != null )
					{
						getActivity().runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								dismissProgressDialog();

								// Alert Message
								DialogUtils.DialogOK(getActivity(), R.string.progress_connectopenfail, new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(DialogInterface dialog, int which)
									{
										if (p2pInterface != null)
										{
											p2pInterface.P2P_exit();
											p2pInterface = null;
										}
										getActivity().finish();
									}
								});
							}
						});
					}
				}
			}, 30000L);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.notificationlist, container, false);

		return rootView;
	}

	@Override
	public void onDestroy()
	{
		NLog.d(logTag, "FragNotificationList onDestroy pStatus = " + status);
		
		super.onDestroy();

		// Stops the 30-second check if it has not yet run; the timer is null when
		// onePushReceiveOnly skipped scheduling it.
		if (responseTimer != null)
		{
			responseTimer.cancel();
		}
	}
	
	private LinearLayout selectAllLayout;
	private CheckBox selectAllCheckBox;
	
	@Override
	public void onPause()
	{
		super.onPause();

		// One unregister call removes all three registrations made in onResume, because
		// LocalBroadcastManager drops every filter held by a receiver.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(registrationReceiver);
		
		if (mdsiLib != null)
		{
			// Marks the fragment not ready, disconnects and deletes the live instance before the
			// reference is dropped; a later onCreate builds a new one.
			mdsiLib.setReadyFragment(false);
			mdsiLib.nDisconnectSite();
			MDSILib.live_deleteInstance();
			mdsiLib = null;
		}
		
		if (p2pInterface != null)
		{
			p2pInterface.P2P_exit();
			p2pInterface = null;
		}
			
		// Every pause finishes the host activity, so leaving this screen ends the session instead
		// of keeping it for a later onResume.
		getActivity().finish();	
	}
	
	@Override
	public void onResume()
	{
		super.onResume();

		// One filter per action, and all three go to the same registrationReceiver.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(registrationReceiver,
				new IntentFilter("registrationReady"));
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(registrationReceiver,
				new IntentFilter("registrationGenerating"));
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(registrationReceiver,
				new IntentFilter("registrationComplete"));
		
		// Without a token, GetDataAsyncTask waits for the one this registration brings before it
		// connects.
		if (regId.equals(""))
		{
			startRegistrationService();
		}

		if (mdsiLib != null)
		{
			// responseHandler is attached here, before either path below can start a task that
			// waits on its messages.
			mdsiLib.setResponseHandler(responseHandler);
			mdsiLib.setReadyFragment( true );
		}

		// Skipped once a list has arrived in this instance. The connecting path starts
		// GetDataAsyncTask; the onePushReceiveOnly path lists only database rows and contacts no
		// DVR.
		if (!notiListReceived)
		{
            if ( !onePushReceiveOnly )
            {
                resetListView();
            }
            else
            {
                setupAdapter();
                populateListView();
            }
		}
	}

    /**
     * Repeats the event query on the session GetDataAsyncTask opened, with no token wait and no
     * connect step; refreshListView starts it.
     */
    private class PushQueryTask extends AsyncTask<Void, Void, Boolean>
    {
        @Override
        protected void onPreExecute()
        {
            NLog.d( logTag, "FragNotificationList GetDataAsyncTask  getRegistrationId = %s", regId );

            // The dialog is kept in progressDialog so that the Cancel button, onCancelled and
            // onPostExecute can each close it through dismissProgressDialog.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setTitle( getString(R.string.connecting) );
            progressDialog.setMessage( getString(R.string.progress_dataloadingwait) );
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(true);
            progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                    getString(R.string.cancel),
                    new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dismissProgressDialog();
                            // cancel(true) also interrupts the sleeping worker thread; the
                            // InterruptedException is logged, and the isCancelled check then ends
                            // the loop.
                            PushQueryTask.this.cancel(true);
                            status = ListStatus.None;
                            if ( p2pInterface != null )
                            {
                                p2pInterface.P2P_exit();
                                p2pInterface = null;
                            }

                            getActivity().finish();
                        }
                    }
            );
            progressDialog.show();

            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params)
        {
            boolean retValue = false;

            // With an empty token or no dvrInfo the task returns false at once, and nothing is
            // queried or stored.
            if ( regId != null && !regId.equals("") && dvrInfo != null )
            {
                Utils.getMDSIDvrModel( getActivity(), dvrInfo.DvrType);

                NLog.d(logTag, "FragNotificationList GetDataAsyncTask > nPushQueryEventList  regId = " + regId);

                if ( mdsiLib != null )
                {
                    // Only what the DVR hands over now is stored, not the list of the last query.
                    mdsiLib.clearEventList();
                    mdsiLib.nPushQueryEventList( regId );
                }

                // notiListReceived was cleared in refreshListView, so this waits for a fresh
                // GetPushEventList message.
                while( !notiListReceived )
                {
                    try
                    {
                        Thread.sleep(pollInterval);
                    }
                    catch (InterruptedException pE)
                    {
                        pE.printStackTrace();
                    }
                    if( isCancelled() ) break;
                }
                retValue = true;
            }


            // A cancelled task gets onCancelled in place of onPostExecute, so this result never
            // updates the list.
            if ( isCancelled() ) return Boolean.FALSE;

            return retValue;
        }

        @Override
        protected void onCancelled()
        {
            NLog.e(logTag, "GetDataRefreshAsyncTask onCancelled !!");

            dismissProgressDialog();
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            dismissProgressDialog();

            if ( mdsiLib == null )
            {
                NLog.e(logTag, "FragNotificationList GetDataAsyncTask onPostExecute libMdsi is null ! ");
            }

            ArrayList<EventListInfo> notiEventList;

            if ( result )
            {
                notiEventList = mdsiLib.getEventList();
                for ( EventListInfo eventListInfo : notiEventList )
                {
                    // Each date field is cast to int and joined without zero padding: fields 0 to
                    // 2 with "-", a newline, then fields 3 to 5 with ":". A field holding 5 prints
                    // as "5", not "05".
                    String dateTime = (((int)eventListInfo.date[0]) + "-" +
                            (int)eventListInfo.date[1] + "-" +
                            (int)eventListInfo.date[2] + "\n" +
                            (int)eventListInfo.date[3] + ":" +
                            (int)eventListInfo.date[4] + ":" +
                            (int)eventListInfo.date[5]);

                    // Each event becomes one row keyed by this DVR's IP and port; the list is then
                    // read back from the database rather than built from the events directly.
                    notiDbManager.addNotiInfo(dvrInfo.DvrIp, dvrInfo.DvrPort, eventListInfo.type, eventListInfo.channelMask, dateTime);
                }

                // Appends to contentList, which refreshListView emptied before the task started.
                populateListView();
            }

            super.onPostExecute(result);
        }
    }


	/**
	 * First load: clears the rows, resets the flag and runs GetDataAsyncTask, which connects
	 * before it queries.
	 */
	private void resetListView()
	{
		listView.removeAllViewsInLayout();
		setupAdapter();

		NLog.d(logTag, "FragNotificationList resetListView GetDataAsyncTask called!");

		// Cleared before execution so that a true value left from an earlier list cannot end the
		// task's last wait loop at once.
		notiListReceived = false;

		GetDataAsyncTask getDataAsyncTask = new GetDataAsyncTask();
		new AsyncTaskCancelTimerTask(getDataAsyncTask, 60000L, 1000L, true).start();
		// Runs on the shared thread pool rather than the default serial executor, so the task does
		// not queue behind other AsyncTasks.
		getDataAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	private void refreshListView()
	{
		listView.removeAllViewsInLayout();
		setupAdapter();

		NLog.d(logTag, "FragNotificationList refreshListView GetDataAsyncTask called!");

		notiListReceived = false;

		PushQueryTask pushQueryTask = new PushQueryTask();
		new AsyncTaskCancelTimerTask(pushQueryTask, 60000L, 1000L, true).start();
		pushQueryTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Replaces the adapter and its list with empty ones, which also drops every check mark;
	 * callers refill it through populateListView.
	 */
	private void setupAdapter()
	{
		adapter = null;

		contentList = new ArrayList<Object>();
		adapter = new CustomFrontImageCheckBoxListAdapter(getActivity(), R.layout.common_list_view_row, contentList);

		listView.setAdapter(adapter);
		listView.setClickable(false);
		listView.setFocusable(false);

		adapter.notifyDataSetChanged();

		listView.setOnItemClickListener(itemClickListener);
	}

	/**
	 * Full first load in four awaited steps: push token, site connection, live channel 0, then the
	 * event query, each step ending on a flag set by responseHandler.
	 */
	private class GetDataAsyncTask extends AsyncTask<Void, Void, Boolean>
	{
		@Override
		protected void onPreExecute()
		{
			NLog.d(logTag, "FragNotificationList GetDataAsyncTask  getRegistrationId = %s", regId);

			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setTitle( getString(R.string.connecting) );
			progressDialog.setMessage( getString(R.string.progress_dataloadingwait) );
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(true);
			progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
					getString(R.string.cancel),
					new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							dismissProgressDialog();
							GetDataAsyncTask.this.cancel(true);
							status = ListStatus.None;
							if ( p2pInterface != null )
							{
								p2pInterface.P2P_exit();
								p2pInterface = null;
							}

							getActivity().finish();
						}
					}
				);
			progressDialog.show();

			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params)
		{
			Boolean resultOK = Boolean.FALSE;
			// On the first open the token may still be on its way from RegistrationIntentService.
			while( regId.equals("") )
			{
				try
				{
					Thread.sleep(pollInterval);
				}
				catch (InterruptedException pE)
				{
					pE.printStackTrace();
				}
				if( isCancelled() ) break;
			}
			//		세션연결시작
			if ( regId != null && !regId.equals("") && dvrInfo != null )
			{
				MDSILib.MDSIModelID mdsiModelTypeID = Utils.getMDSIDvrModel(getActivity(), dvrInfo.DvrType);
				if ( mdsiModelTypeID != null )
				{
					if ( mdsiModelTypeID == MDSILib.MDSIModelID.MDSI_MODELID_P2P )
					{
						if ( p2pInterface == null )
						{
							p2pInterface = new P2P_interface();
						}
						p2pInterface.start_function("127.0.0.1", dvrInfo.DvrIp, Integer.parseInt(dvrInfo.DvrPort));
						p2pInterface.P2P_start();
						mdsiLib.nConnectSite(MDSILib.MDSIModelID.MDSI_MODELID_LEGACY.getType(), "127.0.0.1", Integer.parseInt(dvrInfo.DvrPort),
								dvrInfo.DvrId, dvrInfo.DvrPwd, 0, 0);
					}
					else
					{
						// Other models connect straight to the DVR using their own model type;
						// DvrPort must parse as an int.
						mdsiLib.nConnectSite(mdsiModelTypeID.getType(), dvrInfo.DvrIp, Integer.parseInt(dvrInfo.DvrPort),
								dvrInfo.DvrId, dvrInfo.DvrPwd, 0, 0);
					}

					NLog.d(logTag, "FragNotificationList GetDataAsyncTask > nConnectSite > dvrInfo : %s", dvrInfo);
				}

				// Each wait loop sleeps pollInterval ms per pass and exits only on its flag or on
				// cancellation. The status test after the loop tells the two apart.
				while( status != ListStatus.RegisterSite )
				{
					try
					{
						Thread.sleep(pollInterval);
					}
					catch (InterruptedException pE)
					{
						pE.printStackTrace();
					}
					if( isCancelled() ) break;
				}

				if ( status != ListStatus.RegisterSite ) return resultOK;

				NLog.d(logTag, "FragNotificationList GetDataAsyncTask > nOpenLive 0");

				// Opens live channel 0; the GetSiteInfo or GetChannelInfo message that follows
				// moves status to OpenLive.
				mdsiLib.nOpenLive(0);

				while( status != ListStatus.OpenLive )
				{
					try
					{
						Thread.sleep(pollInterval);
					}
					catch (InterruptedException pE)
					{
						pE.printStackTrace();
					}
					if( isCancelled() ) break;
				}

				if( status != ListStatus.OpenLive ) return resultOK;

				NLog.d(logTag, "FragNotificationList GetDataAsyncTask > nPushQueryEventList  regId = " + regId);

				// The query is sent only after the live session is open, and its answer sets
				// notiListReceived.
				mdsiLib.nPushQueryEventList(regId);

				while( !notiListReceived )
				{
					try
					{
						Thread.sleep(pollInterval);
					}
					catch (InterruptedException pE)
					{
						pE.printStackTrace();
					}
					if( isCancelled() ) break;
				}

				//		세션연결끝
				resultOK = Boolean.TRUE;
			}
			else
			{
				resultOK = Boolean.FALSE;
			}

			if ( isCancelled() ) return Boolean.FALSE;

			return resultOK;
		}

		@Override
		protected void onCancelled()
		{
			NLog.e(logTag, "GetDataAsyncTask onCancelled !!");

			dismissProgressDialog();
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Boolean result)
		{
			dismissProgressDialog();

			if ( mdsiLib == null )
			{
				NLog.e(logTag, "FragNotificationList GetDataAsyncTask onPostExecute libMdsi is null ! ");
			}

			ArrayList<EventListInfo> notiEventList;

			// Each event is turned into one database row, in the same date format PushQueryTask
			// uses, before the list is rebuilt.
			if ( result )
			{
				notiEventList = mdsiLib.getEventList();
				for ( EventListInfo eventListInfo : notiEventList )
				{
					String dateTime = ((int)eventListInfo.date[0] + "-" +
										(int)eventListInfo.date[1] + "-" +
										(int)eventListInfo.date[2] + "\n" +
										(int)eventListInfo.date[3] + ":" +
										(int)eventListInfo.date[4] + ":" +
										(int)eventListInfo.date[5]);

					notiDbManager.addNotiInfo(dvrInfo.DvrIp, dvrInfo.DvrPort, eventListInfo.type, eventListInfo.channelMask, dateTime);
				}
				
				populateListView();
			}

			super.onPostExecute(result);
		}
	}

	private void initViews()
	{
		NLog.d(logTag, "FragNotificationList setInit NotiDBManager.getInstance called!");
		// The database manager must exist before any task finishes, because both onPostExecute
		// methods and populateListView use it.
		notiDbManager = NotiDBManager.getInstance(getActivity());

		selectAllLayout = (LinearLayout)rootView.findViewById(R.id.llselectall);
		selectAllLayout.setOnClickListener(selectAllClickListener);
		// The select-all row starts hidden; setDeleteMode shows it.
		selectAllLayout.setVisibility(View.GONE);

		selectAllCheckBox = (CheckBox)rootView.findViewById(R.id.cbselectall);

		listView = (ListView)rootView.findViewById(R.id.CommonList);
	}

	/**
	 * Creates the library, initialises it for the device's core count and registers its callbacks;
	 * if an instance already exists, it only logs.
	 */
	private void initMdsiLib()
	{
		if (mdsiLib == null)
		{
			NLog.d(logTag, "FragNotificationList setJniInit MDSILib.getNewInstance -> nInitMDSILib");
			mdsiLib = MDSILib.getNewInstance();
			mdsiLib.nInitMDSILib(MDSILib.getNumOfCores());
			MDSILib.setCallbackRegister();
		}
		else
		{
			NLog.e(logTag, "FragNotificationList setJniInit MDSILib is null");
		}
	}

	/**
	 * Rebuilds the rows from this DVR's database entries, naming each one from the library's
	 * channel list.
	 */
	private void populateListView()
	{
		NLog.d(logTag, "--> setListView");

		if (mdsiLib == null)
		{
			NLog.e(logTag, "FragNotificationList setListView libMdsi is null ! ");
		}

		ArrayList<ChannelList> camList = mdsiLib.getChannel();
		notificationList = notiDbManager.getSelectDeviceNotis(dvrInfo.DvrIp, dvrInfo.DvrPort);

		// Rows are shown in the reverse of the order getSelectDeviceNotis returns. Notifications
		// without a row are dropped from notificationList, so its indexes are the rows' positions.
		Collections.reverse(notificationList);

		for (int i=0; i < notificationList.size(); i++)
		{
			NotificationInfo notificationInfo = notificationList.get(i);

			// NotiChannelNum is a zero-based index into camList and NotiEvent is the event mask;
			// both must parse as ints.
			int camNum = Integer.parseInt(notificationInfo.NotiChannelNum);
			int eventType = Integer.parseInt(notificationInfo.NotiEvent);
			String camName = "";

			if (camList.size() != 0)
			{
				// The name is filled only when that channel exists: with 4 channels, camNum 3
				// reads camList.get(3), while camNum 4 gets an empty name.
				if (camList.size() >= camNum + 1)
				{
					camName = camList.get(camNum).name;
				}
			}

			if (eventType != 0)
			{
				int icon = 0;
				boolean isSystem = false;

				// The match is by equality with each mask, not by a bit test, so a value that
				// combines two masks matches none of them.
				for ( MDSILib.NotiEventType notiEventType : MDSILib.NotiEventType.values() )
				{
					if ( eventType == notiEventType.getMask() )
					{
						icon = notiEventType.getIcon();
						break;
					}
				}

				// When no mask matches, icon stays 0 and the row is shown as a system event with
				// the Panic icon, empty channel text and the system label.
				if ( icon == 0 )
				{
					icon = MDSILib.NotiEventType.Panic.getIcon();
					isSystem = true;
				}

				ContentListInfo clinfo = new ContentListInfo();
				clinfo.setItem7(icon);
				if ( isSystem )
				{
					clinfo.setItem1("");
					clinfo.setItem2(getString(R.string.systemtext));
				}
				else
				{
					// The channel label is one-based: camNum 0 shows as "CH", a newline, then "1".
					clinfo.setItem1("CH\n" + (camNum + 1));
					clinfo.setItem2(camName);
				}

				clinfo.setItem3(notificationInfo.NotiDateTime);

				contentList.add(clinfo);
				adapter.notifyDataSetChanged();
			}
			else
			{
				// Rows with event 0 are not shown; i-- makes the next pass read the element that
				// moved into this index, so none is skipped.
				notificationList.remove(i--);
			}
		}
	}

	/**
	 * Toggles every check: if all rows are checked they are all cleared, otherwise all are set,
	 * and the header box follows.
	 */
	View.OnClickListener selectAllClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.llselectall:
				{
					boolean all;
					if ( adapter.isAllCheckedTrue() )
					{
						all = false;
						selectAllCheckBox.setChecked(all);
					}
					else
					{
						all = true;
						selectAllCheckBox.setChecked(all);
					}
					adapter.setAllChecked(all);
					adapter.notifyDataSetChanged();
					break;
				}

				default:
					break;
			}
		}
	};

	/**
	 * Deletes each checked row by its database key, using adapter positions as indexes into
	 * notificationList, then rebuilds from the database and calls deleteCb.
	 */
	public void deleteCheckContent()
	{
		Iterator<Integer> it = adapter.getCheckedList().iterator();
		while ( it.hasNext() )
		{
			int idx = it.next();

			NotificationInfo ni = notificationList.get(idx);
			notiDbManager.deleteNotiInfo(ni.pKey);
		}
		// The rebuild reads the database again, so the deleted rows are gone and the new adapter
		// starts with no checks.
		listView.removeAllViewsInLayout();
		setupAdapter();
		populateListView();
		callback.deleteCb();
	}

	public int getCheckCount()
	{
		return adapter.getCheckedList().size();
	}

	/**
	 * Returns true only when Play services report SUCCESS. A recoverable error shows the Play
	 * services dialog with request code 9000, and any other error exits P2P and finishes the
	 * activity. The local status hides the field of the same name.
	 */
	private boolean checkGooglePlayServices()
	{
		int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
		if (status != ConnectionResult.SUCCESS)
		{
			if (GooglePlayServicesUtil.isUserRecoverableError(status))
			{
				// ask user to update google play services.
				GooglePlayServicesUtil.getErrorDialog(status, getActivity(), googlePlayErrorRequestCode).show();
			}
			else
			{
				// your device doesn't support google play services.
				System.out.println("this device is not supported");
				if (p2pInterface != null)
				{
					p2pInterface.P2P_exit();
					p2pInterface = null;
				}							

				getActivity().finish();
			}
			return false;
		}
		return true;
	}
	
	/**
	 * Does nothing when no dialog is open; setting the field to null turns a second call into a
	 * no-op, since several paths may each call it.
	 */
	private void dismissProgressDialog()
	{
		if (progressDialog != null)
		{
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	/**
	 * The token does not come from this call; it arrives later through the registrationComplete
	 * broadcast.
	 */
	private void startRegistrationService()
	{
		if (checkGooglePlayServices())
		{
			Intent intent = new Intent(getActivity(), RegistrationIntentService.class);
			getActivity().startService(intent);
		}
	}

	private void registerBroadcastReceiver()
	{
		// Only registrationComplete changes state: its token extra becomes regId, which ends the
		// token wait in GetDataAsyncTask.
		registrationReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				String action = intent.getAction();
				if (action.equals("registrationReady"))
				{
					System.out.println("(FragNotificationList)FCM registerBroadcastReceiver ready calling...");
				}
				else if (action.equals("registrationGenerating"))
				{
					System.out.println("(FragNotificationList)FCM registerBroadcastReceiver generating calling...");
				}
				else if (action.equals("registrationComplete"))
				{
					System.out.println("(FragNotificationList)FCM registerBroadcastReceiver complete calling...");
					System.out.println("(FragNotificationSetup)FCM token = " + intent.getStringExtra("token"));

					regId = intent.getStringExtra("token");
				}
			}
		};
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view,	int position, long id)
		{
			// Outside delete mode a row click does nothing.
			if ( deleteMode )
			{
				adapter.setChecked(position);
				// 선택된 항목이 모두 체크되었는지 확인
				selectAllCheckBox.setChecked(adapter.isAllCheckedTrue());
				adapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * Public refresh entry; it reuses the open session through PushQueryTask instead of
	 * reconnecting.
	 */
	public void refreshNotiList()
	{
		refreshListView();
	}

	public void setCallback(NotiListCallback cb)
	{
		callback = cb;
	}

	/**
	 * Needs initViews and setupAdapter to have run, since it uses selectAllLayout and adapter;
	 * switching either way clears every check.
	 */
	public void setDeleteMode(boolean isOn)
	{
		deleteMode = isOn;

		if (deleteMode)
		{
			selectAllLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			selectAllLayout.setVisibility(View.GONE);
		}

		adapter.setVisibleCheckBox(deleteMode);
		adapter.setAllChecked(false);
		adapter.notifyDataSetChanged();
	}
}
