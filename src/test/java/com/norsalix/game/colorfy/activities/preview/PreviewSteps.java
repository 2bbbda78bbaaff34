package com.norsalix.game.colorfy.activities.preview;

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
import com.norsalix.game.colorfy.AppTestSupport;
import com.norsalix.game.colorfy.activities.navigation.Navigator;
import com.norsalix.game.colorfy.model.PictureStatus;
import com.norsalix.game.colorfy.model.picturedata.contract.PictureEngine;
import com.norsalix.game.colorfy.model.picturedata.data.PicProgress;

import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.Callable;

/** Steps the preview, confirm and replay tests share. */
public final class PreviewSteps {

    private PreviewSteps() {
    }

    /** The GL thread's part: the surface comes up and draws a frame. */
    public static void drawFirstFrame(GLSurfaceView surface) {
        GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(surface, "mRenderer");
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 1000, 1000);
        renderer.onDrawFrame(null);
        AppTestSupport.idle();
    }

    public static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Opens the picture from the gallery and waits until the drawing screen has loaded it. */
    public static Activity openDrawing(Activity main, PictureStatus picture) {
        Navigator.openDrawing(main, picture, new Navigator.DrawSource(Navigator.DrawSource.SourceType.GALLERY_ALL, ""));
        final Activity drawing = AppTestSupport.followNextActivity();
        AppTestSupport.waitUntil("the drawing screen to load the picture", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return drawing.findViewById(R.id.coloring_view) != null;
            }
        });
        return drawing;
    }

    /** Paints one piece as the brush does: the colour's progress, then the engine. */
    public static void paint(PictureEngine engine, int colour, int piece) {
        PicProgress progress = engine.getPaintedRegions().get(colour);
        progress.setProgress((short) (progress.getProgress() + 1));
        engine.setRegionColor(colour, piece);
    }

    /** Paints the first pieces of the picture in the drawing screen, then leaves it by its back button. */
    public static void paintSomeAndLeave(Activity main, PictureStatus picture) {
        Activity drawing = openDrawing(main, picture);
        PictureEngine engine = picture.getPaintData();
        paint(engine, 0, 0);
        paint(engine, 0, 1);
        // The test's own hold on the engine is given back, as a screen does when it closes.
        engine.removeProgressListener((com.norsalix.game.colorfy.framework.utils.WeakListenerList.Listener) null);
        drawing.findViewById(R.id.iv_back).performClick();
    }

    public static RecyclerView myArt(final Activity main) {
        ((TabLayout) main.findViewById(R.id.main_tab_layout)).getTabAt(1).select();
        AppTestSupport.idle();
        AppTestSupport.layout(main);
        return main.findViewById(R.id.myArt_recyclerView);
    }

    /** Taps the picture in My Art once its thumbnail shows; the preview sheet opens and replays it. */
    public static FragmentActivity openPreviewFromMyArt(final Activity main) {
        final RecyclerView list = myArt(main);
        AppTestSupport.waitUntil("the picture in My Art", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                AppTestSupport.layout(main);
                return list.getChildCount() == 1
                        && ((ImageView) list.getChildAt(0).findViewById(R.id.picture_item_bg)).getDrawable() != null;
            }
        });
        list.getChildAt(0).performClick();
        FragmentActivity preview = (FragmentActivity) AppTestSupport.followNextActivity();
        advance(1000);
        drawFirstFrame((GLSurfaceView) preview.findViewById(R.id.coloring_view));
        return preview;
    }

    /** The preview sheet's buttons, in order: Continue, Restart, Delete, Share as its flags give them. */
    public static ViewGroup buttons(Activity preview) {
        return preview.findViewById(R.id.lin_select);
    }

    public static <T extends Fragment> T shown(FragmentActivity activity, Class<T> type) {
        AppTestSupport.idle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return null;
    }
}
