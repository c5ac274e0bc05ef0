/*
 * Runs a full-screen live view of one DVR channel at a time, paging through the channel numbers
 * passed in the launching Intent. Each page change pauses audio, sizes the view to the no-signal
 * image, posts page and channel details to uiHandler and tells MDSILib which channel to decode.
 * MDSILib then reports frame sizes and audio chunks through responseHandler, which resizes the GL
 * view and feeds an AudioTrack through a background playback thread. ChannelRenderer draws on the
 * GL thread and also performs a screen capture when the capture button has raised a flag. Click
 * and touch listeners drive the title and side bars, the PTZ and preset panels and a zoom mode.
 * onPause either only stops decoding after a back press, or closes the live session and ends the
 * process.
 */
package com.renrarel.advrvue.live;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.net.Uri;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.PixelCopy;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.renrarel.advrvue.GLRenderer;
import com.renrarel.advrvue.MDSILib;
import com.renrarel.advrvue.OpenGLSurfaceView;
import com.renrarel.advrvue.R;
import com.renrarel.advrvue.dvrlist.DvrDetail;
import com.renrarel.common.ChannelList;
import com.renrarel.common.DialogUtils;
import com.renrarel.common.ImageFrameInfo;
import com.renrarel.common.NLog;
import com.renrarel.common.PriorityAsyncTask;
import com.renrarel.common.Properties;
import com.renrarel.common.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.nio.IntBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

public class LivePlayerOne extends Activity implements OpenGLSurfaceView.Listener {

    private static final String TAG_LOG="LivePlayerOne";
    /**
     * Zero-based position in selChannelList of the channel on screen. It wraps in both directions
     * in showNextPage and showPrevPage and is returned to the caller as the PageNum extra.
     */
    private int pageIndex = 0;

    private View titleBar;
    private View sideBar;
    private TextView pageTitleView;
    private TextView allPageNumView;
    private TextView curPageNumView;

    /**
     * Set only when the user leaves with the back key or the title back button. onPause reads it
     * to stop decoding instead of closing the live session and killing the process.
     */
    private boolean exiting = false;

    /**
     * Filled on the UI thread and drained by AudioPlaybackThread; created here, so it exists
     * before the thread first reads it.
     */
    Vector<byte[]> audioQueue = new Vector<byte[]>();
    /**
     * Channel descriptions from MDSILib, fetched again on every selectChannel and indexed by the
     * zero-based channel number held in channelMask[0].
     */
    private ArrayList<ChannelList> channelList;
    /**
     * Channel numbers as one-based decimal strings, one per page, from the SelChannelList extra;
     * for example "3" selects channel 2.
     */
    private String[] selChannelList;
    private int sampleSize;

    private ScaleGestureDetector scaleDetector;
    protected ChannelInformation _channels = null;
    /**
     * Only element 0 is set to a channel; -1 means no channel is selected, and Resize messages are
     * ignored in that state.
     */
    private int[] channelMask = {-1, -1, -1, -1};
    private MDSILib mdsiLib = null;
    private String dvrType = "";
    /**
     * Last frame width and height reported by a Resize message. selectChannel zeroes it so the
     * first Resize after a page change always resizes the surface.
     */
    private int[] videoSize = {0, 0};
    private boolean surfaceReady = false;
    private static final int MSG_NONE = 0;
    private static final int MSG_PAGE_INFO = MSG_NONE+1;
    private static final int MSG_CHANNEL_INFO = MSG_NONE+2;
    private static final int MSG_RESERVED_3 = MSG_NONE+3;
    private static final int MSG_RESERVED_4 = MSG_NONE+4;
    private static final int MSG_RESERVED_5 = MSG_NONE+5;
    private static final int MSG_RESERVED_6 = MSG_NONE+6;
    private static final int MSG_RESERVED_7 = MSG_NONE+7;
    private static final int MSG_RESERVED_8 = MSG_NONE+8;
    private static final int MSG_RESERVED_9 = MSG_NONE+9;
    private static final int MSG_RESERVED_10 = MSG_NONE+10;
    /**
     * Compared against msg.what in uiHandler to show a capture result; both capture methods post
     * it from the GL thread.
     */
    private static final int MSG_CAPTURE_RESULT = 17294057;
    private AudioTrack audioTrack = null;
    private byte[] audioChunk;

    private boolean playbackPaused = false;

    private boolean titleBarVisible = true;
    private boolean sideBarVisible = true;
    private boolean zoomMode = false;
    /**
     * True while a one-finger drag may pan the zoomed picture. Scaling clears it and lifting the
     * finger sets it again.
     */
    private boolean zoomPanning = false;
    private boolean controlsVisible=true;
    private boolean presetVisible=false;
    private boolean ptzVisible=false;
    /**
     * False while a PTZ direction or zoom button is held. Code that hides the PTZ panel or changes
     * page sends the stop command first when it is false, so the camera is not left moving.
     */
    private boolean ptzIdle = true;
    /**
     * Size the GL view was last given by resizeSurface. It is written on the UI thread and read by
     * both capture methods on the GL thread to size the bitmap.
     */
    private int videoWidth=0;
    private int videoHeight=0;
    private View ptzPanel;
    private View presetPanel;
    private ProgressDialog progressDialog;

    /**
     * Horizontal position where the current touch started; the swipe offset is this value minus
     * the lift position.
     */
    private float touchStartX = 0.0f;
    private float swipeOffset = 0.0f;
    /**
     * Swipe thresholds in pixels: an offset below -200 (finger moved right) shows the previous
     * page, and one above 200 (finger moved left) shows the next one.
     */
    private final  int swipeLeftLimit = -200;
    private final  int swipeRightLimit = 200;
    /**
     * Last touch position while zoomed; each move measures its step from here and then replaces
     * it.
     */
    private float pinchFocusX = 0.0f;
    private float pinchFocusY = 0.0f;
    /**
     * Raised by the capture button on the UI thread and consumed by ChannelRenderer.onDrawFrame on
     * the GL thread.
     */
    private boolean captureRequested=false;
    private final MessageHandler responseHandler=new MessageHandler(this);
    /**
     * Receives MDSILib messages. Holding the activity only weakly lets it be collected while
     * messages are still queued, and any message that arrives after that is dropped.
     */
    private static class MessageHandler extends Handler {
        private final WeakReference<LivePlayerOne> owner;
        public MessageHandler(LivePlayerOne activity) {
            owner = new WeakReference<LivePlayerOne>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            LivePlayerOne activity = owner.get();
            if (activity != null) {
                activity.handleDeviceMessage(msg);
            }
        }
    }
    private final int MODE_DRAG = 1;
    private final int MODE_ZOOM = 2;
    private boolean finishing=false;
    private AudioPlaybackThread audioThread=null;
    /**
     * Set in onPause; while it is true every AudioUpdate message is dropped, and onResume does not
     * reset it.
     */
    private boolean paused=false;


