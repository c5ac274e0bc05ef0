/*
 * Shows live video from a DVR in four slots per page, using MDSILib to connect, decode and draw
 * each channel through OpenGL surfaces. onCreate creates the library instance and the four
 * surfaces, and a ConnectTask connects to the site in the background. The library then posts
 * messages to responseHandler, and handleLiveMessage turns them into the PlayState steps None,
 * RegisterSite and OpenLive, opening the live stream and applying the selected channel list.
 * setChannels, showPage and applyChannelMask split the selected channel numbers into pages of four
 * and tell the library which channel each slot shows, while Resize messages switch a slot from the
 * no-signal image to video. The page buttons and horizontal swipes change pages, and a tap on a
 * filled slot opens LivePlayerOne; onPause tears the connection down and finishes unless stopped
 * is set and the app is still in front, and a 30-second watchdog closes the screen if the library
 * stays silent.
 */
package com.renrarel.advrvue.live;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrarel.advrvue.GLRenderer;
import com.renrarel.advrvue.MDSILib;
import com.renrarel.advrvue.OpenGLSurfaceView;
import com.renrarel.advrvue.R;
import com.renrarel.common.ChannelList;
import com.renrarel.common.ContentListInfo;
import com.renrarel.common.CustomPopupAdapter;
import com.renrarel.common.DialogUtils;
import com.renrarel.common.DvrInfo;
import com.renrarel.common.ImageFrameInfo;
import com.renrarel.common.NLog;
import com.renrarel.common.P2P_interface;
import com.renrarel.common.Utils;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.khronos.opengles.GL10;

/**
 * Implements OpenGLSurfaceView.Listener so that setupSurfaceView can register this activity with
 * each surface, which routes taps and touch up/down events from the surfaces to onSingleTap,
 * OnTouchDown and OnTouchUp.
 */
public class LivePlayerFour extends Activity implements OpenGLSurfaceView.Listener
{
    private static final String TAG = "LivePlayerFour";
    /**
     * Slots per page. A selected-list position p belongs to page p / 4 and slot p % 4, and every
     * per-slot array below has this length.
     */
    private final int SURFACE_COUNT = 4;

    /**
     * Passed to both nConnectSite and nOpenLive. It stays 0 unless the DVR model reports
     * sub-stream support, in which case onCreate reads it from the "SelStream" intent extra.
     */
    private int streamIndex = 0;
    private DvrInfo dvrInfo = null;
    private MDSILib mdsi = null;
    private ProgressDialog progressDialog;
    private Button titleBackButton;
    private Button titleNextPageButton;
    private Button titlePrevPageButton;
    private Button titleChannelButton;
    private TextView curPageNumView;
    private TextView allPageNumView;

    /**
     * While true, the connect step runs once all surfaces are ready. onActivityResult sets it to
     * false after LivePlayerOne returns, so the open connection is reused and only the page is
     * redrawn.
     */
    private boolean needConnect = true;
    /**
     * Set just before LivePlayerOne is started, so that the following onPause keeps the connection
     * and does not finish this screen. onResume clears it again.
     */
    private boolean stopped = false;

    private TextView channelTitleViews[] = new TextView[SURFACE_COUNT];

    // 카메라 타이틀에 PTZ 표시를 때문에 선언
    private TextView ptzViews[] = new TextView[SURFACE_COUNT];

    /**
     * Indexed by the 1-based channel number, so it has one more entry than there are channels.
     * Index 0 is never set to true, and row i of the dialog reads entry i + 1.
     */
    private boolean[] checkedState;
    private Dialog channelDialog;
    private CustomPopupAdapter popupAdapter;
    private ArrayList<ContentListInfo> channelItems;

    /**
     * 1-based channel numbers as strings, in selection order. Page p shows entries 4p to 4p + 3.
     * It stays null until setChannels is first given a non-empty list, and paging does nothing
     * while it is null.
     */
    private String[] selectedChannels;
    private int screenWidth = 0;
    private int screenHeight = 0;
    /**
     * The last video width and height seen for each slot. applyChannelMask and setChannels reset
     * them to zero, so the first Resize message after any mask change always resizes its surface.
     */
    private int[][] surfaceSizes = new int[][]{
        {0, 0}, {0, 0}, {0, 0}, {0, 0}
    };
    /**
     * Set per slot by readySurfaceCb and cleared again by onActivityResult, so that a full set of
     * four ready reports is needed before the page is connected or redrawn.
     */
    private boolean[] surfaceReady = new boolean[] {false, false, false, false};

    private int pageIndex = 0;
    /**
     * Zero-based channel shown in each slot, or -1 for an empty slot. The tap handlers read it to
     * ignore taps on empty slots.
     */
    private int[] channelMaskNums = new int[]{
        - 1, - 1, - 1, - 1
    };
    private ArrayList<ChannelList> channelList;
    /**
     * Tag "0" to "3" of the slot container that received the last press. The layout listener
     * clears it during a long horizontal move, so a swipe is not also taken as a tap.
     */
    private String touchViewTag = "";
    private float touchDownX = 0;
    private float swipeDeltaX = 0;
    /**
     * The swipe delta is down x minus up x, so a finger moving right gives a negative value. For
     * example, down at 500 and up at 250 gives 250, which is above 200 and turns to the next page;
     * down at 100 and up at 400 gives -300 and goes back a page.
     */
    private final int SWIPE_LEFT_LIMIT = -200;
    private final int SWIPE_RIGHT_LIMIT = 200;

    /**
     * Handed to MDSILib through setResponseHandler, so that library events arrive here and are
     * passed to handleLiveMessage.
     */
    private final WeakHandler responseHandler = new WeakHandler(this);

    /**
     * Codes for messageHandler only. They are kept apart from the library's Handler_Type codes,
     * which go to responseHandler.
     */
    private final int MSG_PAGE_INFO = 1;
    private final int MSG_CHANNEL_TITLE = 2;

	private final int REQUEST_PLAYER_ONE = 111;

    private ConnectTask connectTask = null;
    private Timer timer = null;

