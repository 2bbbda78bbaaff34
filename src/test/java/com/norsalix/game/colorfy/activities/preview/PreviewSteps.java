package com.norsalix.game.colorfy.activities.preview;

import static com.norsalix.game.colorfy.AppTestSupport.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.art.color.number.coloring.book.R;

import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.Callable;

/** Steps the preview and confirm tests share. */
public final class PreviewSteps {

    private PreviewSteps() {
    }

    /** Lets the given time pass on the main looper (animations, delayed messages). */
    public static void pass(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static RecyclerView myArt(Activity main) {
        ((TabLayout) main.findViewById(R.id.main_tab_layout)).getTabAt(1).select();
        idle();
        layout(main);
        return main.findViewById(R.id.myArt_recyclerView);
    }

    /**
     * Paints two pieces of the picture, then taps it in My Art once its thumbnail shows; the preview
     * sheet opens and, the GL thread doing its part, starts its replay.
     */
    public static FragmentActivity openPaintingFromMyArt(final Activity main, String pictureId) {
        paint(pictureId, 2);
        final RecyclerView list = myArt(main);
        waitUntil("the picture in My Art", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                layout(main);
                return list.getChildCount() == 1
                        && ((ImageView) list.getChildAt(0).findViewById(R.id.picture_item_bg)).getDrawable() != null;
            }
        });
        list.getChildAt(0).performClick();
        FragmentActivity preview = (FragmentActivity) followNextActivity();
        pass(1000);
        GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(preview.findViewById(R.id.coloring_view), "mRenderer");
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 1000, 1000);
        renderer.onDrawFrame(null);
        idle();
        return preview;
    }

    /** The sheet's buttons in order: Continue, Restart, Delete, Share, as its flags give them. */
    public static ViewGroup buttons(Activity preview) {
        return preview.findViewById(R.id.lin_select);
    }

    public static <T extends Fragment> T shown(FragmentActivity activity, Class<T> type) {
        idle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return null;
    }
}
