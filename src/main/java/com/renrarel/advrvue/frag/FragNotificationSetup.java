/*
 * Shows and edits which DVR events send push notifications, in one of two modes chosen in onCreate
 * from the DVR type. In full mode, onResume starts DataLoadTask, which connects through MDSILib
 * (for the P2P model, through a local relay) and polls the shared state field.
 * mMDSIResponseHandler moves that state forward as replies arrive, and a GetPushStatus reply sets
 * eventMask, which drives the checkboxes; each click flips one bit and sends the new mask in a
 * SetNotiTask. In pushOnly mode no MDSI connection is made: one checkbox toggles dvrInfo.setNoti,
 * and a background thread sends the push token and the MAC addresses of every enabled DVR of that
 * type to an alarm server as length-prefixed JSON. The static regId token is filled by a local
 * broadcast receiver, and both modes save the DvrInfo row to the database on every change.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.renrarel.RegistrationIntentService;
import com.renrarel.advrvue.MDSILib;
import com.renrarel.advrvue.MDSILib.MDSIModelID;
import com.renrarel.advrvue.MDSILib.NotiEventType;
import com.renrarel.advrvue.R;
import com.renrarel.common.AsyncTaskCancelTimerTask;
import com.renrarel.common.DBManager;
import com.renrarel.common.DialogUtils;
import com.renrarel.common.DvrInfo;
import com.renrarel.common.NLog;
import com.renrarel.common.P2P_interface;
import com.renrarel.common.Utils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fields here are shared between the UI thread, the MDSI response handler and background threads;
 * the ones that worker loops poll are volatile so those loops see updates made on the main thread.
 */
public class FragNotificationSetup extends Fragment {
    private static final String TAG = "FragNotificationSetup";

    private MDSILib mdsiLib = null;
    private View rootView = null;
    private ProgressDialog progressDialog = null;
    private DvrInfo dvrInfo = null;

    /**
     * Static, so a token obtained by one instance is reused by later ones; an empty string means
     * no token yet. It is written by the receiver and read by polling loops and socket threads.
     */
    public static volatile String regId = "";
    /**
     * Takes the values 1, 2 and 3: checkGcmDevice sets 2, updateRegistrationState sets 1 or 3, and
     * timeouts set 1. DataLoadTask waits only while it is 2.
     */
    volatile int registrationState = 1;
    private BroadcastReceiver registrationReceiver;

    private static final int PLAY_SERVICES_REQUEST_CODE = 9000;

    /**
     * Bit set built from NotiEventType masks; it comes from a GetPushStatus reply's arg1 and is
     * changed by checkbox clicks.
     */
    private int eventMask = 0;
    /**
     * Only the response handler moves this forward (None, then RegisterSite, then OpenLive); the
     * cancel button resets it to None and onPause walks it back.
     */
    private volatile ConnectionState state = ConnectionState.None;
    private P2P_interface p2pInterface = null;
    /**
     * Incremented for every handler message of any type; the watchdog in onCreate requires at
     * least two.
     */
    private int responseCount = 0;
    private Timer mTimer = null;

    /**
     * True when DvrType equals the R.string.woohyun text, ignoring case; it hides the motion,
     * video-loss and sensor rows, skips the MDSI connection and makes the system checkbox toggle
     * setNoti between "0" and "1".
     */
    boolean pushOnly = false;

