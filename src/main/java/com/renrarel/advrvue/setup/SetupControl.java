/*
 * An Android activity that connects to a remote recorder's setup screen, rebuilds that screen from
 * image tiles and sends the user's taps back to it. onCreate reads the DvrInfo extra, creates and
 * initializes the library instance, wires up the image view and schedules a 30-second check.
 * onResume registers the response handler and starts RegisterSiteTask on a pool thread. That task
 * connects either directly or through a P2P relay on loopback. Library responses come back through
 * ResponseHandler: a connect opens setup, a size message allocates the canvas, each image message
 * paints a tile, and error or disconnect messages close the screen. connectStatus is written by
 * both the background task and the UI thread. It decides which disconnect branch runs and what
 * onDestroy tears down.
 */
package com.renrarel.advrvue.setup;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.ImageView;

import com.renrarel.advrvue.MDSILib;
import com.renrarel.advrvue.R;
import com.renrarel.common.DialogUtils;
import com.renrarel.common.DvrInfo;
import com.renrarel.common.NLog;
import com.renrarel.common.P2P_interface;
import com.renrarel.common.PriorityAsyncTask;
import com.renrarel.common.Utils;
import com.renrarel.common.custom.Custom_ImageView;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;


public class SetupControl extends Activity {
    private static final String TAG = "SetupControl";
    /**
     * Created in onCreate and set back to null once onPause or onDestroy has disconnected the site
     * and deleted the library instance.
     */
    private MDSILib 	mdsiLib = null;
    /**
     * Handed to the library in onResume; it holds the activity only weakly, so messages that
     * arrive after the activity is collected are dropped.
     */
    private final ResponseHandler responseHandler = new ResponseHandler(this);

    /**
     * Kept so the failure branches in handleResponse can cancel the connect attempt.
     */
    private AsyncTask<Void, Void, Void> registerTask = null;
    private ProgressDialog progressDialog = null;

    /**
     * Full-size canvas for the remote setup screen. GetSetupSize sizes it and each GetSetupImage
     * tile is painted into it.
     */
    private Bitmap setupBitmap = null;

    private Custom_ImageView setupImageView;

    private DvrInfo dvrInfo = null;

    private Matrix matrix = null;
    private boolean active = true;
    private boolean paused = false;
    private Timer timer = null;

    private float offsetX = 0;
    private float offsetY = 0;

    private float startX = 0;
    private float startY = 0;
    private final int mode = 1;

    /**
     * None means no connect is in progress or it was cancelled. RegisterSite is set by the
     * background task once the model resolves. OpenSetup is set when the first image message is
     * handled.
     */
    private enum ConnectStatus {
        None,
        RegisterSite,
        OpenSetup
    }
    /**
     * Volatile because RegisterSiteTask writes it on a worker thread while handleResponse and the
     * dialog listeners read and write it on the UI thread.
     */
    private volatile ConnectStatus connectStatus = ConnectStatus.None;
    private P2P_interface p2pInterface = null;

    /**
     * Holds only a weak reference, so a queued library message cannot keep a finished activity in
     * memory.
     */
    private static class ResponseHandler extends Handler {
        private final WeakReference<SetupControl> setupControlRef;

        public ResponseHandler(SetupControl context) {
            setupControlRef = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            SetupControl theActivity = setupControlRef.get();

            if (theActivity != null) {
                theActivity.handleResponse(msg);

            }
        }
    }


    /**
     * Counts every message handled. The 30-second timer treats fewer than two as the server never
     * answering.
     */
    private int responseCount = 0;