    /**
     * Runs the site connection off the UI thread. onPreExecute runs on the UI thread first and
     * shows a cancelable progress dialog, which stays open until site info or an error message
     * arrives and calls dismissProgress.
     */
    private class ConnectTask extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected Void doInBackground(Void... params)
        {
            // Cancellation is checked only once, on entry. A connect call that has already started
            // is not stopped by this check.
            if (!isCancelled())
            {
                Log.e(TAG, "----> DVR type = "+dvrInfo.DvrType);
                // One specific DVR type string sets mSampleSize on the library. This has to happen
                // before the connect call below.
                if(dvrInfo.DvrType.equals("Trium ADE/T/H")){
                    mdsi.mSampleSize = 8000;
                }
                // When the type maps to no model, no connect call is made and only the log line
                // runs. In that case the 30-second watchdog is what ends the wait.
                MDSILib.MDSIModelID mdsiDvrModel = Utils.getMDSIDvrModel(LivePlayerFour.this, dvrInfo.DvrType);
                if (mdsiDvrModel != null)
                {
                    // A P2P model connects with the DVR id and password alone. Other models
                    // connect by IP and port, and a port that is not numeric makes
                    // Integer.parseInt throw NumberFormatException on the worker thread.
                    if (mdsiDvrModel == MDSILib.MDSIModelID.MDSI_MODELID_P2P)
                    {
                        // P2P동영상을 요청 한다.
                        mdsi.nP2PConnect(dvrInfo.DvrId, dvrInfo.DvrPwd);
                    }
                    else
                    {

                        Log.e(TAG, "----> Try Connect = "+dvrInfo.DvrType);
                        mdsi.nConnectSite(mdsiDvrModel.getType(), dvrInfo.DvrIp, Integer.parseInt(dvrInfo.DvrPort), dvrInfo.DvrId, dvrInfo.DvrPwd, 0, streamIndex);
                    }
                }
                NLog.d(TAG, "--> type = " + (mdsiDvrModel != null ? mdsiDvrModel.getType() : null) + " ip = " + dvrInfo.DvrIp + " port = " + dvrInfo.DvrPort + " id = " + dvrInfo.DvrId);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
            super.onPostExecute(aVoid);
        }