    /**
     * Sets zoomBusy for about one second, so a second tap on the zoom button in that time cannot
     * re-enter zoom mode. It is also started whenever the bars are hidden.
     */
    private class ZoomDelayTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... arg0) {
            try
            {
                // Runs on the background thread. An interrupt only ends the wait early, and
                // onPostExecute still clears zoomBusy.
                Thread.sleep(1000);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            setZoomControlsEnabled(true);
            zoomBusy=false;
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread inside execute, before the sleep starts, so zoomBusy is
            // already true when execute returns to the click handler.
            setZoomControlsEnabled(false);
            zoomBusy=true;
            super.onPreExecute();
        }

    }

    /**
     * Runs loadChannelAndVideo off the UI thread. It is started from initVideo and again each time
     * the surface reports ready.
     */
    private class LoadChannelTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... arg0) {
            // The UI changes this triggers are posted through uiHandler and runOnUiThread, so they
            // run on the main thread.
            loadChannelAndVideo();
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

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }
    /**
     * Blocks the zoom button for the lifetime of a ZoomDelayTask; it is set and cleared only on
     * the UI thread.
     */
    private boolean zoomBusy = false;

    /**
     * Keeps the activity flags and the GL view's zoom mode in step. Leaving zoom mode also resets
     * the view's zoom scale, while entering it keeps the current scale.
     */
    private void setZoomMode(boolean mode)
    {
        if(mode==false)
        {
            _channels.glView.resetZoomScale();
        }
        zoomMode=mode;
        zoomPanning=mode;
        _channels.glView.setZoomMode(mode);
    }


    /**
     * Clears zoomPanning on every scale step, so a two-finger pinch is not also taken as a pan.
     * Returning true tells the detector the step was handled, so the next factor is measured from
     * the current span.
     */
    private class PinchZoomListener extends ScaleGestureDetector.SimpleOnScaleGestureListener
    {

        @Override
        public boolean onScale(ScaleGestureDetector detector)
        {
            zoomPanning=false;
            float scale=detector.getScaleFactor();
            return true;
        }

    }

    /**
     * Sizes the GL view to the full display; the width and height arguments are not read. The work
     * is posted to the UI thread, so videoWidth and videoHeight change only when the Runnable
     * runs, which may be after the caller returns.
     */
    private void resizeSurface(final int viewId,final int width,final int height)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                Point displaySize= getDisplaySize();

                GLSurfaceView glView=(OpenGLSurfaceView)findViewById(viewId);
                ViewGroup.LayoutParams videoLayoutParams = glView.getLayoutParams();
                videoLayoutParams.width = displaySize.x;
                videoLayoutParams.height = displaySize.y;
                glView.setLayoutParams(videoLayoutParams);
                videoWidth = displaySize.x;
                videoHeight= displaySize.y;
            }
        });
    }

    /**
     * Calls Display.getSize through reflection. If that method cannot be found or invoked, it
     * falls back to the display's getWidth and getHeight, so a size is returned either way.
     */
    private Point getDisplaySize()
    {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        try {
            Display.class.getMethod("getSize", Point.class).invoke(display, size);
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
     * Handles the title bar's page arrows and back button.
     */
    private OnClickListener titleClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.titleNextPage:
                    showNextPage();
                    break;

                case R.id.titlePrevPage:
                    showPrevPage();
                    break;

                case R.id.titlebtnback:
                    // Audio is stopped only if the playback thread exists. The queue is emptied
                    // and the track flushed so nothing buffered plays after leaving. audioTrack is
                    // set here because the thread is created only after the track.
                    if(audioThread!=null){
                        audioThread.pause();
                        audioQueue.removeAllElements();
                        audioTrack.pause();
                        audioTrack.flush();
                        audioTrack.stop();
                    }
                    exiting = true;
                    // exiting is set before finish so that onPause only stops decoding instead of
                    // tearing the whole session down.
                    mdsiLib.nStopDecoding();
                    Intent i=new Intent();

                    setResult(RESULT_OK,i);
                    i.putExtra("PageNum",pageIndex);
                    finish();
                    break;
            }
        }
    };

    /**
     * Handles the side bar's zoom, capture, PTZ and preset buttons. The PTZ and preset cases each
     * close the other panel first, so at most one of the two panels is visible.
     */
    private OnClickListener sideClickListener=new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch(v.getId())
            {
                case R.id.btnZoom:
                    if(zoomMode)
                    {
                        zoomMode=false;
                        setZoomMode(zoomMode);
                        v.setBackgroundResource(R.drawable.btn_live_zoom_nor);
                    }
                    else
                    {
                        // Zoom mode is entered only when no ZoomDelayTask is running; leaving it
                        // is never blocked.
                        if(!zoomBusy)
                        {
                            new ZoomDelayTask().execute();
                            zoomMode=true;
                            setZoomMode(zoomMode);
                            v.setBackgroundResource(R.drawable.btn_live_zoom_ro);
                        }
                    }
                    break;
                case R.id.btnCapture:
                    // Only raises the flag and highlights the button. The next frame drawn on the
                    // GL thread performs the capture, and the MSG_CAPTURE_RESULT handler restores
                    // the button.
                    captureRequested=true;
                    sideBar.findViewById(R.id.btnCapture).setBackgroundResource(R.drawable.btn_live_capture_ro);
                    break;
                case R.id.btnPTZ:
                    if(presetVisible==true)
                    {
                        presetVisible=false;
                        presetPanel.setVisibility(View.GONE);
                        sideBar.findViewById(R.id.btnPreset).setBackgroundResource(R.drawable.btn_live_preset_nor);
                    }
                    if(ptzVisible==true)
                    {
                        // A held PTZ move is stopped before the panel is hidden, so the camera is
                        // not left moving once its buttons are gone.
                        if (ptzIdle==false)
                        {
                            sendPtzCommand(0);
                            ptzIdle = true;
                        }
                        ptzVisible=false;
                        ptzPanel.setVisibility(View.GONE);
                        sideBar.findViewById(R.id.btnPTZ).setBackgroundResource(R.drawable.btn_live_ptz_nor);
                    }
                    else
                    {
                        ptzVisible=true;
                        ptzPanel.setVisibility(View.VISIBLE);
                        sideBar.findViewById(R.id.btnPTZ).setBackgroundResource(R.drawable.btn_live_ptz_ro);
                    }
                    break;
                case R.id.btnPreset:
                    if(ptzVisible==true)
                    {
                        if (ptzIdle==false)
                        {
                            sendPtzCommand(0);
                            ptzIdle = true;
                        }
                        ptzVisible=false;
                        ptzPanel.setVisibility(View.GONE);
                        sideBar.findViewById(R.id.btnPTZ).setBackgroundResource(R.drawable.btn_live_ptz_nor);

                    }
                    if(presetVisible==true)
                    {
                        presetVisible=false;
                        presetPanel.setVisibility(View.GONE);
                        sideBar.findViewById(R.id.btnPreset).setBackgroundResource(R.drawable.btn_live_preset_nor);
                    }
                    else
                    {
                        presetVisible=true;
                        presetPanel.setVisibility(View.VISIBLE);
                        sideBar.findViewById(R.id.btnPreset).setBackgroundResource(R.drawable.btn_live_preset_ro);
                    }

                    break;
            }
        }
    };

    /**
     * Sends a move command while a PTZ button is pressed and the stop command, code 0, when it is
     * lifted. mapPtzCommand translates the codes; for example the down button's 7 becomes
     * MDSILib.PTZ_Command.pDOWN.
     */
    private OnTouchListener ptzTouchListener=new OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {

            int action = motionEvent.getAction();
            // The camera is marked as moving before the command is sent, so the panel and page
            // handlers can stop it later.
            if (action == MotionEvent.ACTION_DOWN) {
                ptzIdle = false;
                switch (view.getId()) {
                    case R.id.btnptzdown:
                        findViewById(R.id.btnptzdown).setBackgroundResource(R.drawable.ptz_down_ro);
                        sendPtzCommand(7);
                        break;
                    case R.id.btnptzdownleft:
                        findViewById(R.id.btnptzdownleft).setBackgroundResource(R.drawable.ptz_downleft_ro);
                        sendPtzCommand(6);
                        break;
                    case R.id.btnptzdownright:
                        findViewById(R.id.btnptzdownright).setBackgroundResource(R.drawable.ptz_downright_ro);
                        sendPtzCommand(8);
                        break;
                    case R.id.btnptzleft:
                        findViewById(R.id.btnptzleft).setBackgroundResource(R.drawable.ptz_left_ro);
                        sendPtzCommand(4);
                        break;
                    case R.id.btnptzup:
                        findViewById(R.id.btnptzup).setBackgroundResource(R.drawable.ptz_up_ro);
                        sendPtzCommand(2);
                        break;
                    case R.id.btnptzupleft:
                        findViewById(R.id.btnptzupleft).setBackgroundResource(R.drawable.ptz_upleft_ro);
                        sendPtzCommand(1);
                        break;
                    case R.id.btnptzright:
                        findViewById(R.id.btnptzright).setBackgroundResource(R.drawable.ptz_right_ro);
                        sendPtzCommand(5);
                        break;
                    case R.id.btnptzupright:
                        findViewById(R.id.btnptzupright).setBackgroundResource(R.drawable.ptz_upright_ro);
                        sendPtzCommand(3);
                        break;
                    case R.id.btnptzzoomin:
                        findViewById(R.id.btnptzzoomin).setBackgroundResource(R.drawable.ptz_zoom_plus_ro);
                        sendPtzCommand(9);
                        break;
                    case R.id.btnptzzoomout:
                        findViewById(R.id.btnptzzoomout).setBackgroundResource(R.drawable.ptz_zoom_minus_ro);
                        sendPtzCommand(10);
                        break;
                }
            } else if (action == MotionEvent.ACTION_UP) {
                switch (view.getId()) {
                    case R.id.btnptzdown:
                        findViewById(R.id.btnptzdown).setBackgroundResource(R.drawable.ptz_down);
                        break;
                    case R.id.btnptzdownleft:
                        findViewById(R.id.btnptzdownleft).setBackgroundResource(R.drawable.ptz_downleft);
                        break;
                    case R.id.btnptzdownright:
                        findViewById(R.id.btnptzdownright).setBackgroundResource(R.drawable.ptz_downright);
                        break;
                    case R.id.btnptzleft:
                        findViewById(R.id.btnptzleft).setBackgroundResource(R.drawable.ptz_left);
                        break;
                    case R.id.btnptzright:
                        findViewById(R.id.btnptzright).setBackgroundResource(R.drawable.ptz_right);
                        break;
                    case R.id.btnptzup:
                        findViewById(R.id.btnptzup).setBackgroundResource(R.drawable.ptz_up);
                        break;
                    case R.id.btnptzupleft:
                        findViewById(R.id.btnptzupleft).setBackgroundResource(R.drawable.ptz_upleft);
                        break;
                    case R.id.btnptzupright:
                        findViewById(R.id.btnptzupright).setBackgroundResource(R.drawable.ptz_upright);
                        break;
                    case R.id.btnptzzoomin:
                        findViewById(R.id.btnptzzoomin).setBackgroundResource(R.drawable.ptz_zoom_plus);
                        break;
                    case R.id.btnptzzoomout:
                        findViewById(R.id.btnptzzoomout).setBackgroundResource(R.drawable.ptz_zoom_minus);
                        break;
                }

                // The stop is sent on every lift, whichever button it was.
                sendPtzCommand(0);
                ptzIdle = true;
            }
            // Returning true consumes ACTION_DOWN, which the view needs in order to receive the
            // matching ACTION_UP.
            return true;
        }
    };

    /**
     * Maps preset buttons 1 to 10 to indices 0 to 9 and sends the index for the channel on screen.
     * A view not in the list sends 0.
     */
    private OnClickListener presetClickListener=new OnClickListener() {
        @Override
        public void onClick(View view) {
            int setValue=0;

            switch(view.getId())
            {
                case R.id.btnPreset1:
                    setValue=0;
                    break;
                case R.id.btnPreset2:
                    setValue=1;
                    break;
                case R.id.btnPreset3:
                    setValue=2;
                    break;
                case R.id.btnPreset4:
                    setValue=3;
                    break;
                case R.id.btnPreset5:
                    setValue=4;
                    break;
                case R.id.btnPreset6:
                    setValue=5;
                    break;
                case R.id.btnPreset7:
                    setValue=6;
                    break;
                case R.id.btnPreset8:
                    setValue=7;
                    break;
                case R.id.btnPreset9:
                    setValue=8;
                    break;
                case R.id.btnPreset10:
                    setValue=9;
                    break;
            }
            // channelMask[0] is -1 when no channel is selected, and that value is passed on
            // unchanged.
            mdsiLib.nPresetCommand(channelMask[0],setValue);
        }
    };
    /**
     * Consumes every touch on the title and side bars, so those touches go no further in touch
     * handling.
     */
    private OnTouchListener blockTouchListener=new OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            return true;
        }
    };
    /**
     * Touch handling for the video container. Outside zoom mode, a lift ends either a swipe or a
     * tap. With a 100 px start and a 350 px lift the offset is -250, which is below -200, so the
     * previous page is shown. An offset between -200 and 200 toggles the bars. In zoom mode the
     * scale detector sees every event, and single-finger moves are tracked for panning.
     */
    private OnTouchListener joinTouchListener=new OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // The detector is fed before the switch, so it sees the down and pointer events it
            // needs to start a pinch.
            if(zoomMode)
                scaleDetector.onTouchEvent(motionEvent);
            switch(motionEvent.getActionMasked())
            {
                case MotionEvent.ACTION_DOWN:
                    if(zoomMode)
                    {
                        pinchFocusX=motionEvent.getX();
                        pinchFocusY=motionEvent.getY();
                    }
                    else
                    {
                        touchStartX = motionEvent.getX();
                    }
                    // Returning true for ACTION_DOWN makes the view deliver the rest of the
                    // gesture.
                    return true;

                case MotionEvent.ACTION_UP:
                    if(zoomMode)
                    {
                        // Lifting the finger after a pinch allows panning again on the next drag.
                        zoomPanning=true;
                        return true;
                    }

                    swipeOffset = touchStartX - motionEvent.getX();

                    if (swipeOffset < swipeLeftLimit) {

                        showPrevPage();

                    } else if (swipeOffset > swipeRightLimit) {

                        showNextPage();

                    } else {

                        // Hiding the bars also starts a ZoomDelayTask, which blocks entering zoom
                        // mode for about one second.
                        if (controlsVisible) {
                            new ZoomDelayTask().execute();
                            controlsVisible = false;
                            setTitleBarVisible(controlsVisible);
                            setSideBarVisible(controlsVisible);

                        } else {
                            controlsVisible = true;
                            setTitleBarVisible(controlsVisible);
                            setSideBarVisible(controlsVisible);
                        }
                    }
                    return true;
                case MotionEvent.ACTION_MOVE:
                    // Panning is tracked only while no pinch is in progress. The step is measured
                    // from the last position, which is then moved forward so the next step is
                    // relative to it.
                    if(!scaleDetector.isInProgress() && zoomMode && zoomPanning)
                    {
                        float moveX=motionEvent.getX()-pinchFocusX;
                        float moveY=motionEvent.getY()-pinchFocusY;

                        pinchFocusX=motionEvent.getX();
                        pinchFocusY=motionEvent.getY();
                    }
                    return true;
                // Consumed so the second finger's down counts as handled; only the scale detector
                // acts on it.
                case MotionEvent.ACTION_POINTER_DOWN:
                    scaleDetector.getFocusX();
                    scaleDetector.getFocusY();
                    return true;
            }

            return false;
        }
    };

    /**
     * Tap callback from the GL view. It is ignored in zoom mode, so taps while zoomed do not hide
     * the bars.
     */
    @Override
    public void onSingleTap(int surfaceNum) {

        if (zoomMode) {
            return;
        }

        // toggle the title bar and the side bar
        if (controlsVisible) {
            new ZoomDelayTask().execute();
            controlsVisible = false;
            setTitleBarVisible(controlsVisible);
            setSideBarVisible(controlsVisible);
        } else {
            controlsVisible = true;
            setTitleBarVisible(controlsVisible);
            setSideBarVisible(controlsVisible);
        }
    }

    @Override
    public void onDoubleTap(int surfaceNum) {
    }

    /**
     * Records the start of a possible swipe reported by the GL view.
     */
    @Override
    public void OnTouchDown(final MotionEvent e)
    {
        touchStartX= e.getX();
    }

    /**
     * Uses the same thresholds as the container listener but never toggles the bars, since taps
     * arrive through onSingleTap. Both fields are zeroed so an old start cannot affect the next
     * gesture.
     */
    @Override
    public void OnTouchUp(final MotionEvent e)
    {
        swipeOffset = touchStartX - e.getX();

        if (swipeOffset < swipeLeftLimit) {
            showPrevPage();

        } else if (swipeOffset > swipeRightLimit) {
            showNextPage();
        }

        touchStartX = 0;
        swipeOffset = 0;
    }

    /**
     * Created on the main thread with the activity, so its messages run there. Background code
     * such as loadChannelAndVideo posts its UI changes through it.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // arg1 is the one-based page and arg2 the page count, as prepared by showPageInfo.
                case MSG_PAGE_INFO:
                    int curPage = msg.arg1;
                    int totalNum = msg.arg2;
                    curPageNumView.setText(curPage + " ");
                    allPageNumView.setText("/ " + totalNum);
                    break;

                case MSG_CHANNEL_INFO:
                    ChannelList cl = (ChannelList) msg.obj;
                    pageTitleView.setText(cl.name);
                    // Controls are reset before the per-channel checks, so the enable calls below
                    // decide the final state of the PTZ, preset, capture and zoom buttons.
                    resetPageControls();

                    // Only the value 1 enables; any other bPTZ value disables both PTZ and preset.
                    if (cl.bPTZ == 1) // PTZ카메라이면
                        setPtzEnabled(true);
                    else
                        setPtzEnabled(false);

                    if (cl.bExist == 1) // 채널정보가 존재하면
                        setCaptureZoomEnabled(true);
                    else
                        setCaptureZoomEnabled(false);

                    break;

                // Posted by both capture methods with either the saved-path text or an exception's
                // message.
                case MSG_CAPTURE_RESULT:
                    sideBar.findViewById(R.id.btnCapture).setBackgroundResource(R.drawable.btn_live_capture_nor);
                    String resultMsg = (String) msg.obj;
                    resultMsg = String.format(resultMsg);
                    DialogUtils.DialogOK(LivePlayerOne.this, resultMsg);
                    break;
            }
        }
    };

    /**
     * Callbacks from the live surface. A ready surface loads the current channel again, and a
     * finished capture reports its path under /advrvue/capture/.
     */
    public LiveSurfaceView.ChildSurfaceCallback readySurfaceViewCallback = new LiveSurfaceView.ChildSurfaceCallback() {

        @Override
        public void readySurfaceCb(int completedLayoutIndex) {
            surfaceReady = true;
            new LoadChannelTask().executeOnExecutor(PriorityAsyncTask.THREAD_POOL_EXECUTOR);
        }

        @Override
        public void captureScreenCb(String filename) {
            showCaptureResult("/advrvue/capture/" + filename);
        }

    };

    /**
     * Renderer for the single channel. After the base class draws, it either draws the sequence
     * image, or, when _bSequenceImageDraw is true, performs any pending capture and then asks
     * MDSILib to draw video.
     */
    private class ChannelRenderer extends GLRenderer
    {
        public ChannelRenderer(int channel, final Context context, boolean sequenceImageDraw) {
            super(channel, context, sequenceImageDraw);
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            super.onDrawFrame(gl);

            // updateVideoSize and loadChannelAndVideo call SetSurfaceImageDraw on this renderer
            // when a frame size arrives or a page is loading.
            if (_bSequenceImageDraw == false) {
                System.out.println("sequence image draw");
                mdsiLib.nSequenceimageDraw(_channel);
            } else {
                // the capture reads the frame that is being drawn on the GL thread
                if (captureRequested) {
                    // Cleared before capturing, so each button press leads to at most one capture
                    // attempt even if that attempt fails.
                    captureRequested = false;

                    // PixelCopy exists from API 24. Older systems read the GL framebuffer
                    // directly, which works here because this thread holds the GL context.
                    if (Build.VERSION.SDK_INT >= 24) {
                        captureWithPixelCopy();

                    } else {
                        captureWithGlReadPixels();

                    }
                }
                // The value passed is pageIndex modulo 4, so page index 5 passes 1 and index 4
                // passes 0.
                mdsiLib.nDrawVideo(pageIndex % 4);
            }
        }
    }

    /**
     * Copies the GL view into a bitmap of videoWidth by videoHeight and saves it as a JPEG named
     * IMG_ plus a yyyyMMdd_HHmmss timestamp. It runs on the GL thread and blocks it for up to one
     * second while PixelCopyHelper waits for the copy.
     */
    private void captureWithPixelCopy()
    {
        PixelCopyHelper pixelcopyHelper = new PixelCopyHelper();

        if (Build.VERSION.SDK_INT >= 24) {

            SimpleDateFormat sdfNow = new SimpleDateFormat("yyyyMMdd_HHmmss");
            String time = sdfNow.format(new Date());
            String fileName = "IMG_" + time + ".jpg";

            // Both sizes must be above zero, since Bitmap.createBitmap rejects a zero width or
            // height.
            Bitmap bmt = Bitmap.createBitmap(
                    videoWidth,
                    videoHeight,
                    Bitmap.Config.ARGB_8888);

            pixelcopyHelper.copyFromView(_channels.glView, bmt);

            File screens_dir = null;
            // Falls back to an app-private directory named screens when external storage is not
            // mounted. Either way the file goes into an advrvue/capture subfolder, which is
            // created if missing.
            if ("mounted".equals(Environment.getExternalStorageState())) {
                screens_dir = Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            } else {
                screens_dir = getDir("screens", Context.MODE_PRIVATE);
            }
            // 디렉토리 없으면 만들기
            String dirPath = screens_dir.getAbsolutePath() + "/advrvue/capture/";
            File fileCacheItem = new File(dirPath);
            if ((!fileCacheItem.exists()))
                fileCacheItem.mkdirs();

            String picturePath = dirPath + fileName;

            NLog.d(TAG_LOG, "--> picturePath : %s", picturePath);

            // try-with-resources closes the stream even if compress or flush throws. A second
            // capture within the same second gets the same name, and FileOutputStream overwrites
            // the earlier file.
            try (FileOutputStream fos = new FileOutputStream(picturePath))
            {

                bmt.compress(
                        Bitmap.CompressFormat.JPEG,
                        100,
                        fos);

                fos.flush();
                fos.close();

                // The media scanner broadcast makes the saved picture visible to gallery apps.
                getApplicationContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
                        .parse("file://" + picturePath)));

                if (uiHandler != null) {

                    String resultMsg = getString(R.string.savescreenshot);

                    resultMsg = String.format(resultMsg, "/advrvue/capture/" + fileName);

                    uiHandler.sendMessage(uiHandler.obtainMessage(
                            MSG_CAPTURE_RESULT,
                            resultMsg));
                }
            } catch (FileNotFoundException e) {
                // On failure the exception text is posted instead, so the MSG_CAPTURE_RESULT
                // handler still restores the capture button.
                e.printStackTrace();
                if (uiHandler == null)
                    return;
                uiHandler.sendMessage(uiHandler.obtainMessage(MSG_CAPTURE_RESULT, e.getLocalizedMessage()));
            } catch (IOException e) {
                e.printStackTrace();
                if (uiHandler == null)
                    return;
                uiHandler.sendMessage(uiHandler.obtainMessage(MSG_CAPTURE_RESULT, e.getLocalizedMessage()));
            }
        }
    }

    /**
     * Turns the asynchronous PixelCopy.request into a blocking call. The caller holds this
     * object's monitor, issues the request and waits; the callback, delivered on a separate
     * HandlerThread, stores the result and notifies. The result is the PixelCopy code, or -1 if no
     * callback came within one second.
     */
    @RequiresApi(api = 24)
    private static class PixelCopyHelper implements PixelCopy.OnPixelCopyFinishedListener
    {
        private int resultCode = -1;

        private static Handler callbackHandler;

        /**
         * One thread is shared by all instances. The callback has to run on a thread other than
         * the waiting one, or the waiter would block its own notification.
         */
        static
        {
            HandlerThread callbackThread = new HandlerThread("PixelCopyHelper");
            callbackThread.start();
            callbackHandler = new Handler(callbackThread.getLooper());
        }

        /**
         * Must be called while holding this object's monitor, as both copy methods do; wait
         * releases the monitor so onPixelCopyFinished can enter and notify.
         */
        private int waitForResult()
        {
            try
            {
                wait(1000);
            } catch (InterruptedException e)
            {
                System.out.println("PixelCopy request didn't complete within 1s");
            }
            return resultCode;
        }

        /**
         * The monitor is held from the request until wait releases it. A callback that fires at
         * once must therefore wait for the lock, so its notify is not lost.
         */
        public int copyFromSurface(Surface src, Bitmap dst)
        {
            synchronized (this)
            {
                PixelCopy.request(src, dst, this, callbackHandler);
                return waitForResult();
            }
        }

        public int copyFromView(SurfaceView src, Bitmap dst)
        {
            synchronized (this)
            {
                PixelCopy.request(src, dst, this, callbackHandler);
                return waitForResult();
            }
        }

        @Override
        public void onPixelCopyFinished(int copyResult)
        {
            // Runs on the callback thread and can enter only while the requester is waiting or
            // after it has given up.
            synchronized (this)
            {
                resultCode = copyResult;
                this.notify();
            }
        }
    }

    /**
     * Restores the capture button and shows the formatted save path in a dialog.
     */
    private void showCaptureResult(final String filename) {

        sideBar.findViewById(R.id.btnCapture).setBackgroundResource(R.drawable.btn_live_capture_nor);

        final String resultMsg = String.format(getString(R.string.savescreenshot), filename);

        DialogUtils.DialogOK(this, resultMsg);
    }

    /**
     * Nulling the field after dismiss makes a second call do nothing.
     */
    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Capture path for systems below API 24, run on the GL thread inside onDrawFrame, where
     * glReadPixels can reach the current framebuffer. It saves a PNG named IMG_ plus a timestamp
     * under Properties.AppImageFolder and reports through uiHandler as the JPEG path does.
     */
    private void captureWithGlReadPixels() {
        // Two int arrays of width times height are allocated. For example, 1920 by 1080 gives
        // 2,073,600 pixels, about 8.3 MB for each array.
        int screenshotSize = videoWidth * videoHeight;
        int pixelsBuffer[] = new int[screenshotSize];
        int flippedBuffer[] = new int[screenshotSize];
        IntBuffer ib = IntBuffer.wrap(pixelsBuffer);
        ib.position(0);
        GLES20.glReadPixels(0, 0, videoWidth, videoHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, ib);

        // GL rows start at the bottom: flip the rows and swap red and blue
        int pixel;
        for (int row = 0; row < videoHeight; row++) {
            for (int col = 0; col < videoWidth; col++) {
                pixel = pixelsBuffer[row * videoWidth + col];
                // Row r moves to row height-1-r, so with a height of 480 row 0 becomes row 479.
                // The masks keep bytes 3 and 1 and swap bytes 2 and 0, so 0x11223344 becomes
                // 0x11443322. The right shift is masked to one byte, so sign extension from the
                // top bit does not leak in.
                flippedBuffer[(videoHeight - row - 1) * videoWidth + col] =
                        ((pixel & 0xff00ff00) | ((pixel << 16) & 0x00ff0000) | ((pixel >> 16) & 0x000000ff));
            }
        }

        Bitmap bmt = Bitmap.createBitmap(
                flippedBuffer,
                videoWidth,
                videoHeight,
                Bitmap.Config.ARGB_8888);

        SimpleDateFormat sdfNow = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String time = sdfNow.format(new Date());
        String fileName = "IMG_" + time + ".png";
        // AppImageFolder is used both as the directory to create and as the prefix of the file
        // path, so it has to end with a path separator.
        String picturePath = Properties.AppImageFolder + fileName;

        File fileCacheItem = new File(Properties.AppImageFolder);
        if ((!fileCacheItem.exists()))
            fileCacheItem.mkdirs();

        try (FileOutputStream fos = new FileOutputStream(picturePath)) {
            bmt.compress(
                    Bitmap.CompressFormat.PNG,
                    100, fos);

            fos.flush();
            fos.close();

            getApplicationContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
                    .parse("file://" + picturePath)));

            if (uiHandler != null) {
                String resultMsg = getString(R.string.savescreenshot);

                resultMsg = String.format(resultMsg, "/advrvue/capture/" + fileName);

                uiHandler.sendMessage(uiHandler.obtainMessage(
                        MSG_CAPTURE_RESULT,
                        resultMsg));
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            if (uiHandler == null)
                return;
            uiHandler.sendMessage(uiHandler.obtainMessage(MSG_CAPTURE_RESULT, e.getLocalizedMessage()));
        } catch (IOException e) {
            e.printStackTrace();
            if (uiHandler == null)
                return;
            uiHandler.sendMessage(uiHandler.obtainMessage(MSG_CAPTURE_RESULT, e.getLocalizedMessage()));
        }
    }

    /**
     * Returns the list MDSILib holds; selectChannel fetches it again on every page change.
     */
    private ArrayList<ChannelList> getChannelList() {
        return mdsiLib.getChannel();
    }

    /**
     * Reads the page index, selected channels and DVR type from the Intent, then builds the views.
     * initViews ends in initVideo, which starts the first channel load. The scale detector must
     * exist before any touch reaches joinTouchListener.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.liveplayerone);

        // MDSILib is a shared instance; onPause may delete it with live_deleteInstance and null
        // this field.
        if (mdsiLib == null) {
            mdsiLib = MDSILib.getInstance();
        }
        Intent intent=getIntent();
        pageIndex=intent.getIntExtra("PageNum",0);
        selChannelList=intent.getStringArrayExtra("SelChannelList");
        dvrType=intent.getStringExtra("DvrType");

        scaleDetector = new ScaleGestureDetector(LivePlayerOne.this, new PinchZoomListener());
        NLog.e(TAG_LOG, "--> LIvePlayerOne onCreate : "+dvrType);

        initViews();
    }

    /**
     * Only the AudioTrack is released here; the live-session teardown is in onPause.
     */
    @Override
    protected void onDestroy() {
        NLog.e(TAG_LOG, "LivePlayerOne onDestroy");
        if (audioTrack != null)
            audioTrack.release();
        super.onDestroy();
    }

    /**
     * The back key does the same as the title back button: it stops audio, sets exiting, stops
     * decoding and finishes with RESULT_OK.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) // 선택된 화면을 닫을것
        {
            if(audioThread!=null){
                audioThread.pause();
                audioQueue.removeAllElements();
                audioTrack.pause();
                audioTrack.flush();
                audioTrack.stop();
            }
            exiting = true;
            mdsiLib.nStopDecoding();
            Intent i =new Intent();

            setResult(RESULT_OK,i);
            i.putExtra("PageNum",pageIndex);
            finish();
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * There are three outcomes. If the app is no longer in the foreground, or if the pause did not
     * follow a back press, the live session is closed, the MDSILib instance is deleted and the
     * process is killed. After a back press, only decoding is stopped and the audio thread is
     * interrupted.
     */
    @Override
    protected void onPause()
    {
        super.onPause();
        paused=true;
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        NLog.e(TAG_LOG, "LIvePlayerOne onPause");
        // isAppInBackground checks whether the whole app has left the foreground, not just this
        // activity.
        if (isAppInBackground(this)) {
            mdsiLib.setReadyFragment(false);

            if(mdsiLib!=null){
                _channels = null;
                mdsiLib.nCloseLive();
                mdsiLib.nDisconnectSite();
                MDSILib.live_deleteInstance();
                mdsiLib = null;
            }

            Intent i = new Intent();
            setResult(RESULT_CANCELED,i);
            i.putExtra("PageNum",pageIndex);

            moveTaskToBack(true);
            finish();
            android.os.Process.killProcess(android.os.Process.myPid());
        } else {
            if (mdsiLib != null)
                mdsiLib.setReadyFragment(false);

            // exiting is false when the pause came from anything other than a back press, such as
            // another activity covering this one.
            if (!exiting) {
                Intent i = new Intent();
                setResult(RESULT_CANCELED, i);
                if (mdsiLib != null) {
                    _channels=null;
                    mdsiLib.nCloseLive();
                    mdsiLib.nDisconnectSite();
                    MDSILib.live_deleteInstance();
                    mdsiLib = null;
                }
                moveTaskToBack(true);
                finish();
                android.os.Process.killProcess(android.os.Process.myPid());
            } else {
                mdsiLib.nStopDecoding();
            }

            // Interrupting ends the playback loop at its next check, or at once if it is parked in
            // lock.wait, whose InterruptedException lands in the loop's catch.
            if (null != audioThread)
                audioThread.interrupt();
        }
    }

    /**
     * Reattaches responseHandler so MDSILib messages reach handleDeviceMessage again, and marks
     * the fragment ready. Nothing is done if onPause has already dropped the library.
     */
    @Override
    protected void onResume()
    {
        super.onResume();

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        NLog.e(TAG_LOG, "LIvePlayerOne onResume");

        if (mdsiLib != null)
        {
            mdsiLib.setResponseHandler(responseHandler);
            mdsiLib.setReadyFragment(true);
        }
    }

    /**
     * Handles MDSILib messages on the main thread. Resize fits the surface and renderer to the
     * decoded size, AudioUpdate queues PCM for playback, and LiveDisconnected shows a dialog that
     * returns to DvrDetail.
     */
    private void handleDeviceMessage(Message msg) {
        if (msg.what == MDSILib.Handler_Type.Resize.getIndex()) {
            ImageFrameInfo devInfo=(ImageFrameInfo) msg.obj;
            // 비디오 사이즈가 변경될때를 감지해서 창사이즈도 변경한다
            if(channelMask[0]==-1)
                return;
            // Resize messages for other decoders are ignored; only the channel in channelMask[0]
            // counts.
            if(channelMask[0]!=devInfo.decodeNum)
                return;

            // The view is resized only when the size changes, for example a 1280x720 frame after a
            // 704x480 one. The renderer receives the size on every message.
            if(videoSize[0]!=devInfo.iWidth || videoSize[1]!=devInfo.iHeight)
            {
                videoSize[0]=devInfo.iWidth;
                videoSize[1]=devInfo.iHeight;

                resizeSurface(R.id.surface,videoSize[0],videoSize[1]);
            }
            updateVideoSize(devInfo.iWidth,devInfo.iHeight);

        } else if (msg.what == MDSILib.Handler_Type.AudioUpdate.getIndex()) {

            if (paused)
                return;
            // mSampleSize is read from MDSILib and used as the track's sample rate.
            sampleSize = mdsiLib.mSampleSize;

            // The track is built once, on the first audio chunk, as 16-bit mono streaming output
            // with the smallest buffer the system allows for that rate. Later changes to the rate
            // do not rebuild it.
            if (audioTrack == null) {
                NLog.d(TAG_LOG, "--> AudioTrack : " + sampleSize);
                int audioBufferSize=AudioTrack.getMinBufferSize(sampleSize,AudioFormat.CHANNEL_OUT_MONO,AudioFormat.ENCODING_PCM_16BIT);
                audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                        sampleSize, AudioFormat.CHANNEL_OUT_MONO,
                        AudioFormat.ENCODING_PCM_16BIT, audioBufferSize,
                        AudioTrack.MODE_STREAM);
                // Flushing and stopping before play starts the new track from an empty buffer.
                audioTrack.flush();
                audioTrack.stop();
                audioTrack.play();
            }

            // The playback thread is created only after the track exists, since its loop calls
            // audioTrack methods directly.
            if(audioThread==null){
              audioThread = new AudioPlaybackThread();
              audioThread.start();
            }

            // A thread parked after a pause is idle; resumePlayback restarts the track and wakes
            // the thread before the chunk is queued.
            if(audioThread.isIdle())
              audioThread.resumePlayback();

            // msg.obj carries the PCM bytes. They are queued rather than written here, so the UI
            // thread never blocks in AudioTrack.write.
            byte[] chunk=(byte[]) msg.obj;
            audioThread.enqueue(chunk);

        } else if (msg.what == MDSILib.Handler_Type.LiveDisconnected.getIndex()) {
            // Confirming the dialog clears the activity stack back to DvrDetail.
            NLog.d(TAG_LOG, "handleMessage Handler_Type.LiveDisconnected");

            DialogUtils.DialogOK(this, R.string.progress_disconnectedfinish, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Utils.clearTopActivity(LivePlayerOne.this, DvrDetail.class);
                }
            });
        }
    }

    /**
     * Wires the title bar, side bar, PTZ panel and preset panel to their listeners and hides both
     * panels. It then starts the video through initVideo, so the views exist before the first
     * channel load posts to them.
     */
    private void initViews() {
        // Title
        titleBar = findViewById(R.id.TitleBar);
        pageTitleView = (TextView) titleBar.findViewById(R.id.PageTitle);

        titleBar.findViewById(R.id.titlebtnback).setOnClickListener(titleClickListener);
        titleBar.findViewById(R.id.titlebtnmenu).setVisibility(View.GONE);
        titleBar.findViewById(R.id.titlechannel).setVisibility(View.INVISIBLE);
        titleBar.findViewById(R.id.titlechannel).setClickable(false);
        titleBar.findViewById(R.id.titlechannel).setFocusable(false);
        titleBar.findViewById(R.id.titleNextPage).setOnClickListener(titleClickListener);
        titleBar.findViewById(R.id.titlePrevPage).setOnClickListener(titleClickListener);

        // Both bars consume their own touches, so taps on them are not also taken as taps on the
        // video.
        titleBar.setOnTouchListener(blockTouchListener);

        allPageNumView = (TextView) titleBar.findViewById(R.id.titleAllPageNum);
        curPageNumView = (TextView) titleBar.findViewById(R.id.titleCurPageNum);

        // Sidebar
        sideBar = findViewById(R.id.SideBar);
        sideBar.findViewById(R.id.btnCapture).setOnClickListener(sideClickListener);
        sideBar.findViewById(R.id.btnPTZ).setOnClickListener(sideClickListener);
        sideBar.findViewById(R.id.btnPreset).setOnClickListener(sideClickListener);
        sideBar.findViewById(R.id.btnZoom).setOnClickListener(sideClickListener);

        sideBar.setOnTouchListener(blockTouchListener);

        ptzPanel=findViewById(R.id.rlPTZView);
        findViewById(R.id.btnptzupleft).setOnTouchListener(ptzTouchListener);
        findViewById(R.id.btnptzup).setOnTouchListener(ptzTouchListener);
        findViewById(R.id.btnptzupright).setOnTouchListener(ptzTouchListener);
        findViewById(R.id.btnptzleft).setOnTouchListener(ptzTouchListener);
        findViewById(R.id.btnptzright).setOnTouchListener(ptzTouchListener);
        findViewById(R.id.btnptzdownleft).setOnTouchListener(ptzTouchListener);
        findViewById(R.id.btnptzdown).setOnTouchListener(ptzTouchListener);
        findViewById(R.id.btnptzdownright).setOnTouchListener(ptzTouchListener);
        findViewById(R.id.btnptzzoomout).setOnTouchListener(ptzTouchListener);
        findViewById(R.id.btnptzzoomin).setOnTouchListener(ptzTouchListener);

        presetPanel=findViewById(R.id.rlPresetView);
        findViewById(R.id.btnPreset1).setOnClickListener(presetClickListener);
        findViewById(R.id.btnPreset2).setOnClickListener(presetClickListener);
        findViewById(R.id.btnPreset3).setOnClickListener(presetClickListener);
        findViewById(R.id.btnPreset4).setOnClickListener(presetClickListener);
        findViewById(R.id.btnPreset5).setOnClickListener(presetClickListener);
        findViewById(R.id.btnPreset6).setOnClickListener(presetClickListener);
        findViewById(R.id.btnPreset7).setOnClickListener(presetClickListener);
        findViewById(R.id.btnPreset8).setOnClickListener(presetClickListener);
        findViewById(R.id.btnPreset9).setOnClickListener(presetClickListener);
        findViewById(R.id.btnPreset10).setOnClickListener(presetClickListener);

        ptzPanel.setVisibility(View.GONE);
        presetPanel.setVisibility(View.GONE);

        initVideo();
    }

    /**
     * Attaches the listener and renderer to the layout's GL view. The width is one less than
     * given. When the container has not been laid out yet its size is 0, which makes the width -1
     * (the value of LayoutParams.MATCH_PARENT) and the height 0.
     */
    private void setupSurface(int viewId,int width,int height)
    {
        OpenGLSurfaceView glView=(OpenGLSurfaceView)findViewById(viewId);

        ViewGroup.LayoutParams layoutParams = glView.getLayoutParams();

        layoutParams.width = width-1;
        layoutParams.height = height;

        glView.setLayoutParams(layoutParams);
        glView.setListener(this);

        // GLSurfaceView accepts a renderer only once, so the layout view gets exactly one: the
        // channel renderer when _channels exists, or a default GLRenderer otherwise.
        if (_channels != null)
            _channels.setGLView(glView);
        else
            glView.setRenderer(new GLRenderer());
    }
    /**
     * Builds the channel holder before setupSurface, so the layout view receives ChannelRenderer
     * rather than the default renderer. It then starts the first channel load in the background.
     */
    private void initVideo()
    {
        _channels = null;

        findViewById(R.id.rljoinview).setOnTouchListener(joinTouchListener);

        _channels = new ChannelInformation(new ChannelRenderer(0, this, false));

        setupSurface(R.id.surface,findViewById(R.id.rljoinview).getWidth(),findViewById(R.id.rljoinview).getHeight());
        new LoadChannelTask().executeOnExecutor(PriorityAsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Moving past the last page wraps to page 0; with three channels, index 2 moves to 0. When
     * called from a button or swipe, the load runs on the UI thread.
     */
    private void showNextPage() {
        NLog.d(TAG_LOG, "setNextPage()");

        // A held PTZ move is stopped first, because it was sent to the channel being left.
        if (!ptzIdle) {
            sendPtzCommand(0);
            ptzIdle = true;
        }
        int newIndex=pageIndex+1;

        if(selChannelList.length> newIndex)
            pageIndex=newIndex;
        else
            pageIndex=0;

        loadChannelAndVideo();
    }

    /**
     * Moving below page 0 wraps to the last page; with three channels, index 0 moves to 2.
     */
    private void showPrevPage() {
        NLog.d(TAG_LOG, "setPrevPage()");

        if (!ptzIdle) {
            sendPtzCommand(0);
            ptzIdle = true;
        }

        int newIndex=pageIndex-1;

        if(newIndex<0)
            newIndex=selChannelList.length-1;

        pageIndex=newIndex;

        loadChannelAndVideo();
    }

    /**
     * Called on each Resize. It calls SetSurfaceImageDraw(true) on the renderer and passes the
     * decoded frame size.
     */
    private void updateVideoSize(int width,int height)
    {
        if(_channels!=null)
        {
            _channels.renderer.SetSurfaceImageDraw(true);
            _channels.videoUpdate(width,height);
        }
    }

    private void setImageFrame(int vNum,int[] videoPixelData,int width,int height)
    {
        NLog.d(TAG_LOG,"LivePlayerOne setImageFrame vNum = "+vNum);
    }

    private void setZoomControlsEnabled(boolean enabled) {
    }

    /**
     * Enables or disables the PTZ and preset buttons together. The exception is a DVR type equal
     * to the R.string.woohyun text, which gets only the PTZ button; its preset button stays as
     * resetPageControls left it.
     */
    private void setPtzEnabled(boolean enabled)
    {
        if(enabled)
        {
            sideBar.findViewById(R.id.btnPTZ).setEnabled(true);
            sideBar.findViewById(R.id.btnPTZ).setFocusable(true);
            sideBar.findViewById(R.id.btnPTZ).setBackgroundResource(R.drawable.btn_live_ptz_nor);

            if(dvrType.equalsIgnoreCase(getString(R.string.woohyun)))
                return;

            sideBar.findViewById(R.id.btnPreset).setEnabled(true);
            sideBar.findViewById(R.id.btnPreset).setFocusable(true);
            sideBar.findViewById(R.id.btnPreset).setBackgroundResource(R.drawable.btn_live_preset_nor);
        }
        else
        {
            sideBar.findViewById(R.id.btnPTZ).setEnabled(false);
            sideBar.findViewById(R.id.btnPTZ).setFocusable(false);
            sideBar.findViewById(R.id.btnPTZ).setBackgroundResource(R.drawable.btn_live_ptz_disable);
            sideBar.findViewById(R.id.btnPreset).setEnabled(false);
            sideBar.findViewById(R.id.btnPreset).setFocusable(false);
            sideBar.findViewById(R.id.btnPreset).setBackgroundResource(R.drawable.btn_live_preset_disable);
        }
    }

    /**
     * Returns the side bar to its starting state for each channel: zoom off, both panels hidden,
     * and the preset button disabled for the R.string.woohyun DVR type or shown as normal
     * otherwise.
     */
    private void resetPageControls()
    {
        zoomMode=false;
        setZoomMode(false);
        sideBar.findViewById(R.id.btnZoom).setBackgroundResource(R.drawable.btn_live_zoom_nor);

        ptzPanel.setVisibility(View.GONE);
        ptzVisible=false;

        if(dvrType.equalsIgnoreCase(getString(R.string.woohyun)))
        {
            sideBar.findViewById(R.id.btnPreset).setEnabled(false);
            sideBar.findViewById(R.id.btnPreset).setFocusable(false);
            sideBar.findViewById(R.id.btnPreset).setBackgroundResource(R.drawable.btn_live_preset_disable);
        }
        else
            sideBar.findViewById(R.id.btnPreset).setBackgroundResource(R.drawable.btn_live_preset_nor);
        presetPanel.setVisibility(View.GONE);
        presetVisible=false;
    }

    /**
     * Capture and zoom are always enabled or disabled together.
     */
    private void setCaptureZoomEnabled(boolean enabled)
    {
        if(enabled)
        {
            sideBar.findViewById(R.id.btnCapture).setEnabled(true);
            sideBar.findViewById(R.id.btnCapture).setFocusable(true);
            sideBar.findViewById(R.id.btnCapture).setBackgroundResource(R.drawable.btn_live_capture_nor);
            sideBar.findViewById(R.id.btnZoom).setEnabled(true);
            sideBar.findViewById(R.id.btnZoom).setFocusable(true);
            sideBar.findViewById(R.id.btnZoom).setBackgroundResource(R.drawable.btn_live_zoom_nor);
        }
        else
        {
            sideBar.findViewById(R.id.btnCapture).setEnabled(false);
            sideBar.findViewById(R.id.btnCapture).setFocusable(false);
            sideBar.findViewById(R.id.btnCapture).setBackgroundResource(R.drawable.btn_live_capture_disable);
            sideBar.findViewById(R.id.btnZoom).setEnabled(false);
            sideBar.findViewById(R.id.btnZoom).setFocusable(false);
            sideBar.findViewById(R.id.btnZoom).setBackgroundResource(R.drawable.btn_live_zoom_disable);
        }
    }

    /**
     * Prepares the next page. It pauses audio, sizes the surface and renderer to the no-signal
     * image, calls SetSurfaceImageDraw(false), posts the page counter and then selects the
     * channel. It runs on the LoadChannelTask thread, or on the UI thread when called from the
     * page buttons and swipes.
     */
    private void loadChannelAndVideo()
    {
        // The playback thread then empties its queue and stops the track; the next AudioUpdate
        // resumes it.
        if (audioTrack != null && audioThread != null)
            audioThread.pause();

        // The bitmap is decoded only to read its width and height.
        Bitmap nosignalImage = BitmapFactory.decodeResource(getResources(), R.drawable.cam_nosignal);

        resizeSurface(R.id.surface,nosignalImage.getWidth(),nosignalImage.getHeight());
        _channels.renderer.SetSurfaceImageDraw(false);
        _channels.videoUpdate(nosignalImage.getWidth(),nosignalImage.getHeight());

        showPageInfo(pageIndex, selChannelList);

        selectChannel(pageIndex, selChannelList);

    }

    /**
     * Page numbers are shown one-based: index 0 of four channels shows "1 " and "/ 4". Without a
     * channel list the counter shows 1 of 1.
     */
    private void showPageInfo(int displayPage, String[] selectedChannelList) {
        Message msg = new Message();
        msg.what = MSG_PAGE_INFO;

        if (selectedChannelList == null) {
            msg.arg1 = 1;
            msg.arg2 = 1;
        } else {
            int totalPage = selectedChannelList.length;
            msg.arg1 = displayPage + 1;
            msg.arg2 = totalPage;
        }
        uiHandler.sendMessage(msg);
    }

    /**
     * Turns the page's channel string into a zero-based channel and a one-bit mask, and sends both
     * to MDSILib for video and audio. For example, "3" gives channel 2 and mask 1 << 2 = 4. The
     * channel's ChannelList entry is then posted to uiHandler to update the title and buttons.
     */
    private void selectChannel(int pageIndex, String[] selectedChannelList)
    {
        int selectedIndex = -1;
        int[] selectedChannels = { -1, -1, -1, -1 };
        int channelNo = 0;
        int consVideoMask = 0;

        channelList = getChannelList();
        // With no list, or an index past its end, the mask stays 0 and channelMask[0] stays -1.
        if ((selectedChannelList != null) && (selectedChannelList.length > pageIndex)) {
            channelNo = Integer.parseInt(selectedChannelList[pageIndex]) - 1;
            selectedIndex = channelNo;

            selectedChannels[0] = selectedIndex;

            if(selectedIndex!=-1)
                consVideoMask |= (1 << selectedIndex);
        }

        // channelMask is replaced before MDSILib is told, so Resize messages for the new channel
        // pass the check in handleDeviceMessage.
        channelMask = selectedChannels;
        mdsiLib.nSetChannelMask(0, 0, consVideoMask, channelMask);
        mdsiLib.nSetAudioChannelMask(0, consVideoMask);

        // Zeroing forces the next Resize to resize the surface, even if the new channel has the
        // same frame size as the old one.
        videoSize[0]=0;
        videoSize[1]=0;

        Message msg = new Message();
        msg.what = MSG_CHANNEL_INFO;

        msg.obj = channelList.get(channelMask[0]);

        uiHandler.sendMessage(msg);
    }

    /**
     * Returns true unless this package is found in the foreground. Above KitKat it scans running
     * processes of foreground importance for the package name; otherwise it checks the package of
     * the top activity in the most recent task.
     */
    private boolean isAppInBackground(final Context context) {
        boolean isInBackground = true;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.KITKAT) {
            List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
                if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    String[] activeProcesses = processInfo.pkgList;
                    for (String activeProcess : activeProcesses) {
                        if (activeProcess.equals(context.getPackageName())) {
                            isInBackground = false;
                        }
                    }
                }
            }
        } else {
            List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
            ComponentName componentInfo = taskInfo.get(0).topActivity;
            if (componentInfo.getPackageName().equals(context.getPackageName())) {
                isInBackground = false;
            }
        }
        return isInBackground;
    }

    /**
     * Slides the side bar in from the left over 300 ms, or out to the left. When showing, the view
     * is made visible before the animation starts; when hiding, it is set to GONE right after the
     * animation starts.
     */
    private void setSideBarVisible(boolean visible) {
        TranslateAnimation ani = null;
        if (visible) {
            ani = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, -1.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 0,
                    TranslateAnimation.RELATIVE_TO_SELF, 0);

            ani.setDuration(300);
            ani.setFillAfter(true);
            sideBar.setVisibility(View.VISIBLE);
            sideBar.startAnimation(ani);
            sideBarVisible = true;

        } else {
            ani = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0f,
                    TranslateAnimation.RELATIVE_TO_SELF, -1.0f, TranslateAnimation.RELATIVE_TO_SELF, 0,
                    TranslateAnimation.RELATIVE_TO_SELF, 0);

            ani.setDuration(300);
            ani.setFillAfter(false);
            sideBar.startAnimation(ani);
            sideBar.setVisibility(View.GONE);
            sideBarVisible = false;

        }

    }

    /**
     * Works like setSideBarVisible, but slides the title bar down from above or up out of view.
     */
    private void setTitleBarVisible(boolean visible) {

        TranslateAnimation ani = null;

        if (visible) {
            ani = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, -1.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0f);

            ani.setDuration(300);
            ani.setFillAfter(true);
            titleBar.setVisibility(View.VISIBLE);
            titleBar.startAnimation(ani);
            titleBarVisible = true;

        } else {
            ani = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 0f,
                    TranslateAnimation.RELATIVE_TO_SELF, -1.0f);

            ani.setDuration(300);
            ani.setFillAfter(false);
            titleBar.startAnimation(ani);
            titleBar.setVisibility(View.GONE);
            titleBarVisible = false;

        }

    }

    /**
     * Holds the renderer and the GL view it draws into. The constructor attaches the renderer to a
     * new view built on the application context; setupSurface then replaces that view with the
     * layout's view through setGLView.
     */
    protected class ChannelInformation {
        private OpenGLSurfaceView glView = null;
        private GLRenderer renderer;

        public void setGLView(OpenGLSurfaceView view) {
            glView = view;
            view.setRenderer(renderer);
        }

        public ChannelInformation(final GLRenderer renderer) {
            glView = new OpenGLSurfaceView(LivePlayerOne.this.getApplicationContext());
            this.renderer = renderer;
            glView.setRenderer(renderer);
        }

        /**
         * Gives the frame size to the renderer and asks the current view to redraw.
         */
        public void videoUpdate(int width,int height) {
            renderer.setVideoSize(width,height);
            if (glView != null) {
                glView.requestRender();
            }
        }
    }

    /**
     * Codes outside 0 to 10 map to -1 and send nothing; channelMask[0] names the camera.
     */
    private void sendPtzCommand(int command) {
        int ptzCmd = mapPtzCommand(command);
        if (ptzCmd != -1)
            mdsiLib.nPTZCommand(ptzCmd, channelMask[0]);
    }

    /**
     * Plays queued PCM chunks from audioQueue on its own thread. pause() asks the loop to empty
     * the queue, stop the track and park on lock; resumePlayback() restarts the track and wakes
     * the loop. The loop ends when the thread is interrupted.
     */
    private class AudioPlaybackThread extends Thread {

        /**
         * Guarded by lock; set by pause() and cleared by resumePlayback().
         */
        private boolean stopRequested = false;
        private byte[] currentChunk = null;
        /**
         * True while the loop is parked; handleDeviceMessage reads it on the UI thread to decide
         * whether to resume.
         */
        private boolean idle = false;
        private Object lock = new Object();

        public AudioPlaybackThread() {

        }

        public boolean isIdle() {
            return idle;
        }

        /**
         * Vector synchronizes each single add, get and remove.
         */
        public void enqueue(byte[] chunk) {
            // audioQueue is created with the activity, so this branch matters only if the field
            // has been set to null.
            if (audioQueue == null)
                audioQueue = new Vector<byte[]>();

            audioQueue.add(chunk);
        }

        /**
         * The track is restarted before the loop is woken, so the first write after resuming goes
         * to a playing track.
         */
        public void resumePlayback() {
            synchronized (lock) {
                stopRequested = false;
                audioTrack.play();
                lock.notifyAll();
            }
        }

        /**
         * Only sets the flag; the loop carries out the stop on its next pass.
         */
        public void pause() {
            synchronized (lock) {
                stopRequested = true;
            }
        }

        /**
         * Each pass first honours a pause request, then writes the head of the queue to the track.
         * AudioTrack.write in streaming mode blocks until the data is buffered, which paces the
         * loop.
         */
        @Override
        public void run() {
            try {
                while (!Thread.currentThread().isInterrupted()) {
                    idle = false;

                    synchronized (lock) {
                        // A while loop checks the flag again after each wake-up, so a spurious
                        // wake-up does not resume playback.
                        while (stopRequested) {
                            idle = true;
                            audioQueue.removeAllElements();
                            audioTrack.pause();
                            audioTrack.flush();
                            audioTrack.stop();
                            lock.wait();
                        }
                    }

                    // The head is read with get(0) and removed only after the write, so a chunk
                    // stays queued until it has been handed to the track.
                    if (!audioQueue.isEmpty() && audioQueue.get(0) != null) {
                        currentChunk = audioQueue.get(0);

                        if (audioTrack != null && currentChunk.length > 0) {
                            audioTrack.write(currentChunk, 0, currentChunk.length);
                            audioQueue.remove(0);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                System.out.println("AudioThread exception!");
            } finally {
                System.out.println("AudioThread finally!");
            }
        }
    }

    /**
     * Writes one chunk straight to the track on the calling thread; on any failure the error is
     * logged and the chunk is dropped.
     */
    private void playAudio(byte[] chunk) {
        if (audioTrack != null) {
            try {
                audioTrack.write(chunk, 0, chunk.length);
            } catch (Throwable e) {
                Utils.dLog(TAG_LOG, "Playback Failed");
            }
        }
    }

    /**
     * Returns a new array holding arr1 followed by arr2. For example, lengths 3 and 2 give length
     * 5, with arr2 starting at index 3. Neither input may be null.
     */
    byte[] concatBytes(byte[] arr1, byte[] arr2) {
        byte[] ret = new byte[arr1.length + arr2.length];

        System.arraycopy(arr1, 0, ret, 0, arr1.length);
        System.arraycopy(arr2, 0, ret, arr1.length, arr2.length);

        return ret;
    }

    /**
     * Compares an image size with the view size and works out which side limits the fit. It
     * returns early when either size has a zero side.
     */
    private void computeScale(int imageWidth, int imageHeight) {
        if (videoWidth == 0 || videoHeight == 0) {
            return;
        }

        if (imageWidth == 0 || imageHeight == 0) {
            return;
        }

        // the fitting side is only compared here, no scale is applied
        if (imageWidth <= videoWidth && imageHeight <= videoHeight) {
            // Only an image smaller in both dimensions gets here. For example, 320x240 in a
            // 1280x720 view gives scaleWidth 4.0 and scaleHeight 3.0, so fitSide is -1.
            if (imageWidth < videoWidth && imageHeight < videoHeight) {
                float scaleWidth;
                float scaleHeight;

                scaleWidth = (float) videoWidth / imageWidth;
                scaleHeight = (float) videoHeight / imageHeight;

                if (scaleHeight > 1 || scaleWidth > 1) {
                    int fitSide = scaleHeight > scaleWidth ? 1 : scaleHeight == scaleWidth ? 0 : -1;
                }
            }
        } else {
            // Reached when either image side exceeds the view, even if the other side is smaller.
            // For example, 1920x1080 in 1280x720 gives 1.5 and 1.5, so fitSide is 0.
            float scaleWidth = 0f;
            float scaleHeight = 0f;
            scaleWidth = (float) imageWidth / videoWidth;
            scaleHeight = (float) imageHeight / videoHeight;

            if (scaleHeight > 1 || scaleWidth > 1) {
                int fitSide = scaleHeight > scaleWidth ? 1 : scaleHeight == scaleWidth ? 0 : -1;
            }
        }
    }

    /**
     * Translates the listener codes 0 to 10 into MDSILib.PTZ_Command values: 0 is stop, 1 to 8 are
     * the directions from up-left to down-right, 9 is zoom in and 10 is zoom out. Any other code
     * returns -1.
     */
    private int mapPtzCommand(int ptzCommand)  {
        MDSILib.PTZ_Command pCommand=null;

        if(ptzCommand==0)
            pCommand=MDSILib.PTZ_Command.pSTOP;
        else if(1==ptzCommand)
            pCommand=MDSILib.PTZ_Command.pUP_LEFT;
        else if(2==ptzCommand)
            pCommand=MDSILib.PTZ_Command.pUP;
        else if(3==ptzCommand)
            pCommand=MDSILib.PTZ_Command.pUP_RIGHT;
        else if(4==ptzCommand)
            pCommand=MDSILib.PTZ_Command.pLEFT;
        else if(5==ptzCommand)
            pCommand=MDSILib.PTZ_Command.pRIGHT;
        else if(6==ptzCommand)
            pCommand=MDSILib.PTZ_Command.pDOWN_LEFT;
        else if(7==ptzCommand)
            pCommand=MDSILib.PTZ_Command.pDOWN;
        else if(8==ptzCommand)
            pCommand=MDSILib.PTZ_Command.pDOWN_RIGHT;
        else if(9==ptzCommand)
            pCommand=MDSILib.PTZ_Command.pZOOM_IN;
        else if(10==ptzCommand)
            pCommand=MDSILib.PTZ_Command.pZOOM_OUT;

        if(pCommand==null)
            return -1;

        return pCommand.getValue();
    }
}