    /**
     * Reads the DvrInfo stored under the "DvrInfo" argument key, picks the mode and creates the
     * MDSI instance, so mdsiLib exists before onResume attaches the response handler to it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            dvrInfo = (DvrInfo) args.getSerializable("DvrInfo");
            NLog.d(TAG, "-->  onCreate > getArguments > dvrInfo : %s", dvrInfo);

            // compareToIgnoreCase returns 0 only for strings that are equal apart from case.
            if (dvrInfo.DvrType.compareToIgnoreCase(getString(R.string.woohyun)) == 0) {
                pushOnly = true;
                NLog.d(TAG, "  -->  isOnePushReceiveOnly : %d", 1);
            }
        } else {
            NLog.e(TAG, "FragNotificationSetup > onCreate > getArguments is null !");
        }

        initMdsiLib();

        if (pushOnly == false) {
            responseCount = 0;
            mTimer = new Timer();
            // This one-shot watchdog fires 30 s after creation. If fewer than two MDSI responses
            // arrived by then and the screen is still open, it shows the failure dialog, whose OK
            // exits P2P and finishes the activity. getActivity() is null once the fragment is
            // detached.
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (responseCount < 2 && getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgressDialog();

                                DialogInterface.OnClickListener okClick = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (p2pInterface != null) {
                                            p2pInterface.P2P_exit();
                                            p2pInterface = null;
                                        }
                                        getActivity().finish();
                                    }
                                };
                                DialogUtils.DialogOK(getActivity(), R.string.progress_connectopenfail, okClick);
                            }
                        });
                    }
                }
            }, 1000 * 30);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.pushsetup, container, false);
        return rootView;
    }

    /**
     * onActivityCreated runs before onResume, so the receiver exists by the time onResume
     * registers it, and rootView from onCreateView is ready for setupViews.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        createRegistrationReceiver();

        setupViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // mTimer is null in pushOnly mode; cancelling stops a pending watchdog from showing its
        // dialog after the fragment is gone.
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Undoes the three registrations made in onResume; one unregister call removes the
        // receiver from every filter.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(registrationReceiver);

        if (mdsiLib != null) {
            mdsiLib.setReadyFragment(false);
        }

        if(mdsiLib == null) {
            NLog.e(TAG, "FragNotificationSetup onDestroy libMdsi is null!!");
            return;
        }

        NLog.d(TAG, "FragNotificationSetup onDestroy");

        // The three checks below run in sequence, and each sees the state the one before it left.
        // From OpenLive, for example, the code closes live, then steps to RegisterSite, then to
        // None, then disconnects and deletes the instance, so every starting state ends in a
        // disconnect.
        mdsiLib.clearAlarmList();

        if(state == ConnectionState.OpenLive) {
            mdsiLib.nCloseLive();
            state = ConnectionState.RegisterSite;
        }

        if(state == ConnectionState.RegisterSite) {
            state = ConnectionState.None;
        }

        if(state == ConnectionState.None) {
            mdsiLib.nDisconnectSite();
            MDSILib.live_deleteInstance();
            // With mdsiLib null, a second onPause returns early at the null check above.
            mdsiLib = null;
        }

        if(p2pInterface != null) {
            p2pInterface.P2P_exit();
            p2pInterface = null;
        }

        // Reached only when mdsiLib was non-null; pausing this screen in that case also closes the
        // host activity.
        getActivity().finish();
    }

    /**
     * Only the registrationComplete action carries data: its "token" extra replaces the static
     * regId. The other two actions are only logged.
     */
    private void createRegistrationReceiver() {
        registrationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action.equals("registrationReady")) {
                    NLog.d(TAG, "  --> (FragNotificationSetup)FCM registerBroadcastReceiver ready calling...");
                } else if (action.equals("registrationGenerating")) {
                    NLog.d(TAG, "  --> (FragNotificationSetup)FCM registerBroadcastReceiver generating calling...");
                } else if (action.equals("registrationComplete")) {
                    NLog.d(TAG, "  --> (FragNotificationSetup)FCM registerBroadcastReceiver complete calling...");
                    regId = intent.getStringExtra("token");
                    NLog.d(TAG, "       --> regId = " + regId);
                }
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();

