package com.norsalix.game.colorfy.activities;

import static com.norsalix.game.colorfy.AppTestSupport.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.art.color.number.coloring.book.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.norsalix.game.colorfy.framework.utils.AppUtil;
import com.norsalix.game.colorfy.model.PictureStatus;
import com.norsalix.game.colorfy.painting.view.ColoringView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

/** The drawing screen driven as a user and the GL thread would: gallery tap, surface, taps on cells. */
final class DrawingScreen {

    /** 8 x 8 cells: 30 of colour 1 (yellow), the 6 in the middle of colour 2 (orange). */
    static final String STAR = "Fantasy_26.png";

    private DrawingScreen() {
    }

    /** Launches the app, taps the picture in the gallery and opens the screen that starts. */
    static Activity openFromGallery(String pictureId) {
        tapInGallery(launchToMain(), pictureId);
        return followNextActivity();
    }

    /** The drawing screen that the app has started, under a controller, so that a test can leave it. */
    static ActivityController<DrawingActivity> openDrawing() {
        return Robolectric.buildActivity(DrawingActivity.class, nextStartedIntent()).setup();
    }

    static void tapInGallery(Activity main, String pictureId) {
        waitForChildren(main, R.id.pic_recycler, 2);
        RecyclerView grid = main.findViewById(R.id.pic_recycler);
        List<?> pictures = ((BaseQuickAdapter<?, ?>) grid.getAdapter()).getData();
        int position = 0;
        while (!((PictureStatus) pictures.get(position)).getPictureId().equals(pictureId)) {
            position++;
        }
        grid.scrollToPosition(position);
        layout(main);
        final View item = grid.findViewHolderForAdapterPosition(position).itemView;
        waitUntil("the thumbnail", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ImageView) item.findViewById(R.id.picture_item_bg)).getDrawable() != null;
            }
        });
        item.performClick();
    }

    /** The GL thread's part: the surface is created and sized and draws its first frame. */
    static ColoringView showSurface(final Activity drawing) {
        waitUntil("the picture to load", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return drawing.findViewById(R.id.coloring_view) != null;
            }
        });
        ColoringView view = drawing.findViewById(R.id.coloring_view);
        GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(view, "mRenderer");
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, AppUtil.getScreenWidth(), AppUtil.getScreenHeight());
        renderer.onDrawFrame(null);
        idle();
        layout(drawing);
        return view;
    }

    /**
     * Taps the centre of a cell of a picture of gridSize x gridSize cells, which at first fills 90%
     * of the screen's width, centred on the screen.
     */
    static void tapCell(View view, int column, int row, int gridSize) {
        float width = AppUtil.getScreenWidth() * 0.9f;
        float left = AppUtil.getScreenWidth() * 0.05f;
        float top = (AppUtil.getScreenHeight() - width) / 2f;
        tap(view, left + (column + 0.5f) * width / gridSize, top + (row + 0.5f) * width / gridSize);
    }

    static void tap(View view, float x, float y) {
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** Lets the given time pass on the main looper (animations, delayed messages). */
    static void pass(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