        @Override
        protected void onCancelled()
        {
            super.onCancelled();
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            NLog.d(TAG, "RegisterSiteAsyncTask onPreExecute");

            // Kept in a field so that dismissProgress can close it later, from the message handler
            // or the watchdog.
            progressDialog = new android.app.ProgressDialog(LivePlayerFour.this);
            progressDialog.setTitle(getString(R.string.connecting));
            progressDialog.setMessage(getString(R.string.progress_connectingwait));
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(true);
            // The Cancel button resets playState to None so that a late GetSiteInfo message is
            // ignored, leaves P2P and finishes the screen.
            progressDialog.setButton(Dialog.BUTTON_NEGATIVE, getString(R.string.cancel), new Dialog.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dismissProgress();

                    NLog.d(TAG, "RegisterSiteAsyncTask onPreExecute onClick");
                    playState = PlayState.None;
                    if (p2pInterface != null)
                    {
                        p2pInterface.P2P_exit();
                        p2pInterface = null;
                    }
                    finish();
                }
            });
            // Cancelable is true and a touch outside does nothing, so this listener covers the
            // back key. It follows the same exit steps as the Cancel button.
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
            {
                @Override
                public void onCancel(DialogInterface dialog)
                {
                    NLog.d(TAG, "RegisterSiteAsyncTask onPreExecute onCancel");
                    playState = PlayState.None;
                    if (p2pInterface != null)
                    {
                        p2pInterface.P2P_exit();
                        p2pInterface = null;
                    }
                    finish();
                }
            });
            progressDialog.show();
        }
    }

    /**
     * Each surface reports its id when it is ready. Only after all four have reported does it
     * either start a new ConnectTask (first connection) or redraw the current page over the
     * existing connection. The id must be between 0 and 3, because it indexes surfaceReady.
     */
    public LiveSurfaceView.ChildSurfaceCallback readySurfaceViewCallback = new LiveSurfaceView.ChildSurfaceCallback()
    {

        @Override
        public void readySurfaceCb(int id)
        {
            surfaceReady[id] = true;

            boolean allReady = true;
            for (int i = 0; i < surfaceReady.length; i++)
            {
                if (!surfaceReady[i])
                {
                    allReady = false;
                    break;
                }
            }
            if (allReady)
            {
                if (needConnect) {
                    connectTask = new ConnectTask();
                    connectTask.execute();
                } else {
                    showPage(false);
                }
            }
        }

        @Override
        public void captureScreenCb(String path)
        {
        }
    };

    /**
     * Holds the activity through a WeakReference, so a message still queued after the activity has
     * been collected is dropped instead of keeping the activity in memory.
     */
    private static class WeakHandler extends Handler
    {
        private final WeakReference<LivePlayerFour> activityRef;

        public WeakHandler(LivePlayerFour activity)
        {
            activityRef = new WeakReference<LivePlayerFour>(activity);
        }

        @Override
        public void handleMessage(Message msg)
        {
            LivePlayerFour activity = activityRef.get();
            if (activity != null)
            {
                activity.handleLiveMessage(msg);
            }
        }
    }

    /**
     * Moves playState forward as library events arrive and shows an exit dialog on each error.
     * Every message, of any kind, increments messageCount, and the watchdog needs at least two
     * messages within 30 seconds.
     */
    private void handleLiveMessage(Message msg)
    {
        messageCount++;
        // A connected site moves to RegisterSite and asks for the live stream on the same
        // streamIndex that was used to connect.
        if (msg.what == MDSILib.Handler_Type.SiteConnected.getIndex())
        {
            playState = PlayState.RegisterSite;
            NLog.d(TAG, "--> Handler_Type.SiteConnected");
            mdsi.nOpenLive(streamIndex);
        }
        else if (msg.what == MDSILib.Handler_Type.GetSiteInfo.getIndex() || msg.what == MDSILib.Handler_Type.GetChannelInfo.getIndex())
        {
            NLog.d(TAG, "--> Handler_Type.GetSiteInfo");
            // None here means the user cancelled the progress dialog, so site info that arrives
            // late is ignored and no channels are applied.
            if (playState == PlayState.None)
            {
                return;
            }
            playState = PlayState.OpenLive;
            NLog.d(TAG, "--> pStatus : Connect_Status.OpenLive : %s", dvrInfo.isAddModify);
            // With isAddModify set to "1", the selection is rebuilt from every channel the library
            // reports, as 1-based numbers. For example, chNum values 0, 1 and 2 build "1, 2, 3, "
            // and the trim below leaves "1, 2, 3".
            if ("1".equals(dvrInfo.isAddModify))
            {
                StringBuilder channelNumbers = new StringBuilder("");
                ArrayList<ChannelList> channels = getChannelList();
                for (ChannelList info : channels)
                {
                    channelNumbers.append((info.chNum + 1) + ", ");
                }
                NLog.d(TAG, "--> tempList size = " + channels.size());
                // Drops the trailing ", ". When the library reports no channels, the builder stays
                // empty and SetChannel keeps its old value.
                if (channelNumbers.length() > 2)
                {
                    dvrInfo.SetChannel = channelNumbers.substring(0, channelNumbers.length() - 2);
                }
            }

            dismissProgress();

            // With an empty SetChannel no mask is sent, and the slots keep the no-signal image.
            if (!"".equals(dvrInfo.SetChannel))
            {
                setChannels(dvrInfo.SetChannel);
            }
        }
        else if (msg.what == MDSILib.Handler_Type.Resize.getIndex())
        {
            // surfaceNum is a position in the selected list, so only positions on the current page
            // are handled. For example, on page 1 only 4 to 7 pass, and surfaceNum 6 maps to slot
            // 2 and the view named "surface2".
            ImageFrameInfo info = (ImageFrameInfo)msg.obj;

            final int firstSurface = pageIndex * SURFACE_COUNT;
            final int surfaceNum = info.surfaceNum;
            if (surfaceNum < firstSurface || surfaceNum >= firstSurface + SURFACE_COUNT)
            {
                return;
            }

            final String surfaceName = "surface" + (info.surfaceNum % SURFACE_COUNT);
            final int surfaceId = getResources().getIdentifier(surfaceName, "id", getPackageName());
            // The surface is resized only when the frame size changes. Because sizes are zeroed
            // after each mask change, the first frame after a page switch always resizes.
            if (surfaceSizes[info.surfaceNum % SURFACE_COUNT][0] != info.iWidth || surfaceSizes[info.surfaceNum % SURFACE_COUNT][1] != info.iHeight)
            {
                surfaceSizes[info.surfaceNum % SURFACE_COUNT][0] = info.iWidth;
                surfaceSizes[info.surfaceNum % SURFACE_COUNT][1] = info.iHeight;
                resizeSurface(surfaceId, info.iWidth, info.iHeight);
            }

            // _channels is null after onPause has torn the screen down. Otherwise the slot's
            // renderer switches to video drawing and gets the new frame size.
            if (_channels != null)
            {
                _channels.get(info.surfaceNum % SURFACE_COUNT).renderer.SetSurfaceImageDraw(true);
                _channels.get(info.surfaceNum % SURFACE_COUNT).videoUpdate(info.iWidth, info.iHeight);
            }
        }
        else if (msg.what == MDSILib.Handler_Type.OpenLiveSessionError.getIndex())
        {
            // Each of the error branches closes the progress dialog and shows an OK dialog whose
            // button leaves P2P and finishes. The open-session and network errors share the same
            // message text.
            dismissProgress();
            DialogInterface.OnClickListener onConfirmListener = new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    if (p2pInterface != null)
                    {
                        p2pInterface.P2P_exit();
                        p2pInterface = null;
                    }
                    finish();
                }
            };
            DialogUtils.DialogOK(LivePlayerFour.this, R.string.progress_connectopenfail, onConfirmListener);
        }
        else if (msg.what == MDSILib.Handler_Type.OpenMobileSessionError.getIndex())
        {

            dismissProgress();
            DialogInterface.OnClickListener onConfirmListener = new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    if (p2pInterface != null)
                    {
                        p2pInterface.P2P_exit();
                        p2pInterface = null;
                    }
                    finish();
                }
            };
            DialogUtils.DialogOK(LivePlayerFour.this, R.string.progress_connectopenmobilefail, onConfirmListener);
        }
        else if (msg.what == MDSILib.Handler_Type.LiveDisconnected.getIndex())
        {
            // A disconnect is acted on only while live video is open; disconnects in earlier
            // states are ignored here. The state drops back to RegisterSite before the dialog is
            // shown.
            if (playState == PlayState.OpenLive)
            {
                dismissProgress();

                playState = PlayState.RegisterSite;
                NLog.d(TAG, "--> Handler_Type.LiveDisconnected : " + playState);

                DialogInterface.OnClickListener closeListener = new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        if (p2pInterface != null)
                        {
                            p2pInterface.P2P_exit();
                            p2pInterface = null;
                        }
                        finish();
                    }
                };
                DialogUtils.DialogOK(LivePlayerFour.this, R.string.progress_disconnectedfinish, closeListener);
            }
        }
        else if (msg.what == MDSILib.Handler_Type.NetworkConnectError.getIndex())
        {
            dismissProgress();
            DialogInterface.OnClickListener closeListener = new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    if (p2pInterface != null)
                    {
                        p2pInterface.P2P_exit();
                        p2pInterface = null;
                    }
                    finish();
                }
            };
            DialogUtils.DialogOK(LivePlayerFour.this, R.string.progress_connectopenfail, closeListener);
        }
    }

    /**
     * Connection steps in order: None before connecting or after teardown, RegisterSite after
     * SiteConnected, and OpenLive after site or channel info. onPause walks back down through the
     * same steps.
     */
    private enum PlayState
    {
        None, RegisterSite, OpenLive
    }

    private PlayState playState = PlayState.None;

    /**
     * Every exit path in this class calls P2P_exit and clears this field before finishing, if it
     * is set.
     */
    private P2P_interface p2pInterface = null;

    /**
     * The library instance is created again only if onPause deleted it. The response handler is
     * then rebound and showPage redraws the no-signal image and reapplies the current page's mask.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        NLog.e(TAG, "LivePlayerFour onResume");
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if (mdsi == null)
        {
            needConnect = true;
            mdsi = MDSILib.getNewInstance();
            mdsi.nInitMDSILib(MDSILib.getNumOfCores());
        }
        if (mdsi != null)
        {
            mdsi.setResponseHandler(responseHandler);
            mdsi.setReadyFragment(true);
            showPage(false);
        }
        stopped = false;
    }

	/**
	 * Does nothing unless a dialog is currently showing, so the several success, error and
	 * watchdog paths can all call it.
	 */
	private void dismissProgress()
    {
        if (progressDialog != null && progressDialog.isShowing())
        {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * The library's current channel list. Its positions are used as zero-based channel numbers by
     * applyChannelMask and buildChannelList.
     */
    private ArrayList<ChannelList> getChannelList()
    {
        return mdsi.getChannel();
    }

    /**
     * Pairs a slot's renderer with its GL view. The constructor builds a view of its own, which
     * setGLView then replaces with the surface from the layout and attaches the same renderer to.
     */
    protected class ChannelInformation
    {
        private OpenGLSurfaceView surfaceView = null;

        private GLRenderer renderer;

        public ChannelInformation(GLRenderer r)
        {
            surfaceView = new OpenGLSurfaceView(getApplicationContext());
            this.renderer = r;
            this.surfaceView.setRenderer(this.renderer);
        }

        public void setGLView(OpenGLSurfaceView view)
        {
            this.surfaceView = view;
            this.surfaceView.setRenderer(this.renderer);
        }

        /**
         * Passes the new video size to the renderer and asks the attached view to redraw.
         */
        public void videoUpdate(int width, int height)
        {
            renderer.setVideoSize(width, height);
            if (surfaceView != null)
            {
                surfaceView.requestRender();
            }
        }
    }

    /**
     * Keeps the dialog's text field as a ", "-separated list in click order. The OK button passes
     * this text unchanged to setChannels.
     */
    private void appendChannelText(String chNumber)
    {
        TextView viewChannelList = (TextView)channelDialog.findViewById(R.id.txChannelList);
        String chList = viewChannelList.getText().toString();
        if ("".equals(chList))
        {
            viewChannelList.setText(chNumber);
        }
        else
        {
            viewChannelList.setText(chList + ", " + chNumber);
        }
    }

    private void clearChannelText()
    {
        TextView viewChannelList = (TextView)channelDialog.findViewById(R.id.txChannelList);
        viewChannelList.setText("");
    }

    /**
     * Removes spaces, splits on commas and rebuilds the list without any entry equal to chNumber.
     * For example, "1, 3, 5" with "3" becomes "1, 5".
     */
    private void removeChannelText(String chNumber)
    {
        TextView textViewChannelList = (TextView)channelDialog.findViewById(R.id.txChannelList);
        String chList = textViewChannelList.getText().toString();
        if ("".equals(chList))
        {
            textViewChannelList.setText("");
        }
        else
        {
            chList = chList.replace(" ", "");
            String[] channelList = chList.split(",");
            String list = "";
            for (int i = 0; i < channelList.length; i++)
            {
                if (!chNumber.equals(channelList[i]))
                {
                    if ("".equals(list))
                    {
                        list = channelList[i];
                    }
                    else
                    {
                        list = list + ", " + channelList[i];
                    }
                }
            }
            textViewChannelList.setText(list);
        }
    }

    // 카메라 타이틀 클릭시 카메라 선택 이벤트 처리.
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // Row 0 is the select-all row. Selecting it checks every row and lists positions 1 to
            // count - 1 in the text field; selecting it again unchecks everything and clears the
            // text.
            if (position == 0)// all select
            {
                if (!popupAdapter.getChecked(position))
                {
                    popupAdapter.setAllChecked(true);
                    clearChannelText();
                    // all select
                    for (int i = 1; i < popupAdapter.getCount(); i++)
                    {
                        appendChannelText((i) + "");
                    }
                }
                else
                {
                    popupAdapter.setAllChecked(false);
                    clearChannelText();
                }
            }
            else
            {
                popupAdapter.setChecked(position);
                if (popupAdapter.getChecked(position))
                {
                    appendChannelText((position) + "");
                }
                else
                {
                    removeChannelText((position) + "");
                }

                // Brings the select-all row back in step with the other rows: it is changed when
                // it is checked but some row is not, or unchecked while all rows are checked.
                if (popupAdapter.getChecked(0) && !popupAdapter.isAllCheckedTrue() || !popupAdapter.getChecked(0)
                    && popupAdapter.isAllCheckedTrue())
                {
                    popupAdapter.setChecked(0);
                }
            }
            popupAdapter.notifyDataSetChanged();
        }
    };

    /**
     * OK applies the listed channels starting from page 0. Cancel leaves the selection as it was,
     * and both buttons close the dialog.
     */
    private View.OnClickListener popupClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
            case R.id.ok:
                String checkList = ((TextView)(channelDialog.findViewById(R.id.txChannelList))).getText().toString();
                pageIndex = 0;
                setChannels(checkList);
                break;
            case R.id.cancel:
                break;
            }
            channelDialog.dismiss();
        }
    };

    private View.OnClickListener titleClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
            case R.id.titlebtnback:
                if (p2pInterface != null)
                {
                    p2pInterface.P2P_exit();
                    p2pInterface = null;
                }
                finish();
                break;
            case R.id.titlechannel:
                // The dialog, adapter and item list are rebuilt each time the dialog opens.
                // buildChannelList has to run after setContentView, because it writes into the
                // dialog's text field through appendChannelText.
                channelDialog = new Dialog(LivePlayerFour.this);
                channelDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                channelDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                channelDialog.setContentView(R.layout.custom_checkbox_list_popup);
                ListView channelList = (ListView)channelDialog.findViewById(R.id.channelList);
                // Init item list
                channelItems = new ArrayList<ContentListInfo>();
                // Init customPopupAdapter
                popupAdapter = new CustomPopupAdapter(LivePlayerFour.this, R.layout.popup_list_view_row, channelItems);
                channelList.setAdapter(popupAdapter);
                // add item list
                buildChannelList();
                // set clickListener
                channelList.setOnItemClickListener(itemClickListener);
                channelDialog.setCanceledOnTouchOutside(false);

                channelDialog.findViewById(R.id.ok).setOnClickListener(popupClickListener);
                channelDialog.findViewById(R.id.cancel).setOnClickListener(popupClickListener);

                channelDialog.show();
                break;
            case R.id.titlePrevPage:
                prevPage();
                break;
            case R.id.titleNextPage:
                nextPage();
                break;
            }
        }
    };

    /**
     * The order here matters. The library instance and _channels have to exist before
     * initTitleBar, because initTitleBar calls initSurfaces, which fills _channels and may start
     * ConnectTask straight away.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Full screen
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.liveplayerfour);

        needConnect = true;
        if (this.mdsi == null)
        {
            this.mdsi = MDSILib.getNewInstance();
            this.mdsi.nInitMDSILib(MDSILib.getNumOfCores());
            // Callback registration happens only here. onResume only creates a new instance and
            // rebinds the handler.
            MDSILib.setCallbackRegister();
            NLog.e(TAG, "LivePlayerFour onCreate > MDSILib.getNewInstance() > nInitMDSILib call !!");
        }
        Intent intent = getIntent();
        if (intent != null)
        {
            this.dvrInfo = (DvrInfo)intent.getSerializableExtra("DvrInfo");
            NLog.d(TAG, "--> LivePlayerFour onCreate > getIntent > dvrInfo : %s", dvrInfo);
        }
        else
        {
            NLog.e(TAG, "--> LivePlayerFour onCreate > getIntent is null !");
        }

        MDSILib.MDSIModelID model = Utils.getMDSIDvrModel(this, this.dvrInfo.DvrType);
        // The stream index comes from the intent only for models that report sub-stream support;
        // for other models it stays 0.
        if (model != null && model.getSubStream())
        {
            streamIndex = intent.getIntExtra("SelStream", 0);
        }

        _channels = new ArrayList<ChannelInformation>();

        initTitleBar();

        // Gives the library the no-signal bitmap. Renderers draw it in sequence-image mode until
        // video arrives for their slot.
        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.cam_nosignal);
        this.mdsi.nSequenceimageSet(bm);
        // Reset just before the watchdog is scheduled, so that only messages arriving after this
        // point count toward its threshold of two.
        messageCount = 0;
        // Connection watchdog: if fewer than two library messages have arrived within 30 s and the
        // screen is still open, the progress dialog is replaced by a failure dialog that closes
        // the activity. onDestroy cancels the timer, so it does not hold a closed screen.
        timer = new Timer();
        timer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                // This runs on the Timer's own thread, so the dialog is posted with runOnUiThread.
                if (messageCount < 2 && !isFinishing())
                {
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            dismissProgress();
                            DialogInterface.OnClickListener onConfirmListener = new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    if (p2pInterface != null)
                                    {
                                        p2pInterface.P2P_exit();
                                        p2pInterface = null;
                                    }
                                    finish();
                                }
                            };
                            DialogUtils.DialogOK(LivePlayerFour.this, R.string.progress_connectopenfail, onConfirmListener);
                        }
                    });
                }
            }
        }, 30 * 1000);
    }

    /**
     * When the whole app has left the foreground, this closes live video, disconnects, deletes the
     * library instance, finishes and ends the process. Otherwise, unless stopped is set, it steps
     * down through playState: OpenLive closes live video and falls to RegisterSite, which falls to
     * None, which disconnects and deletes the instance. The screen then finishes.
     */
    @Override
    protected void onPause()
    {
        super.onPause();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        NLog.d(TAG, "--> onPause");
        if (isAppInBackground(LivePlayerFour.this))
        {
            connectTask.cancel(true);
            connectTask = null;
            _channels.clear();
            _channels = null;
            this.mdsi.setReadyFragment(false);
            if (mdsi != null)
            {
                this.mdsi.nCloseLive();
                this.mdsi.nDisconnectSite();
                MDSILib.live_deleteInstance();
                this.mdsi = null;
            }

            moveTaskToBack(true);
            if (p2pInterface != null)
            {
                p2pInterface.P2P_exit();
                p2pInterface = null;
            }
            finish();
            // Ends the entire app process, not just this activity, after the task has been moved
            // back and the activity finished.
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        else
        {
            if (mdsi != null)
            {
                this.mdsi.setReadyFragment(false);
            }
            // stopped is true only while LivePlayerOne has been launched from a tap. The
            // connection then stays open for the return trip and this screen is not finished.
            if (!stopped)
            {
                if (playState == PlayState.OpenLive)
                {
                    _channels.clear();
                    _channels = null;
                    if (mdsi != null)
                    {
                        this.mdsi.nCloseLive();
                        NLog.e(TAG, "LivePlayerFour onDestroy > libMdsi.nCloseLive(); call success !!");
                    }
                    else
                    {
                        NLog.e(TAG, "LivePlayerFour onDestroy > libMdsi.nCloseLive(); call fail !!");
                    }
                    playState = PlayState.RegisterSite;
                }
                if (playState == PlayState.RegisterSite)
                {
                    playState = PlayState.None;
                }
                if (playState == PlayState.None)
                {
                    if (mdsi != null)
                    {
                        connectTask.cancel(true);
                        connectTask = null;
                        this.mdsi.nDisconnectSite();
                        MDSILib.live_deleteInstance();
                        this.mdsi = null;
                        NLog.e(TAG, "--> onDestroy > libMdsi.nUnInitMDSILib(); call success !!");
                    }
                    else
                    {
                        NLog.e(TAG, "--> onDestroy > libMdsi.nUnInitMDSILib(); call fail !!");
                    }
                }

                if (p2pInterface != null)
                {
                    p2pInterface.P2P_exit();
                    p2pInterface = null;
                }
                finish();
            }
        }
    }

    /**
     * Above API level 19, this scans the running processes for a foreground one that lists this
     * package. On older levels it compares the package of the top activity in the most recent
     * task. The result stays true unless one of these checks matches.
     */
    private boolean isAppInBackground(Context context)
    {
        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        boolean isBackground = true;
        if (Build.VERSION.SDK_INT > 19)
        {
            for (ActivityManager.RunningAppProcessInfo appProcess : am.getRunningAppProcesses())
            {
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
                {
                    for (String activeProcess : appProcess.pkgList)
                    {
                        if (activeProcess.equals(context.getPackageName()))
                        {
                            isBackground = false;
                        }
                    }
                }
            }
        }
        else
        {
            List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
            ComponentName componentInfo = taskInfo.get(0).topActivity;
            if (componentInfo.getPackageName().equals(context.getPackageName()))
            {
                isBackground = false;
            }
        }

        return isBackground;
    }

    /**
     * Cancels the 30-second watchdog started in onCreate, so it cannot fire after the screen is
     * gone.
     */
    @Override
    protected void onDestroy()
    {
        NLog.d(TAG, "--> onDestroy");
        timer.cancel();
        super.onDestroy();
    }

    private int messageCount = 0;

    /**
     * Binds the back, page and channel buttons to titleClickListener and keeps the page counter
     * views for messageHandler. The channel button and the menu button start hidden. It ends by
     * building the four surfaces, which needs the title views to be in place first.
     */
    private void initTitleBar()
    {
        View titleBar = findViewById(R.id.TitleBar);
        TextView pageTitle = (TextView)titleBar.findViewById(R.id.PageTitle);
        pageTitle.setText(R.string.dvrlive_title);
        this.titleBackButton = (Button)titleBar.findViewById(R.id.titlebtnback);
        this.titleBackButton.setOnClickListener(titleClickListener);
        this.titleChannelButton = (Button)titleBar.findViewById(R.id.titlechannel);
        this.titleChannelButton.setOnClickListener(titleClickListener);
        this.titleChannelButton.setBackgroundResource(R.drawable.live_channel_select);
        this.titleChannelButton.setVisibility(View.GONE);

        this.titlePrevPageButton = (Button)titleBar.findViewById(R.id.titlePrevPage);
        this.titlePrevPageButton.setOnClickListener(titleClickListener);
        this.titleNextPageButton = (Button)titleBar.findViewById(R.id.titleNextPage);
        this.titleNextPageButton.setOnClickListener(titleClickListener);
        titleBar.findViewById(R.id.titlebtnmenu).setVisibility(View.GONE);
        this.allPageNumView = (TextView)titleBar.findViewById(R.id.titleAllPageNum);
        this.curPageNumView = (TextView)titleBar.findViewById(R.id.titleCurPageNum);

        initSurfaces();
    }

    /**
     * Sizes the surface from the width and height passed in and registers this activity as its
     * listener. It then hands the surface to the slot's ChannelInformation so that slot's renderer
     * draws into it.
     */
    private void setupSurfaceView(int surfaceViewId, int vNumber, int width, int height)
    {
        OpenGLSurfaceView surfaceView = (OpenGLSurfaceView)findViewById(surfaceViewId);
        ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
        lp.width = width - 1;
        lp.height = height;
        surfaceView.setLayoutParams(lp);
        surfaceView.setListener(this);
        if (_channels.get(vNumber) != null)
        {
            _channels.get(vNumber).setGLView(surfaceView);
        }
        else
        {
            surfaceView.setRenderer(new GLRenderer());
        }
    }

    /**
     * Looks up each slot's views by the names "rljoinviewN", "playtitleN", "playptzN" and
     * "surfaceN", so the layout must define all four of each. The containers get their slot index
     * as a string tag, which viewTouchListener reads later.
     */
    private void initSurfaces()
    {
        RelativeLayout relativeLayout = (RelativeLayout)findViewById(R.id.llFragment);
        _channels.clear();
        for (int i = 0; i < SURFACE_COUNT; i++)
        {
            String joinView = "rljoinview" + i;
            int resViewId = getResources().getIdentifier(joinView, "id", getPackageName());

            String playTitle = "playtitle" + i;
            final int titleResId = getResources().getIdentifier(playTitle, "id", getPackageName());

            String playPtz = "playptz" + i;
            final int ptzResId = getResources().getIdentifier(playPtz, "id", getPackageName());

            String surfaceTitle = "surface" + i;
            int surfaceResId = getResources().getIdentifier(surfaceTitle, "id", getPackageName());

            findViewById(resViewId).setTag(i + "");
            findViewById(resViewId).setOnTouchListener(viewTouchListener);

            channelTitleViews[i] = (TextView)findViewById(titleResId);
            ptzViews[i] = (TextView)findViewById(ptzResId);
            _channels.add(new ChannelInformation(new ChannelRenderer(i, LivePlayerFour.this, false)));

            setupSurfaceView(surfaceResId, i, relativeLayout.getWidth(), relativeLayout.getHeight());
        }
        // The null check keeps this call from starting a second ConnectTask while one is already
        // held.
        if (needConnect)
        {
            if (mdsi != null)
            {
                mdsi.setResponseHandler(this.responseHandler);
                mdsi.setReadyFragment(true);
            }

            if (connectTask == null)
            {
                connectTask = new ConnectTask();
                connectTask.execute();
            }
        }
        else
        {
            showPage(false);
        }

        // Horizontal swipes and taps on the whole area are decided by this listener.
        relativeLayout.setOnTouchListener(layoutTouchListener);
    }

    /**
     * Paging only applies when more than four channels are selected; before setChannels has set
     * selectedChannels there is nothing to page. Going back from page 0 wraps to the last page.
     * Example: 9 channels give a last index of (9 - 1) / 4 = 2.
     */
    private void prevPage()
    {
        NLog.d(TAG, "setPrevPage()");
        if (selectedChannels == null || selectedChannels.length <= SURFACE_COUNT)
        {
            return;
        }

        int newIndex = pageIndex - 1;
        if (newIndex < 0)
        {
            pageIndex = (selectedChannels.length - 1) / SURFACE_COUNT;
        }
        else
        {
            pageIndex = newIndex;
        }

        // Decoding is stopped before showPage sends the new page's channel mask.
        mdsi.nStopDecoding();
        showPage(false);

    }

    /**
     * Moves forward while the next page still has at least one entry, and otherwise wraps to page
     * 0. With 9 channels, page 1 moves to 2 because 9 > 8, and page 2 wraps to 0 because 9 > 12 is
     * false. With exactly 8 channels, page 1 wraps to 0.
     */
    private void nextPage()
    {
        NLog.d(TAG, "setNextPage()");
        if (selectedChannels == null || selectedChannels.length <= SURFACE_COUNT)
        {
            return;
        }

        int newIndex = pageIndex + 1;
        if (selectedChannels.length > newIndex * SURFACE_COUNT)
        {
            pageIndex = newIndex;
        }
        else
        {
            pageIndex = 0;
        }

        mdsi.nStopDecoding();
        showPage(false);
    }

    /**
     * Posts a 1-based current page and a page count for the title bar. A null list shows "1 / 1".
     * For example, 9 channels give (9 - 1) / 4 + 1 = 3 pages.
     */
    private void sendPageInfo(int page, String[] checkNums)
    {
        Message msg = new Message();
        msg.what = MSG_PAGE_INFO;
        if (checkNums == null)
        {
            msg.arg1 = 1;
            msg.arg2 = 1;
        }
        else
        {
            int channelCount = checkNums.length;
            msg.arg1 = page + 1;
            msg.arg2 = (channelCount - 1) / SURFACE_COUNT + 1;
        }

        messageHandler.sendMessage(msg);
    }

    /**
     * Created on the main thread as a field initializer, so the title-bar text is always updated
     * on the UI thread. For channel titles, arg1 is the slot, obj is the name and arg2 equal to 1
     * adds "PTZ".
     */
    private Handler messageHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            if (msg.what == MSG_PAGE_INFO)
            {
                int curPage = msg.arg1;
                int pageCount = msg.arg2;
                curPageNumView.setText(curPage + " ");
                allPageNumView.setText("/ " + pageCount);
            }
            else if (msg.what == MSG_CHANNEL_TITLE)
            {
                int vNum = msg.arg1;
                String vTitle = (String)msg.obj;
                String vPTZ = (msg.arg2 == 1 ? "PTZ" : "");
                channelTitleViews[vNum].setText(vTitle);
                ptzViews[vNum].setText(vPTZ);
            }
        }
    };

    /**
     * Puts every slot back to the no-signal image and its size, then updates the page counter and
     * sends the page's channel mask. The parameter hides the field of the same name; true clears
     * all slots by passing null.
     */
    private void showPage(boolean needConnect)
    {
        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.cam_nosignal);
        for (int slot = 0; slot < SURFACE_COUNT; slot++)
        {
            String surfaceName = "surface" + slot;
            int resId = getResources().getIdentifier(surfaceName, "id", getPackageName());
            // resize
            resizeSurface(resId, bm.getWidth(), bm.getHeight());
            // Each slot returns to the still image here. The Resize handler switches it back to
            // video once frames arrive.
            _channels.get(slot).renderer.SetSurfaceImageDraw(false);
            _channels.get(slot).videoUpdate(bm.getWidth(), bm.getHeight());
        }
        if (needConnect)
        {
            sendPageInfo(pageIndex, null);
            applyChannelMask(pageIndex, null);
        }
        else
        {
            sendPageInfo(pageIndex, selectedChannels);
            applyChannelMask(pageIndex, selectedChannels);
        }
    }

    /**
     * Takes up to four entries starting at page * 4, converts them to zero-based numbers and sets
     * one mask bit per channel. For example, "1,3,6,9,10" on page 0 gives slots {0, 2, 5, 8} and a
     * mask of 1 + 4 + 32 + 256 = 293. On page 1 it gives {9, -1, -1, -1} and a mask of 512.
     */
    private void applyChannelMask(int pageIndex, String[] checkNums)
    {
        int[] slotChannels = new int[]{
            - 1, - 1, - 1, - 1
        };
        int channelMask = 0;
        channelList = getChannelList();
        int channelNumCount = 0;
        // When the list is null or the page starts beyond its end, every slot stays -1, the mask
        // is 0 and no title messages are sent.
        if (checkNums != null && checkNums.length > pageIndex * SURFACE_COUNT)
        {
            int index = pageIndex * SURFACE_COUNT;
            for (; index < checkNums.length; index++, channelNumCount++)
            {
                if (channelNumCount >= SURFACE_COUNT)
                {
                    break;
                }
                slotChannels[channelNumCount] = Integer.parseInt(checkNums[index]) - 1;
            }

            for (index = 0; index < SURFACE_COUNT; index++)
            {
                if (slotChannels[index] != -1)
                {
                    channelMask = channelMask | (1 << slotChannels[index]);

                    NLog.d(TAG, "--> setChannelMaskNum : " + slotChannels[index] + ", " + channelMask);

                    Message msg = new Message();
                    msg.what = MSG_CHANNEL_TITLE;
                    // The title and the PTZ flag come from the library's channel list at the
                    // slot's zero-based channel number.
                    msg.obj = channelList.get(slotChannels[index]).name;
                    msg.arg1 = index;
                    if (channelList.get(slotChannels[index]).bPTZ == 1)
                    {
                        msg.arg2 = 1;
                    }
                    else
                    {
                        msg.arg2 = 0;
                    }
                    messageHandler.sendMessage(msg);
                }
                else
                {
                    Message msg = new Message();
                    msg.what = MSG_CHANNEL_TITLE;
                    msg.obj = "";
                    msg.arg1 = index;
                    msg.arg2 = 0;
                    messageHandler.sendMessage(msg);
                }
            }
        }

        // The stored slot map is what the tap handlers check to see whether a slot is empty.
        channelMaskNums = slotChannels;
        NLog.d(TAG, "--> siteInfo1 resultMask = " + channelMask);
        NLog.d(TAG, "--> siteInfo1 channelNum = " + channelMaskNums);
        mdsi.nSetChannelMask(0, 0, channelMask, channelMaskNums);
        // Zeroed sizes make the next Resize message for each slot resize its surface.
        for (int i = 0; i < SURFACE_COUNT; i++)
        {
            surfaceSizes[i][0] = 0;
            surfaceSizes[i][1] = 0;
        }

    }

    /**
     * Decoding is stopped first. A non-empty list has its spaces removed and is split on commas,
     * so "1, 3, 5" becomes {"1", "3", "5"}. The page index is not reset here; the dialog's OK
     * button resets it before calling. An empty list clears the mask, all titles and SetChannel.
     */
    private void setChannels(String checkList)
    {
        mdsi.nStopDecoding();
        if (!"".equals(checkList))
        {
            selectedChannels = checkList.replace(" ", "").split(",");
            if (selectedChannels.length > 0)
            {
                showPage(false);
            }
            dvrInfo.SetChannel = checkList;
        }
        else
        {
            channelMaskNums = new int[]{
                - 1, - 1, - 1, - 1
            };

            NLog.d(TAG, "--> siteInfo2 resultMask = " + 0);
            NLog.d(TAG, "--> siteInfo2 channelNum = " + channelMaskNums);
            mdsi.nSetChannelMask(0, 0, 0, channelMaskNums);
            dvrInfo.SetChannel = "";

            for (int slot = 0; slot < SURFACE_COUNT; slot++)
            {
                Message msg = new Message();
                msg.what = MSG_CHANNEL_TITLE;
                msg.obj = "";
                msg.arg1 = slot;
                msg.arg2 = 0;
                messageHandler.sendMessage(msg);

                surfaceSizes[slot][0] = 0;
                surfaceSizes[slot][1] = 0;
            }
        }
    }

    /**
     * Runs on the UI thread, because layout parameters may only change there. The surface's layout
     * size is set from getScreenSize.
     */
    private void resizeSurface(final int surfaceViewId, final int width, final int height)
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Point p = getScreenSize();
                OpenGLSurfaceView surfaceView = (OpenGLSurfaceView)findViewById(surfaceViewId);
                ViewGroup.LayoutParams layoutParams = surfaceView.getLayoutParams();
                layoutParams.width = p.x;
                layoutParams.height = p.y;
                surfaceView.setLayoutParams(layoutParams);
            }
        });
    }

    /**
     * Maps a position in the selected list to its slot (vNum % 4) and pushes the frame size to
     * that slot's renderer.
     */
    private void setImageFrame(int vNum, int width, int height)
    {
        NLog.d(TAG, "setImageFrame vNum = " + vNum);
        if (_channels != null)
        {
            _channels.get(vNum % SURFACE_COUNT).videoUpdate(width, height);
        }
    }

    private Point getScreenSize()
    {
        Display display = getWindowManager().getDefaultDisplay();
        Point screenSize = new Point();
        try
        {
            // Display.getSize is looked up by reflection, so any of the three exceptions below
            // leads to the fallback.
            Method getSize = Display.class.getMethod("getSize", Point.class);
            getSize.invoke(display, screenSize);
            return screenSize;
        }
        catch (NoSuchMethodException e)
        {
            e.printStackTrace();
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }
        catch (InvocationTargetException e)
        {
            e.printStackTrace();
        }
        // Fallback when getSize can't be invoked
        screenSize.x = display.getWidth();
        screenSize.y = display.getHeight();
        return screenSize;
    }

    private void computeScale(int surfaceNum, int width, int height)
    {
        if (this.screenWidth == 0 || this.screenHeight == 0) return;
        if (width == 0 || height == 0) return;

        // 동영상 크기가 스크린 크기보다 크면
        if (width > this.screenWidth || height > this.screenHeight)
        {
            float ratioWidth = (float) width / (float) this.screenWidth;
            float ratioHeight = (float) height / (float) this.screenHeight;
            if (ratioWidth > 1.0f || ratioHeight > 1.0f)
            {
                int comp = ratioHeight > ratioWidth ? 1 : (ratioHeight == ratioWidth ? 0 : -1);
            }
        }
        // 동영상 크기가 스크린 크기보다 작으면
        else if (width < this.screenWidth && height < this.screenHeight)
        {
            float ratioWidth = (float) this.screenWidth / (float) width;
            float ratioHeight = (float) this.screenHeight / (float) height;
            if (ratioWidth > 1.0f || ratioHeight > 1.0f)
            {
                int comp = ratioHeight > ratioWidth ? 1 : (ratioHeight == ratioWidth ? 0 : -1);
            }
        }
    }

    /**
     * One entry per slot, indexed by slot number. onPause sets it to null during teardown, and the
     * Resize handler and setImageFrame check for that before using it.
     */
    protected List<ChannelInformation> _channels = null;

    /**
     * channelNumber is the slot index. An empty slot is ignored. Otherwise stopped keeps the
     * connection across onPause, and the list position page * 4 + slot is sent as "PageNum". For
     * example, page 1 slot 2 sends 6.
     */
    @Override
    public void onSingleTap(int channelNumber)
    {
        System.out.println("onSingleTap calling");
        if (channelMaskNums[channelNumber] != -1)
        {
            stopped = true;
            if (mdsi != null)
            {
                this.mdsi.nStopDecoding();
            }
            else
            {
                NLog.e(TAG, "LivePlayerFour onTouch > libMdsi.nStopDecoding(); call fail !!");
            }

            // goto Player1 activity

            Intent playerOneIntent = new Intent(LivePlayerFour.this, LivePlayerOne.class);
            playerOneIntent.putExtra("PageNum", pageIndex * SURFACE_COUNT + channelNumber);
            playerOneIntent.putExtra("SelChannelList", selectedChannels);
            playerOneIntent.putExtra("DvrType", dvrInfo.DvrType);
            startActivityForResult(playerOneIntent, REQUEST_PLAYER_ONE);
        }

    }

    @Override
    public void onDoubleTap(int channelNumber)
    {

    }

    /**
     * Uses the same swipe rule as layoutTouchListener, for touches that a surface reports through
     * the listener interface. Both positions are cleared after each gesture.
     */
    @Override
    public void OnTouchDown(MotionEvent event)
    {
        touchDownX = event.getX();
    }

    @Override
    public void OnTouchUp(MotionEvent event)
    {
        swipeDeltaX = touchDownX - event.getX();
        if (swipeDeltaX < SWIPE_LEFT_LIMIT)
        {
            prevPage();
        }
        else if (swipeDeltaX > SWIPE_RIGHT_LIMIT)
        {
            nextPage();
        }
        touchDownX = 0;
        swipeDeltaX = 0;
    }

    /**
     * Each frame, asks the library to draw for the slot number given to the constructor: the
     * no-signal image while sequence drawing is off, and decoded video otherwise.
     */
    private class ChannelRenderer extends GLRenderer
    {
        public ChannelRenderer(int channel, Context context, boolean sequenceImageDraw)
        {
            super(channel, context, sequenceImageDraw);
        }

        @Override
        public void onDrawFrame(GL10 unused)
        {
            super.onDrawFrame(unused);
            if (_bSequenceImageDraw != true)
            {
                System.out.println("sequence image draw");
                LivePlayerFour.this.mdsi.nSequenceimageDraw(_channel);
            }
            else
            {
                LivePlayerFour.this.mdsi.nDrawVideo(_channel);
            }
        }
    }

    /**
     * Only records which slot container was pressed. It returns false, so the gesture passes on to
     * the layout's listener, which decides between a swipe and a tap.
     */
    private View.OnTouchListener viewTouchListener = new View.OnTouchListener()
    {
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            int actionMask = event.getActionMasked();
            switch (actionMask)
            {
            case MotionEvent.ACTION_DOWN:
                touchViewTag = (String)v.getTag();
                NLog.d(TAG, "touchViewId = " + touchViewTag);
                break;
            }
            return false;
        }
    };

    private View.OnTouchListener layoutTouchListener = new View.OnTouchListener()
    {
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            int actionMask = event.getActionMasked();
            switch (actionMask)
            {
            case MotionEvent.ACTION_DOWN:
                touchDownX = event.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                // A move past either limit clears the pressed slot, so lifting the finger
                // afterwards cannot open LivePlayerOne.
                if (touchDownX - event.getX() > SWIPE_RIGHT_LIMIT || touchDownX - event.getX() < SWIPE_LEFT_LIMIT)
                {
                    touchViewTag = "";
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                break;
            // Swipes are checked first. Only a short move on a pressed slot that shows a channel
            // counts as a tap.
            case MotionEvent.ACTION_UP:
                swipeDeltaX = touchDownX - event.getX();
                if (swipeDeltaX < SWIPE_LEFT_LIMIT)
                {
                    prevPage();
                }
                else if (swipeDeltaX > SWIPE_RIGHT_LIMIT)
                {
                    nextPage();
                }
                else if (!"".equals(touchViewTag))
                {
                    // touch -> 1 channel live ok....
                	if(channelMaskNums[Integer.parseInt(touchViewTag)] == -1){
                    	return true;
                	}

                    // Follows the same steps as onSingleTap: stopped keeps the connection open,
                    // and the list position page * 4 + slot goes to LivePlayerOne.
                    stopped = true;
                    if (mdsi != null)
                    {
                        LivePlayerFour.this.mdsi.nStopDecoding();
                    }
                    else
                    {
                        NLog.e(TAG, "LivePlayerFour onTouch > libMdsi.nStopDecoding(); call fail !!");
                    }
                    NLog.d(TAG, "touchViewId = " + touchViewTag);
                    // goto Player1 activity
                    Intent playerOneIntent = new Intent(LivePlayerFour.this, LivePlayerOne.class);
                    playerOneIntent.putExtra("PageNum", pageIndex * SURFACE_COUNT + Integer.parseInt(touchViewTag));
                    playerOneIntent.putExtra("SelChannelList", selectedChannels);
                    playerOneIntent.putExtra("DvrType", dvrInfo.DvrType);
                    startActivityForResult(playerOneIntent, REQUEST_PLAYER_ONE);
                }
                return true;
            }
            return false;
        }
    };

    /**
     * Any result other than RESULT_OK finishes this screen. For the player request, needConnect
     * turns off and the ready flags are cleared, so that readySurfaceCb redraws the page without
     * reconnecting. The returned list position picks the page; for example, "PageNum" 6 gives page
     * 1. With no data, it behaves as a back press.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK)
        {
            if (p2pInterface != null)
            {
                p2pInterface.P2P_exit();
                p2pInterface = null;
            }

            finish();
        }
        switch (requestCode)
        {
        case REQUEST_PLAYER_ONE:
            needConnect = false;

            for (int i = 0; i < surfaceReady.length; i++)
            {
                surfaceReady[i] = false;
            }
            if (data == null)
            {
                onBackPressed();
                break;
            }
            pageIndex = data.getIntExtra("PageNum", 0) / SURFACE_COUNT;
            break;
        default:

            break;
        }
    }

    /**
     * Fills the dialog with a select-all row and then one row per channel, labelled chNum + 1.
     * Rows named in SetChannel start checked and are copied into the text field. For example, with
     * 4 channels and "1, 3" selected, rows 1 and 3 are checked and the text reads "1, 3". The
     * select-all row starts checked only when the number of selected entries equals the number of
     * channels.
     */
    private void buildChannelList()
    {
        ArrayList<ChannelList> channelList = getChannelList();
        if (channelList != null)
        {
            checkedState = new boolean[channelList.size() + 1];
            String setChennel = dvrInfo.SetChannel;
            setChennel = setChennel.replace(" ", "");
            String[] selChannel = setChennel.split(",");
            for (int i = 0; i < channelList.size(); i++)
            {
                checkedState[i] = false;
            }
            boolean isAllSelect = false;
            if (channelList.size() == selChannel.length)
            {
                isAllSelect = true;
            }
            ContentListInfo item = new ContentListInfo();
            item.setItem1("#");
            item.setItem2(getString(R.string.selete_all));
            item.setCheckBox(isAllSelect);
            channelItems.add(item);

            for (int i = 0; i < selChannel.length; i++)
            {
                if (!"".equals(selChannel[i]))
                {
                    // Only positive numbers mark a row. Blank entries, which are left by an empty
                    // SetChannel, are skipped by the check above.
                    if (Integer.parseInt(selChannel[i]) > 0)
                    {
                        checkedState[Integer.parseInt(selChannel[i])] = true;
                        appendChannelText(selChannel[i]);
                    }
                }
            }
            for (int i = 0; i < channelList.size(); i++)
            {
                item = new ContentListInfo();
                item.setItem1((channelList.get(i).chNum + 1) + "");
                item.setItem2(channelList.get(i).name);
                item.setCheckBox(checkedState[i + 1]);
                channelItems.add(item);

            }
        }
    }
}