        // The same receiver is registered once for each action, because each IntentFilter here
        // names a single action.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(registrationReceiver,
                new IntentFilter("registrationReady"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(registrationReceiver,
                new IntentFilter("registrationGenerating"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(registrationReceiver,
                new IntentFilter("registrationComplete"));
        NLog.e(TAG, "--> onResume : %s", regId);

        // A token is requested only while none is known; since regId is static, later instances
        // skip this step.
        if (regId.equals("")) {
            startRegistrationService();
        }

        if (mdsiLib != null) {
            // The handler is attached before DataLoadTask starts, so early replies such as
            // SiteConnected reach mMDSIResponseHandler.
            mdsiLib.setResponseHandler(mMDSIResponseHandler);
            mdsiLib.setReadyFragment(true);
        }

        // The connection task runs on every resume in full mode; pushOnly screens never connect.
        if (pushOnly == false) {
            startConnectTask();
        }
    }

    /**
     * Sets registrationState to 2, the value that DataLoadTask's token wait loop polls on.
     */
    private void checkGcmDevice() {
        try {
            NLog.d(TAG, "FragNotificationSetup startGCM GCMRegistrar.checkDevice");
        } catch (Exception e) {
            NLog.e(TAG, "This device can't use GCM");
        }

        regId.isEmpty();

        registrationState = 2;
    }

    /**
     * Either result ends DataLoadTask's wait, because that loop runs only while the state is 2: 1
     * means no token, 3 means a token is present.
     */
    private void updateRegistrationState() {
        if (regId.isEmpty()) {
            registrationState = 1;
        } else {
            registrationState = 3;
        }
    }

    /**
     * Returns true only when Play services reports SUCCESS. A recoverable error shows the
     * platform's fix dialog with request code 9000; an unrecoverable one exits P2P and finishes
     * the activity. In both of those cases the method returns false and no registration service is
     * started.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, getActivity(),
                        PLAY_SERVICES_REQUEST_CODE).show();
            } else {

                NLog.d(TAG, "  --> this device is not supported");

                if (p2pInterface != null) {
                    p2pInterface.P2P_exit();
                    p2pInterface = null;
                }

                getActivity().finish();
            }
            return false;
        }
        return true;
    }

    private void startRegistrationService() {
        if (checkPlayServices()) {
            Intent intent = new Intent(getActivity(), RegistrationIntentService.class);
            getActivity().startService(intent);
        }
    }

    /**
     * Sets the field to null after dismissing, so the watchdog, the tasks, the handler and the
     * cancel button can each call this safely, even twice.
     */
    private void dismissProgressDialog() {
        if(progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private void startConnectTask() {
        NLog.d(TAG, "FragNotificationSetup> resetConnect > GetDataAsyncTask");
        DataLoadTask dataLoadTask = new DataLoadTask();
        new AsyncTaskCancelTimerTask(dataLoadTask, 1000 * 15, 1000, true).start();
        // Running on the thread pool keeps this task's long polling loops from blocking AsyncTasks
        // queued on the default serial executor.
        dataLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * These are assigned in setupViews; updateNotificationSettings reads them, so it must not run
     * before setupViews.
     */
    CheckBox sensorCheckBox;
    CheckBox motionCheckBox;
    CheckBox videoLossCheckBox;
    CheckBox systemCheckBox;

    private void setupViews() {
        RelativeLayout push_sensor = (RelativeLayout)rootView.findViewById(R.id.push_sensor);
        // The system row is never hidden; only the sensor, motion and video-loss rows depend on
        // the mode.
        push_sensor.setVisibility(pushOnly == false ? View.VISIBLE : View.GONE);

        RelativeLayout push_motion = (RelativeLayout)rootView.findViewById(R.id.push_motion);
        push_motion.setVisibility(pushOnly == false ? View.VISIBLE : View.GONE);

        RelativeLayout push_videoloss = (RelativeLayout)rootView.findViewById(R.id.push_videoloss);
        push_videoloss.setVisibility(pushOnly == false ? View.VISIBLE : View.GONE);

        sensorCheckBox = (CheckBox)rootView.findViewById(R.id.cboxnotisensor);
        sensorCheckBox.setOnClickListener(mOnClickListener);

        motionCheckBox = (CheckBox)rootView.findViewById(R.id.cboxnotimotion);
        motionCheckBox.setOnClickListener(mOnClickListener);
        motionCheckBox.setVisibility(pushOnly == false ? View.VISIBLE : View.GONE);

        videoLossCheckBox = (CheckBox)rootView.findViewById(R.id.cboxnotivideoloss);
        videoLossCheckBox.setOnClickListener(mOnClickListener);
        videoLossCheckBox.setVisibility(pushOnly == false ? View.VISIBLE : View.GONE);

        systemCheckBox = (CheckBox)rootView.findViewById(R.id.cboxnotisystem);
        systemCheckBox.setOnClickListener(mOnClickListener);

        if(pushOnly) {
            NLog.d(TAG, "--> mDVRInfo.setNoti : %s", dvrInfo.setNoti);
            // In pushOnly mode the initial check state comes from the stored setNoti value, and
            // only "1" counts as on.
            systemCheckBox.setChecked(dvrInfo.setNoti.compareTo("1") == 0 ? true : false);
        }
    }

    /**
     * Creates the MDSI instance only when none exists: it initializes the instance with the CPU
     * core count and registers the callbacks. If an instance already exists, it only logs.
     */
    private void initMdsiLib() {
        if (mdsiLib == null) {
            NLog.d(TAG, "FragNotificationSetup> setJniInit > MDSILib.getNewInstance");
            mdsiLib = MDSILib.getNewInstance();
            mdsiLib.nInitMDSILib(MDSILib.getNumOfCores());
            MDSILib.setCallbackRegister();
        } else {
            NLog.e(TAG, "FragNotificationSetup> setJniInit > MDSILib is null");
        }
    }

    /**
     * Runs the connection in stages, each waiting on state: connect the site, open live, wait for
     * a token, then query the push status. A cancel during any wait ends the task early with
     * false.
     */
    private class DataLoadTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            Boolean isSuccess = false;

            NLog.d(TAG, "FragNotificationSetup GetDataAsyncTask getMDSIDvrModel : %s", dvrInfo.DvrType);
            // A null model skips the connect call, but the code still enters the wait below, which
            // then ends only by cancellation.
            MDSIModelID mdsiModelID = Utils.getMDSIDvrModel(getActivity(), dvrInfo.DvrType);

            if (mdsiModelID != null) {
                if (mdsiModelID == MDSIModelID.MDSI_MODELID_P2P) {
                    if(p2pInterface == null) {
                        p2pInterface = new P2P_interface();
                    }

                    // P2P sessions are reached through the local relay
                    String relayHost = "127.0.0.1";
                    p2pInterface.start_function(relayHost, dvrInfo.DvrIp,
                            Integer.parseInt(dvrInfo.DvrPort));
                    p2pInterface.P2P_start();

                    if (mdsiLib != null) {
                        // P2P connects with the Legacy type to the relay host instead of DvrIp, keeping
                        // DvrPort.
                        mdsiLib.nConnectSite(MDSIModelID.MDSI_MODELID_LEGACY.getType(), relayHost,
                                Integer.parseInt(dvrInfo.DvrPort), dvrInfo.DvrId, dvrInfo.DvrPwd, 0, 0);

                    } else {
                        return false;
                    }
                } else {
                    mdsiLib.nConnectSite(mdsiModelID.getType(), dvrInfo.DvrIp,
                            Integer.parseInt(dvrInfo.DvrPort), dvrInfo.DvrId, dvrInfo.DvrPwd, 0, 0);
                }
            }

            // Polls every 20 ms until the handler sets RegisterSite on SiteConnected. cancel(true)
            // may interrupt the sleep, which is only logged; the isCancelled check is what ends
            // the loop.
            while (state != ConnectionState.RegisterSite) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if (isCancelled()) {
                    break;
                }
            }

            // The state is still not RegisterSite only after a cancellation, and in that case the
            // task returns false.
            if (state == ConnectionState.RegisterSite) {
                // After this request, the handler sets OpenLive on either GetSiteInfo or
                // GetChannelInfo, which ends the next wait.
                mdsiLib.nOpenLive(0);

                while (state != ConnectionState.OpenLive) {
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    if (isCancelled()) {
                        break;
                    }
                }
            } else {
                return isSuccess;
            }

            // Token wait: checkGcmDevice sets the state to 2, and regIdCheckHandler rechecks regId
            // on the main thread. This loop sleeps 1 s per pass; i counts from 0 to 10 over ten
            // passes, and the eleventh pass forces the state to 1, so the wait lasts about 11 s at
            // most unless the handler sets 1 or 3 first.
            if (regId == null || regId.equals("")) {
                registrationState = 1;
                checkGcmDevice();

                regIdCheckHandler.sendEmptyMessage(0);

                int i = 0;
                while (registrationState == 2) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    if (i < 10) {
                        i++;
                    } else {
                        registrationState = 1;
                    }
                }
            }

            // The query is sent only when live is open and a token exists; its answer comes back
            // as a GetPushStatus message.
            if (state == ConnectionState.OpenLive && regId.equals("") == false) {
                mdsiLib.nPushQueryStatus(regId);
                if (isCancelled()) {
                    return isSuccess;
                }
                // Success here means the query was sent, not that it was answered; the checkboxes
                // change only when the reply arrives.
                isSuccess = true;
            }

            return isSuccess;
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            // On success GetPushStatus closes the progress dialog.
            if (!isSuccess) {
                dismissProgressDialog();
            }
            super.onPostExecute(isSuccess);
        }

        @Override
        protected void onCancelled() {
            NLog.e(TAG, "GetDataAsyncTask onCancelled !!");
            // onCancelled runs in place of onPostExecute after cancel, so the dialog has to be
            // closed here as well.
            dismissProgressDialog();

            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setTitle(getString(R.string.connecting));
            progressDialog.setMessage(getString(R.string.progress_dataloadingwait));
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(true);
            progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dismissProgressDialog();
                    DataLoadTask.this.cancel(true);

                    // Setting None makes onPause skip nCloseLive and go straight to disconnecting
                    // the site.
                    state = ConnectionState.None;
                    if (p2pInterface != null) {
                        p2pInterface.P2P_exit();
                        p2pInterface = null;
                    }
                    getActivity().finish();
                }
            });
            progressDialog.show();
            super.onPreExecute();
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the fragment, so these
     * callbacks run where views can be touched. msg.what is compared with Handler_Type indexes.
     */
    private Handler mMDSIResponseHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            NLog.d(TAG, "FragNotificationSetup mMDSIResponseHandler Handler_Type = %d", msg.what);
            // Error and disconnect messages count too, so two messages of any kind satisfy the
            // watchdog.
            responseCount++;