    /**
     * Branches are checked in order and at most one runs per message. The SetupDisconnectedByUser
     * and SetupDisconnected branches are split by whether any tile has arrived yet (connectStatus
     * == OpenSetup).
     */
    private void handleResponse(Message msg) {
        NLog.d(TAG, "SetupControl mMDSIResponseHandler Handler_Type = %d", msg.what);

        DialogInterface.OnClickListener dialogOnClick = null;

        responseCount++;

        if (msg.what == MDSILib.Handler_Type.SiteConnected.getIndex()) {
            // A status of None means the user cancelled while connecting, so a late SiteConnected
            // must not open setup.
            if (connectStatus != ConnectStatus.None) {
                if (mdsiLib != null) {
                    mdsiLib.nOpenSetup();
                } else {
                    NLog.e(TAG, "SetupControl mMDSIResponseHandler  libMdsi.nOpenSetup is fail !");
                }
            }

        } else if (msg.what == MDSILib.Handler_Type.GetSetupSize.getIndex()) {
            dismissProgressDialog();
            if (connectStatus != ConnectStatus.None) {
                // The old bitmap is recycled before reallocation so each size message starts a
                // fresh canvas; the view lets go of it first, so it never draws a recycled bitmap.
                // A zero or negative size leaves setupBitmap null, and every later tile is dropped.
                if (setupBitmap != null) {
                    setupImageView.setImageBitmap(null);
                    setupBitmap.recycle();
                    setupBitmap = null;
                }
                if (msg.arg1 > 0 && msg.arg2 > 0) {
                    setupBitmap = Bitmap.createBitmap(msg.arg1, msg.arg2, Bitmap.Config.ARGB_8888);
                } else {
                    NLog.e(TAG, "SetupControl GetSetupSize invalid size " + msg.arg1 + "x" + msg.arg2);
                }
            }

        } else if (msg.what == MDSILib.Handler_Type.GetSetupImage.getIndex()) {
            // obj holds one encoded image tile; arg1 and arg2 are its top-left corner on the
            // canvas. For example, a 64x64 tile at (100, 50) fills columns 100–163 and rows
            // 50–113.
            byte[] data = (byte[]) msg.obj;
            int x = msg.arg1;
            int y = msg.arg2;

            if (setupBitmap != null && data != null) {
                // decodeByteArray yields null for bytes it cannot decode, which sends the tile to
                // the log branch.
                Bitmap previewImage = BitmapFactory.decodeByteArray(data, 0, data.length);

                if (previewImage != null && isTileInside(x, y, previewImage.getWidth(), previewImage.getHeight())) {
                    // Replace magenta pixels with black
                    int[] pixels = new int[previewImage.getWidth() * previewImage.getHeight()];
                    previewImage.getPixels(pixels, 0, previewImage.getWidth(), 0, 0, previewImage.getWidth(), previewImage.getHeight());
                    replaceColor(pixels, Color.MAGENTA, Color.BLACK);
                    // The stride equals the tile width because the pixels array holds the tile
                    // rows packed back to back.
                    setupBitmap.setPixels(pixels, 0, previewImage.getWidth(), x, y, previewImage.getWidth(), previewImage.getHeight());
                } else {
                    NLog.e(TAG, "SetupControl GetSetupImage invalid tile at " + x + "," + y);
                }
            }
            // Runs even when the tile was dropped. The first image message moves the status to
            // OpenSetup, which switches later disconnects to the session-finished handling and
            // makes onDestroy call nCloseSetup.
            setupImageView.setImageBitmap(setupBitmap);
            setupImageView.setScaleType(ImageView.ScaleType.MATRIX);
            connectStatus = ConnectStatus.OpenSetup;

        } else if ((msg.what == MDSILib.Handler_Type.OpenSetupSessionError.getIndex()) ||
                (msg.what == MDSILib.Handler_Type.SetupDisconnectedByUser.getIndex() && connectStatus != ConnectStatus.OpenSetup)) {

            // Setup failed to open: either the session reported an error, or the user disconnected
            // before any tile arrived. The OK button stops P2P and closes the screen.
            dismissProgressDialog();
            cancelRegisterTask();
            dialogOnClick = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (p2pInterface != null) {
                        p2pInterface.P2P_exit();
                        p2pInterface = null;
                    }
                    finish();
                }
            };

