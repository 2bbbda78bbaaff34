/*
 * Hosts the painting render surface and turns touch input into PaintingRenderer calls:
 * GestureDetector sends taps to onTouchMove and scrolls to scroll, and ScaleGestureDetector sends
 * pinches to zoom and onScale. setPixelRender must be called before the surface size changes,
 * frames run, lifecycle callbacks arrive or touches come in, because all of them use pixelRender.
 * Each frame updates the renderer's effects, and the first frame tells FirstDrawListener through a
 * post to the main looper. The scrolling and longPressed flags carry state from the gesture
 * callbacks to the raw ACTION_UP and ACTION_MOVE handling.
 */
package com.norsalix.game.colorfy.painting.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.b.glview.RenderSurfaceView;
import com.norsalix.game.colorfy.framework.analytics.EventLogger;
import com.norsalix.game.colorfy.painting.PaintingRenderer;
import com.norsalix.game.colorfy.painting.tool.PaintTool;

public class ColoringView extends RenderSurfaceView implements PaintTool.FilledListener{

    private static final String TAG = "ColoringView";
    private boolean initialized;
    private boolean longPressed = false;
    /**
     * Lets only the first size change after onSurfaceReady reach super and clamp the renderer.
     */
    private boolean surfaceReady = false;
    private PaintingRenderer pixelRender;
    private boolean scrolling;

    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
    private Context context;
    /**
     * Stays true until the first onFrame, so the listener is posted once per view instance.
     */
    boolean firstDraw = true;
    private boolean touchEnabled = true;
    /**
     * Set from the pointer count after the detectors have seen the event, so onScaleBegin reads
     * the value left by the previous event.
     */
    private GestureState gestureState = GestureState.Unknown;

    private enum  GestureState
    {
        Unknown,
        Scroll,
        Scale
    }
    public interface FirstDrawListener {
        void onFirstDraw();
    }

    private FirstDrawListener firstDrawListener;

    public void setListener(FirstDrawListener listener) {
        firstDrawListener = listener;
    }

    public ColoringView(Context context) {
        super(context, null);
        init(context);
    }

    public ColoringView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @Override
    protected void onSurfaceReady() {
        super.onSurfaceReady();
        // Resetting to false makes the next size change on a newly created surface run its setup
        // again.
        surfaceReady = false;
    }

    @Override
    protected void onSurfaceSizeChanged(int width, int height) {
        // Later size changes on the same surface skip super and the renderer clamp entirely until
        // onSurfaceReady runs again.
        if (!surfaceReady) {
            super.onSurfaceSizeChanged(width, height);
            pixelRender.clampAndRefresh();
            refresh();
            surfaceReady = true;
        }
    }

    public void setSupportTouch(boolean enable) {
        touchEnabled = enable;
    }

    public void refresh() {
        requestRender();
    }

    @Override
    protected void onFrame() {
        super.onFrame();
        pixelRender.updateEffects();
        if (firstDraw) {
            // notify the listener on the main thread
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The null check runs when the post executes, so a listener set after the
                    // frame but before the post runs is still called.
                    if (firstDrawListener != null) {
                        firstDrawListener.onFirstDraw();
                    }
                }
            });
            firstDraw = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        pixelRender.onResume();
    }

    @Override
    public void onPause() {
        // The renderer is paused before the surface and resumed after it, the reverse of
        // onResume's order.
        pixelRender.onPause();
        super.onPause();
    }

    private void init(Context cx) {
        if (initialized) {
            return;
        }
        context = cx;
        initGestures(context);
        initialized = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (!touchEnabled) {
            // Returning true while touch is disabled consumes the events, so they do not pass to
            // views underneath.
            return true;
        }

        if (!pixelRender.onTouchDown(event)) {
            // The renderer can refuse an event; refusing ACTION_DOWN stops Android from delivering
            // the rest of that gesture to this view.
            return false;
        }

        boolean handled = buildGesture(event);

        if (event.getPointerCount() == 2) {
            gestureState = GestureState.Scale;
        } else {
            gestureState = GestureState.Scroll;
        }

        return handled;
    }

    private boolean buildGesture(MotionEvent event) {
        // The gesture detector gets the event first, and handleTouch runs only when the detector
        // did not consume it.
        boolean processed = gestureDetector.onTouchEvent(event);

        if (!processed) {
            processed = handleTouch(event);
        }

        // the scale detector always receives the event
        boolean scaled = scaleDetector.onTouchEvent(event);

        return scaled || processed;
    }

    private boolean handleTouch(MotionEvent ev){
        // getAction is not masked, so pointer-down and pointer-up actions of a second finger match
        // no case and return false.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                return false;
            }
            case MotionEvent.ACTION_UP: {
                // The release ends any long press and logs one event per gesture that scrolled.
                longPressed = false;
                if(scrolling)
                {
                    EventLogger.logStep9_0();
                    scrolling = false;
                }

                return false;
            }
            case MotionEvent.ACTION_MOVE: {
                if (longPressed) {
                    // After a long press, each move that reaches here only requests a render and
                    // is consumed; other moves fall out of the switch and return false.
                    refresh();
                    return true;
                }
            }
        }
        return false;

    }

    @Override
    public void onFilled(int depth) {
    }

    public void setPixelRender(PaintingRenderer renderer) {
        pixelRender = renderer;
    }

    private void initGestures(Context cx) {
        this.scaleDetector = new ScaleGestureDetector(cx, new ScaleListener());

        GestureDetector.OnGestureListener listener = new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true makes the detector report ACTION_DOWN as handled, so handleTouch
                // is skipped for it.
                return true;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // A completed single tap goes to the renderer's onTouchMove with the tap's event.
                return pixelRender.onTouchMove(e);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Read at ACTION_UP to log once, then cleared.
                scrolling = true;
                return pixelRender.scroll(distanceX, distanceY);
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // Makes handleTouch swallow the following moves until ACTION_UP clears it.
                longPressed = true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return false;
            }
        };
        gestureDetector = new GestureDetector(cx, listener);
    }


    private class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float x = detector.getFocusX();
            float y = detector.getFocusY();
            float scale = detector.getScaleFactor();
            // Zooms by this step's scale factor about the pinch focus point.
            return pixelRender.zoom(scale, x, y);
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Scaling starts only if the renderer allows it and the last event seen had exactly
            // two pointers.
            if (!pixelRender.onScaleBegin(detector)) {
                return false;
            }
            return gestureState == GestureState.Scale;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            // The detector's final state goes to the renderer's onScale when the pinch ends.
            pixelRender.onScale(detector);
            EventLogger.logStep10_0();
        }
    }
}