            if (msg.what == MDSILib.Handler_Type.SiteConnected.getIndex()) {
                state = ConnectionState.RegisterSite;
                NLog.d(TAG, "FragNotificationSetup mMDSIResponseHandler pStatus = RegisterSite");

            } else if (msg.what == MDSILib.Handler_Type.GetSiteInfo.getIndex()) {
                state = ConnectionState.OpenLive;
                NLog.d(TAG, "FragNotificationSetup mMDSIResponseHandler pStatus = OpenLive");

            } else if (msg.what == MDSILib.Handler_Type.GetChannelInfo.getIndex()) {
                state = ConnectionState.OpenLive;
                NLog.d(TAG, "FragNotificationSetup mMDSIResponseHandler pStatus = OpenLive");

            } else if (msg.what == MDSILib.Handler_Type.GetPushStatus.getIndex()) {
                dismissProgressDialog();

                // This local regId hides the static field. A null or empty token in the reply
                // means the device is not registered, so the mask is 0; otherwise arg1 holds the
                // mask.
                String regId = (String) msg.obj;
                if (regId == null || regId.equals("")) {
                    eventMask = 0;
                } else {
                    eventMask = msg.arg1;
                }

                updateNotificationSettings();

            } else if (msg.what == MDSILib.Handler_Type.OpenLiveSessionError.getIndex()) {
                dismissProgressDialog();

                DialogInterface.OnClickListener okClick = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (p2pInterface != null) {
                            p2pInterface.P2P_exit();
                            p2pInterface = null;
                        }
                        getActivity().finish();
                    }
                };
                DialogUtils.DialogOK(getActivity(), R.string.progress_disconnectedfinish, okClick);

            } else if (msg.what == MDSILib.Handler_Type.LiveDisconnected.getIndex()) {
                // A disconnect ends the screen only after live has opened; one that arrives
                // earlier is ignored here.
                if (state == ConnectionState.OpenLive) {
                    dismissProgressDialog();

                    DialogInterface.OnClickListener okClick = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (p2pInterface != null) {
                                p2pInterface.P2P_exit();
                                p2pInterface = null;
                            }
                            getActivity().finish();
                        }
                    };
                    DialogUtils.DialogOK(getActivity(), R.string.progress_disconnectedfinish, okClick);
                }
            }
        }
    };

    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        // Holds the last mask computed. Each non-pushOnly click recomputes it from eventMask
        // before it is stored or sent, so its starting value appears only in the first log line.
        int mask = eventMask;

        public void onClick(View v) {

            if (pushOnly) {
                // Toggles the stored flag: "1" becomes "0", and any other value becomes "1".
                dvrInfo.setNoti = (dvrInfo.setNoti.equals("1") == true) ? "0" : "1";

                updateNotificationSettings();

            } else {
                NLog.d(TAG, "--> mOnClickListener setMask = %d", mask);
                switch (v.getId()) {
                    case R.id.cboxnotisensor:
                        // XOR flips only this event's bits: if the Sensor bit was set it is
                        // cleared, and if it was clear it is set, while other events keep their
                        // bits.
                        mask = (eventMask ^ NotiEventType.Sensor.getMask());
                        break;

                    case R.id.cboxnotimotion:
                        mask = (eventMask ^ NotiEventType.Motion.getMask());
                        break;

                    case R.id.cboxnotivideoloss:
                        mask = (eventMask ^ NotiEventType.VideoLoss.getMask());
                        break;

                    case R.id.cboxnotisystem:
                        mask = (eventMask ^ NotiEventType.Panic.getMask());
                        // After the XOR, two cases are adjusted: when Panic bits are set in both
                        // the old and the new value, only the bits in 0x07 are kept; when the old
                        // value had no Panic bits and the new one lacks the full Panic mask, all
                        // Panic bits are set.
                        if (((eventMask & NotiEventType.Panic.getMask()) != 0x00) && ((mask & NotiEventType.Panic.getMask()) != 0x00)) {
                            mask = mask & 0x07;

                        } else if (((eventMask & NotiEventType.Panic.getMask()) == 0x00) && ((mask & NotiEventType.Panic.getMask()) != NotiEventType.Panic.getMask())) {
                            mask = mask | NotiEventType.Panic.getMask();
                        }
                        break;
                }

                NLog.d(TAG, "--> setMask : " + mask);

                // The new mask is stored and shown before the send, so the checkboxes reflect it
                // whatever the device answers.
                eventMask = mask;

                updateNotificationSettings();

                NLog.d(TAG, "FragNotificationSetup SetNotiAsyncTask called.... setMask = %d", mask);
                // Each click starts its own task, which carries a copy of the mask as it was at
                // that moment.
                new SetNotiTask(mask).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    };

    /**
     * Each checkbox mirrors its bit, and in full mode setNoti becomes the mask in decimal (for
     * example, mask 5 is stored as "5"). In both modes the whole DvrInfo row is then saved under
     * pKey.
     */
    private void updateNotificationSettings() {
        if(pushOnly == false) {
            if ((eventMask & NotiEventType.Sensor.getMask()) != 0x00) {
                sensorCheckBox.setChecked(true);
            } else {
                sensorCheckBox.setChecked(false);
            }

            if ((eventMask & NotiEventType.Motion.getMask()) != 0x00) {
                motionCheckBox.setChecked(true);
            } else {
                motionCheckBox.setChecked(false);
            }

            if ((eventMask & NotiEventType.VideoLoss.getMask()) != 0x00) {
                videoLossCheckBox.setChecked(true);
            } else {
                videoLossCheckBox.setChecked(false);
            }

            if ((eventMask & NotiEventType.Panic.getMask()) != 0x00) {
                systemCheckBox.setChecked(true);
            } else {
                systemCheckBox.setChecked(false);
            }

            dvrInfo.setNoti = String.valueOf(eventMask);
        } else {
            NLog.d(TAG, "--> eventSystem [%s] : %s", dvrInfo.DvrName, dvrInfo.setNoti);

            systemCheckBox.setChecked(dvrInfo.setNoti.equals("1"));
        }

        // db save need !!
        DBManager.getInstance(getActivity()).updateDvrInfo(
                dvrInfo.pKey, dvrInfo.DvrType, dvrInfo.DvrName,
                dvrInfo.DvrIp, dvrInfo.DvrPort, dvrInfo.DvrId,
                dvrInfo.DvrPwd, dvrInfo.AutoLogin, dvrInfo.SetChannel,
                dvrInfo.isAddModify, dvrInfo.p2pContents, dvrInfo.setNoti, dvrInfo.DvrPortEx);

        if(pushOnly) {
            // Socket I/O is not allowed on the main thread, so the upload runs on a new thread.
            // Woohyun_SendPushAlarmInfo is synchronized, so quick repeated clicks send one at a
            // time.
            Thread thread = new Thread() {
                public void run() {
                    if(Woohyun_SendPushAlarmInfo()) {
                        NLog.d(TAG, "  --> Woohyun_SendPushAlarmInfo : Success");
                    }
                }
            };
            thread.start();
        }
    }

    /**
     * Shows a non-cancelable progress dialog while one nPushSetDevice call runs in the background.
     * Its eventMask field hides the fragment's field and holds the mask passed to the constructor.
     */
    private class SetNotiTask extends AsyncTask<Void, Void, Boolean> {
        ProgressDialog progressDialog;
        int eventMask = 0;

        public SetNotiTask(int mask) {
            eventMask = mask;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            NLog.d(TAG, "FragNotificationSetup SetNotiAsyncTask -> nPushSetDevice");

            // The last argument joins address and port with a colon; for example, DvrIp "host"
            // with DvrPort "9000" gives "host:9000".
            mdsiLib.nPushSetDevice(regId, eventMask, dvrInfo.DvrIp + ":" + dvrInfo.DvrPort);

            NLog.d(TAG, "---> regId = " + regId + " EventMask = " + eventMask);

            return false;
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {

            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }

            super.onPostExecute(isSuccess);
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(getActivity(), getString(R.string.waiting), getString(R.string.loading_wait), false, false);
            progressDialog.setCancelable(false);

            progressDialog.show();
            super.onPreExecute();
        }
    }

    // Writes len as a 4-byte big-endian header
    void writeLengthHeader(long len, byte[] buf) {
        // Example: len 300 (0x12C) gives bytes 00 00 01 2C. Bits above 32 are dropped, and buf
        // must hold at least 4 bytes.
        buf[0] = (byte) ((len >> 24) & 0xFF);
        buf[1] = (byte) ((len >> 16) & 0xFF);
        buf[2] = (byte) ((len >>  8) & 0xFF);
        buf[3] = (byte) ((len >>  0) & 0xFF);
    }

    /**
     * Counts the entries that Woohyun_GetMacAddressAll adds to its JSON array; it is reset at the
     * start of each call and sent as DVRCount.
     */
    int macCount = 0;
    /**
     * Runs on the main thread, and i keeps its value between messages. While regId is empty it
     * reposts itself every 2 s, so i goes from 1 to 10 over ten checks; the eleventh message gives
     * up with state 1. If a token is found it resets i and calls updateRegistrationState.
     */
    Handler regIdCheckHandler = new Handler() {
        int i = 1;

        public void handleMessage(Message msg) {
            NLog.d(TAG, "i : " + i + " regId : " + regId);

            if (i <= 10) {
                if (regId.isEmpty()) {
                    i++;
                    regIdCheckHandler.sendEmptyMessageDelayed(0, 2000);
                } else {
                    i = 1;
                    updateRegistrationState();
                }
            } else {
                i = 1;
                registrationState = 1;
            }
        }
    };

    private ArrayList<DvrInfo> dvrList = null;
    /**
     * Reads every saved DVR and queries the MAC of each one that matches the type and has setNoti
     * "1". Queries run one after another, and each can block for up to about 6 s. Any exception
     * for one DVR, such as a port that does not parse, is logged and that DVR is skipped.
     */
    public JSONArray Woohyun_GetMacAddressAll() {
        NLog.e(TAG, "  ---> Woohyun_GetMacAddressAll");

        dvrList = DBManager.getInstance(getActivity()).getAllDvrs();

        JSONObject json;
        JSONArray jArr = new JSONArray();
        macCount = 0;

        for (DvrInfo dvrinfo : dvrList) {
            try {
                if (dvrinfo.DvrType.compareToIgnoreCase(getString(R.string.woohyun)) == 0) {
                    if(dvrinfo.setNoti.equals("1")) {
                        String macAddress = Woohyun_GetMacAddress(dvrinfo.DvrIp, Integer.parseInt(dvrinfo.DvrPort));

                        NLog.d(TAG, "  ---> Mac Address get : %s / %d", macAddress, macCount);

                        // An empty string from the MAC query means the query failed, so that DVR
                        // is left out of the array and the count.
                        if (macAddress.length() > 0) {
                            json = new JSONObject();
                            json.put("DVRMacAddress", macAddress);
                            json.put("DVRName", dvrinfo.DvrName);

                            jArr.put(json);

                            NLog.d(TAG, "  ---> Mac Address added : %s / %d", macAddress, macCount);

                            if (macAddress.length() > 0) {
                                macCount++;
                            }
                        }
                    }
                }
            } catch(Exception e) {
                NLog.e(TAG, "  ---> Woohyun_GetMacAddressAll Exception [%s] : %s", dvrinfo.DvrName, e.toString());
            }
        }

        return jArr;
    }

    /**
     * This connects with a 3 s timeout, sends the four ASCII bytes "MACA" and reads once, for at
     * most 3 s. Only a 6-byte reply is accepted, and %02X prints a Byte as unsigned, so 0xAB
     * becomes "AB". Any failure returns "".
     */
    public String Woohyun_GetMacAddress(String DvrIp, int DvrPort) {
        String id = "";
        Log.d(TAG, "--> Woohyun_GetMacAddress : " + DvrIp + " / " + DvrPort);

        try {
            InetSocketAddress inetSocAddr = new InetSocketAddress(DvrIp, DvrPort);
            Socket socket = new Socket();

            socket.connect(inetSocAddr, 3000);
            socket.setSoTimeout(3000);

            if(socket.isConnected() == true) {
                String Data = "MACA";

                socket.getOutputStream().write(Data.getBytes(), 0, Data.length());

                byte[] Dvr_Data = new byte[6];
                // There is a single read call, so a reply that arrives in pieces shorter than six
                // bytes is treated as a length error.
                int length = socket.getInputStream().read(Dvr_Data, 0, Dvr_Data.length);
                if (length == 6) {
                    id = String.format("%02X:%02X:%02X:%02X:%02X:%02X", Dvr_Data[0], Dvr_Data[1], Dvr_Data[2], Dvr_Data[3], Dvr_Data[4], Dvr_Data[5]);

                    Log.d(TAG, "  --> Set Mac Address : " + id);
                } else {
                    Log.d(TAG, "  --> Recv Len Error : " + length);
                }

                socket.close();
            } else {
                Log.d(TAG, "  --> Connect Fail");
            }
        } catch(Exception e) {
            Log.d(TAG, "  --> Woohyun_GetMacAddress Error " + e.toString());
        }

        return id;
    }

    /**
     * Without a token it returns false at once. Otherwise it builds the JSON message, sends a
     * 4-byte big-endian byte length followed by the UTF-8 body, and returns true only if some
     * reply bytes are read.
     */
    public synchronized boolean Woohyun_SendPushAlarmInfo() {
        NLog.d(TAG, "-----> Woohyun_SendPushAlarmInfo : " + regId);

        if("".equals(regId)) {
            return false;
        }

        boolean Result = false;
        JSONObject json;

        try {
            JSONArray jArr = Woohyun_GetMacAddressAll();

            json = new JSONObject();

            Thread.sleep(1000);

            Log.d("PUSH SAVE START", "----------------------> PUSH SAVE START");

            // A new random UUID is made on every call, so the MacAddress field differs on each
            // send.
            String Id = UUID.randomUUID().toString();
            Log.d(TAG, "--> Device ID : " + Id);

            json.put("Opcode", 65536);
            json.put("DeviceType", 3);

            // Only the exact default locale string "ko_KR" selects 1; any other locale, including
            // plain "ko", selects 2.
            if(Locale.getDefault().toString().compareTo("ko_KR") == 0) {
                json.put("Localization", 1);
            } else {
                json.put("Localization", 2);
            }

            json.put("TokenSize", regId.length());
            json.put("Token", regId);
            json.put("MacAddress", Id);
            json.put("DVRCount", macCount);
            json.put("DVRInfoList", jArr);

            String JStr = json.toString();
            Log.d(TAG, "--------> " + JStr);

            InetSocketAddress inetSocAddr = new InetSocketAddress("alarm-server.example", 6602);
            Socket socket = new Socket();

            socket.connect(inetSocAddr, 3000);

            if (socket.isConnected() == true) {
                // The length header counts UTF-8 bytes, not characters: for example, "가a" has 2
                // characters but 4 bytes.
                int len = JStr.getBytes("utf-8").length;
                Log.d(TAG, "--> Send json : " + len);

                byte[] bytes = new byte[4];
                writeLengthHeader(len, bytes);
                socket.getOutputStream().write(bytes);
                socket.getOutputStream().write(JStr.getBytes("utf-8"));

                byte[] Dvr_Data = new byte[100];
                int waits = 0;

                // Waits up to 10 times for a reply, then reads it once
                while (true) {
                    int length = 0;
                    if (waits < 10) {
                        if (socket.getInputStream().available() <= 0) {
                            Log.d("tt", "waiting..." + socket.isConnected());

                            try {
                                Thread.sleep(200, 0);
                            } catch (Exception e) {
                                // ignored
                            }

                            waits++;
                            continue;
                        }

                        Log.d("tt", "recv");
                        length = socket.getInputStream().read(Dvr_Data);
                    }

                    Log.d("tt", "--> recv : " + length + " - " + String.format("%02X %02X %02X %02X %02X %02X", Dvr_Data[0], Dvr_Data[1], Dvr_Data[2], Dvr_Data[3], Dvr_Data[4], Dvr_Data[5]));
                    if (length > 0) {
                        // Skips the first four bytes of the reply, the same size as the request's
                        // length header, and decodes the rest with the platform's default charset
                        // for the log.
                        byte[] Rsp_Data = new byte[length - 4];
                        System.arraycopy(Dvr_Data, 4, Rsp_Data, 0, Rsp_Data.length);

                        String result = new String(Rsp_Data);
                        Log.d("tt", "--> Result : " + result);

                        Result = true;
                    }
                    break;
                }
            } else {
                Log.d("tt", "--> Connect Fail : " + json.toString());
            }

            // Shuts down both directions before closing; any IOException here falls to the catch
            // below, so the method returns whatever Result already holds.
            socket.shutdownInput();
            socket.shutdownOutput();

            socket.close();

        } catch (IOException ioe) {
            Log.d("tt", "--> IOException : " + ioe.getMessage());
        } catch (Exception e) {
            Log.d("tt", "--> Exception : " + e.toString());
        }

        return Result;
    }

    /**
     * The values are listed in the order the handler moves through them; DataLoadTask and onPause
     * compare state against them.
     */
    private enum ConnectionState {
        None,
        RegisterSite,
        OpenLive
    }
}
