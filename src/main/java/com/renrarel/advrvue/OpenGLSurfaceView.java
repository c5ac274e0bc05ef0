/*
 * Surface view that routes touch input to a GLRenderer and a Listener. Each event goes to the
 * scale detector first. While a pinch is in progress the event ends there; otherwise the gesture
 * detector sees it and down and up events are forwarded. In zoom mode, pinches change a zoom
 * clamped to 1..8, drags pan the renderer, and lifting the finger commits the pan. Outside zoom
 * mode, down and up go to the listener; single and double taps reach the listener in either mode.
 * Rendering happens on demand, so each change is followed by requestRender, and both setRenderer
 * and setListener must be called before touches arrive.
 */
package com.renrarel.advrvue;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

public class OpenGLSurfaceView extends GLSurfaceView {
    private static final float MIN_ZOOM_SCALE = 1;
    private static final float MAX_ZOOM_SCALE = 8;

    private Listener listener;

    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
    /**
     * Accumulated pinch zoom, kept here and pushed to the renderer through setScale.
     */
    private float zoomScale;
    /**
     * When true, gestures zoom and pan instead of reporting down and up to the listener.
     */
    private boolean zoomMode;

    private GLRenderer renderer = null;

    public OpenGLSurfaceView(Context context) {
        super(context);
        initView();
    }

    public OpenGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        gestureDetector = new GestureDetector(getContext(), new GestureListener());
        scaleDetector = new ScaleGestureDetector(getContext(), new ScaleListener());
        zoomScale = 1;
        zoomMode = false;
        // Requests an OpenGL ES 2.0 context; GLSurfaceView needs this before setRenderer, which is
        // why it runs from the constructors.
        setEGLContextClientVersion(2);
    }

    public GLRenderer getRenderer() {
        return this.renderer;
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        scaleDetector.onTouchEvent(motionEvent);

        if (scaleDetector.isInProgress()) {
            return true;
        }
        else {
            gestureDetector.onTouchEvent(motionEvent);

            int action = motionEvent.getAction() & MotionEvent.ACTION_MASK;
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    if (!zoomMode)
                        listener.OnTouchDown(motionEvent);
                    break;

                case MotionEvent.ACTION_UP:
                    // Lifting the finger in zoom mode commits the drag offset, so the next drag
                    // continues from it.
                    if (zoomMode)
                        renderer.setScrollDone();
                    else {
                        listener.OnTouchUp(motionEvent);
                    }
                    break;
            }
            return true;
        }
    }

    public void resetZoomScale() {
        zoomScale = 1.0f;
        // Clamping 1 leaves it at 1; setScale then re-clamps the pan for the unzoomed view.
        zoomScale = Math.max(MIN_ZOOM_SCALE, Math.min(zoomScale, MAX_ZOOM_SCALE));
        renderer.setScale(zoomScale);
        requestRender();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * The renderer goes to GLSurfaceView first because setRenderMode needs the render thread that
     * call creates; after this, frames draw only on requestRender.
     */
    public void setRenderer(GLRenderer renderer) {
        super.setRenderer(renderer);
        this.setRenderMode(RENDERMODE_WHEN_DIRTY);
        this.renderer = renderer;
    }

    public void setZoomMode(boolean bset) {
        zoomMode = bset;
    }

    // Listener Interface
    public interface Listener {
        void OnTouchDown(MotionEvent event);
        void OnTouchUp(MotionEvent event);
        void onSingleTap(int channel);
        void onDoubleTap(int channel);
    }

    public class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            if (zoomMode) {
                zoomScale *= detector.getScaleFactor();
                // Scale factors multiply across events and the result is clamped; e.g. 4 × 2.5 =
                // 10 becomes 8.
                zoomScale = Math.max(MIN_ZOOM_SCALE, Math.min(zoomScale, MAX_ZOOM_SCALE));
                renderer.setScale(zoomScale);
                requestRender();
            }
            return super.onScale(detector);
        }
    }

    public class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Taps are reported in either mode with the renderer's channel, so a renderer must
            // already be set.
            listener.onDoubleTap(renderer.getChannel());
            return super.onDoubleTap(e);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            listener.onSingleTap(renderer.getChannel());
            return super.onSingleTapConfirmed(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (zoomMode) {
                // Passes the total displacement since the gesture began (start minus current), not
                // the per-event distance, because setScroll always offsets from the committed
                // base; a leftward drag gives a positive x.
                renderer.setScroll(e1.getX() - e2.getX(), e1.getY() - e2.getY());
                requestRender();
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            System.out.println("onLongPress calling");
            super.onLongPress(e);
        }
    }
}