            DialogUtils.DialogOK(SetupControl.this, R.string.progress_connectopenfail,  dialogOnClick);

        } else if (msg.what == MDSILib.Handler_Type.SetupDisconnected.getIndex() && connectStatus != ConnectStatus.OpenSetup) {
            // A disconnect before any tile counts as a failure to open, so it gets the same
            // message as a session error.
            dismissProgressDialog();
            cancelRegisterTask();
            dialogOnClick = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (p2pInterface != null) {
                        p2pInterface.P2P_exit();
                        p2pInterface = null;
                    }
                    finish();
                }
            };

            DialogUtils.DialogOK(SetupControl.this, R.string.progress_connectopenfail, dialogOnClick);

        } else if (msg.what == MDSILib.Handler_Type.SetupDisconnected.getIndex() && connectStatus == ConnectStatus.OpenSetup) {
            // A disconnect after the screen was shown is reported with the session-finished text
            // instead of the open-failure text.
            dismissProgressDialog();
            cancelRegisterTask();
            dialogOnClick = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (p2pInterface != null) {
                        p2pInterface.P2P_exit();
                        p2pInterface = null;
                    }
                    finish();
                }
            };

            DialogUtils.DialogOK(SetupControl.this, R.string.progress_disconnectedfinish, dialogOnClick);

        } else if (msg.what == MDSILib.Handler_Type.SetupDisconnectedByUser.getIndex() && connectStatus == ConnectStatus.OpenSetup) {
            // A user-requested disconnect after setup opened closes the screen at once, with no
            // dialog.
            dismissProgressDialog();
            cancelRegisterTask();
            if (p2pInterface != null) {
                p2pInterface.P2P_exit();
                p2pInterface = null;
            }
            finish();

        } else if (msg.what == MDSILib.Handler_Type.NetworkConnectError.getIndex()) {
            // Unlike the other failure branches, this one leaves the register task running.
            dismissProgressDialog();
            dialogOnClick = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (p2pInterface != null) {
                        p2pInterface.P2P_exit();
                        p2pInterface = null;
                    }
                    finish();
                }
            };

            DialogUtils.DialogOK(SetupControl.this, R.string.progress_connectopenfail,  dialogOnClick);
        }
    }

    /**
     * The long casts keep x + width from wrapping. In int, x = Integer.MAX_VALUE with width 10
     * would go negative and pass the check. On an 800-wide canvas, x = 790 with width 10 gives 800
     * and fits, while width 11 gives 801 and is rejected.
     */
    private boolean isTileInside(int x, int y, int width, int height) {
        return x >= 0 && y >= 0 && width > 0 && height > 0
                && (long) x + width <= setupBitmap.getWidth()
                && (long) y + height <= setupBitmap.getHeight();
    }

    /**
     * Works in place and matches whole ARGB values. Color.MAGENTA is fully opaque, so only opaque
     * magenta pixels change; magenta with any other alpha is left as is.
     */
    private void replaceColor(int[] pixels, int targetColor, int replaceColor) {
        for ( int i = 0; i < pixels.length; i++ ) {
            if ( pixels[ i ] == targetColor ) {
                pixels[ i ] = replaceColor;
            }
        }
    }

    /**
     * Nulling the field makes repeated calls harmless; the cancel button, the timer and several
     * response branches all call it.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * doInBackground runs on a pool thread. If the DVR type maps to no model, it returns without
     * connecting and the status stays None.
     */
    private class RegisterSiteTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            MDSILib.MDSIModelID oemType = Utils.getMDSIDvrModel(SetupControl.this, dvrInfo.DvrType);

            if (oemType != null) {
                connectStatus = ConnectStatus.RegisterSite;
                NLog.d(TAG, "SetupControl RegisterSiteAsyncTask > doInBackground > dvrInfo : %s", dvrInfo);
                // Cancel and onPause null the fields on the UI thread, so this thread keeps its
                // own references.
                MDSILib lib = mdsiLib;
                P2P_interface p2p = p2pInterface;
                if (lib != null) {
                    if (oemType == MDSILib.MDSIModelID.MDSI_MODELID_P2P) {
                        if (p2p == null) {
                            p2pInterface = p2p = new P2P_interface();
                        }
                        p2p.start_function("127.0.0.1", dvrInfo.DvrIp, Integer.parseInt(dvrInfo.DvrPort) + 2);
                        p2p.P2P_start();
                        lib.nConnectSite(MDSILib.MDSIModelID.MDSI_MODELID_LEGACY.getType(), "127.0.0.1", Integer.parseInt(dvrInfo.DvrPort),
                                dvrInfo.DvrId, dvrInfo.DvrPwd, 0, 0);
                    } else {
                        lib.nConnectSite(oemType.getType(),
                                dvrInfo.DvrIp, Integer.parseInt(dvrInfo.DvrPort),
                                dvrInfo.DvrId, dvrInfo.DvrPwd, 0, 0);
                    }

                } else {
                    NLog.e(TAG, "SetupControl RegisterSiteAsyncTask > doInBackground >  libMdsi.nConnectSite is fail");
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        /**
         * Runs on the UI thread before doInBackground. The cancel button and a dialog cancel both
         * reset the status to None, so a SiteConnected that arrives later does not open setup.
         */
        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(SetupControl.this);
            progressDialog.setTitle(getString(R.string.connecting));
            progressDialog.setMessage(getString(R.string.progress_connectingwait));
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(true);
            progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dismissProgressDialog();
                            connectStatus = ConnectStatus.None;
                            if (p2pInterface != null) {
                                p2pInterface.P2P_exit();
                                p2pInterface = null;
                            }
                            finish();
                        }
                    }
            );

            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {

                    connectStatus = ConnectStatus.None;
                    if (p2pInterface != null) {
                        p2pInterface.P2P_exit();
                        p2pInterface = null;
                    }
                    finish();
                }
            });

            progressDialog.show();

            super.onPreExecute();
        }

    }

    /**
     * cancel(true) also requests an interrupt of the worker thread if doInBackground is still
     * running.
     */
    private void cancelRegisterTask() {
        if (registerTask != null) {
            registerTask.cancel(true);
            registerTask = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Remove notification bar
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.setupcontrol);

        Intent intent = getIntent();

        if (intent != null) {
            dvrInfo = (DvrInfo) intent.getSerializableExtra("DvrInfo");
            NLog.d(TAG, "SetupControl onCreate > getIntent > dvrInfo : %s", dvrInfo);
        } else {
            NLog.e(TAG, "SetupControl onCreate > getIntent is null !");
        }

        if (mdsiLib == null) {
            NLog.d(TAG, "SetupControl onCreate > MDSILib.getNewInstance >  nInitMDSILib is called !");

            // Sized by the core count. setCallbackRegister is called once per new instance, before
            // any response can be routed to this activity.
            mdsiLib = MDSILib.getNewInstance();
            mdsiLib.nInitMDSILib(MDSILib.getNumOfCores());

            MDSILib.setCallbackRegister();
        }

        initImageView();

        responseCount = 0;

        timer = new Timer();
        // Runs once on the Timer's own thread, so the dialog is posted through runOnUiThread.
        // onDestroy cancels the timer, so the check does not run once the screen is gone.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                //서버가 열리지 않을 경우 종료 되도록 한다
                if (responseCount < 2) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgressDialog();

                            DialogInterface.OnClickListener dialogOnClick = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (p2pInterface != null) {
                                        p2pInterface.P2P_exit();
                                        p2pInterface = null;
                                    }
                                    finish();
                                }
                            };

                            DialogUtils.DialogOK(SetupControl.this, R.string.progress_connectopenfail,  dialogOnClick);
                        }
                    });

                }
            }
        }, 30 * 1000);
    }

    /**
     * Status unwinds step by step: OpenSetup closes setup and drops to RegisterSite, RegisterSite
     * drops to None, and None disconnects and deletes the instance. Any starting state therefore
     * ends at None. When onPause has already deleted the instance, mdsiLib is null and only the
     * log line runs.
     */
    @Override
    protected void onDestroy() {
        NLog.d(TAG, "SetupControl onDestroy pStatus = " + connectStatus);
        // Cancelling the timer keeps the 30-second check from posting a dialog onto a destroyed
        // activity.
        timer.cancel();
        dismissProgressDialog();

        if (setupBitmap != null) {
            setupBitmap.recycle();
            setupBitmap = null;
        }

        if (connectStatus == ConnectStatus.OpenSetup) {
            if (mdsiLib != null) {
                mdsiLib.nCloseSetup();
            } else {
                NLog.e(TAG, "SetupControl onDestroy nCloseLive is fail");
            }

            connectStatus = ConnectStatus.RegisterSite;
            NLog.d(TAG, "SetupControl onDestroy nCloseLive->  Connect_Status.RegisterSite");
        }

        if (connectStatus == ConnectStatus.RegisterSite) {
            connectStatus = ConnectStatus.None;
            NLog.d(TAG, "SetupControl onDestroy   Connect_Status.None");
        }

        if (connectStatus == ConnectStatus.None) {
            if (mdsiLib != null) {
                mdsiLib.nDisconnectSite();
                MDSILib.live_deleteInstance();
                mdsiLib = null;
                NLog.d(TAG, "SetupControl onDestroy  libMdsi.nUnInitMDSILib  called!");
            } else {
                NLog.e(TAG, "SetupControl onDestroy nUnInitMDSILib is fail");
            }
        }

        super.onDestroy();
    }

    /**
     * Must run after setContentView, or findViewById finds no view.
     */
    private void initImageView() {
        setupImageView = (Custom_ImageView) findViewById(R.id.ivSetupView);
        setupImageView.setCallback(mSetupCaptureCallback);
    }

    /**
     * The view reports a tap as floats. Casting to int truncates toward zero (12.9 becomes 12)
     * before the point is sent to the library.
     */
    public Custom_ImageView.CustomImageViewCallback mSetupCaptureCallback = new Custom_ImageView.CustomImageViewCallback() {
        @Override
        public void touchPoint(float x, float y) {
            int posx = (int)x;
            int posy = (int)y;

            NLog.e(TAG, "SetupControl mSetupCaptureCallback posX = " + posx + " posY = " + posy);

            mdsiLib.nSetupClick(posx, posy);
        }
    };

    /**
     * Stops P2P and finishes. The key still goes to super, so the default back handling also runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (p2pInterface != null) {
                p2pInterface.P2P_exit();
                p2pInterface = null;
            }
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Any pause ends the session: the library is told it is not ready before setup is closed,
        // the site disconnected and the library instance deleted, P2P is closed and the activity
        // finishes. Nothing is kept for a later resume.
        if (mdsiLib != null) {
            mdsiLib.setReadyFragment(false);

            mdsiLib.nCloseSetup();
            mdsiLib.nDisconnectSite();
            MDSILib.live_deleteInstance();
            mdsiLib = null;
        }
        if (p2pInterface != null) {
            p2pInterface.P2P_exit();
            p2pInterface = null;
        }
        finish();
    }

    /**
     * The handler is registered only while a library instance exists. Because onPause always
     * finishes the activity, a new connect task normally starts once per activity.
     */
    @Override
    protected void onResume() {
        super.onResume();

        NLog.e(TAG, "SetupControl onResume");
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if (mdsiLib != null) {
            NLog.d(TAG, "SetupControl onResume > MDSILib.setResponseHandler & setReadyFragment called !");
            mdsiLib.setResponseHandler(responseHandler);
            mdsiLib.setReadyFragment(true);
        }

        NLog.e(TAG, "SetupControl mMDSIResponseAsyncTask (RegisterSiteAsyncTask) called!");
        // THREAD_POOL_EXECUTOR lets the connect run without queuing behind other tasks on the
        // default serial executor.
        registerTask = new RegisterSiteTask().executeOnExecutor(PriorityAsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

}
