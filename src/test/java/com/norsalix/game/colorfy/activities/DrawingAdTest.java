package com.norsalix.game.colorfy.activities;

import static com.norsalix.game.colorfy.AppTestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.art.color.number.coloring.book.R;
import com.tormerio.app.analytics.AppAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Leaving a picture after the second one opened asks for the "exit" interstitial; no ad is ever
 * ready, so the drawing screen closes without one and the gallery is back.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawingAdTest {

    @Test
    public void leavingAPictureWithNoAdReadyGoesBackToTheGallery() {
        // The experiment server's part: the exit interstitial is on (every 1 s).
        app().getSharedPreferences("autopilot_cache", Context.MODE_PRIVATE).edit()
                .putString("topic-75n23bqtw/exit_interstitial_cfg", "1_0_0_0_0").commit();
        Activity main = launchToMain();
        waitForChildren(main, R.id.pic_recycler, 2);
        RecyclerView grid = main.findViewById(R.id.pic_recycler);

        Activity drawing = null;
        for (int visit = 0; visit < 2; visit++) {
            drawing = openFirstPicture(grid);
            drawing.onBackPressed();
            idle();
        }
        assertTrue(drawing.isFinishing());
        assertNull(nextStartedIntent());

        List<String> interstitial = new ArrayList<>();
        for (AppAnalytics.Event event : AppAnalytics.getEvents()) {
            if (event.name.equals("CGInterstitial")) {
                interstitial.addAll(event.params.keySet());
                if (event.params.containsKey("fetch_num")) {
                    assertEquals("0", event.params.get("fetch_num"));
                }
            }
        }
        assertTrue(interstitial.toString(), interstitial.containsAll(java.util.Arrays.asList("call", "willShow", "fetch_num")));
        assertFalse(interstitial.contains("didShow"));
    }

    /** Taps the first picture of the gallery once its thumbnail shows and waits for it to load. */
    private static Activity openFirstPicture(RecyclerView grid) {
        final View item = grid.findViewHolderForAdapterPosition(0).itemView;
        waitUntil("the thumbnail", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ImageView) item.findViewById(R.id.picture_item_bg)).getDrawable() != null;
            }
        });
        item.performClick();
        final Activity drawing = followNextActivity();
        assertTrue(drawing instanceof DrawingActivity);
        waitUntil("the picture", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return picture(drawing.getIntent().getStringExtra("PICTURE_ID")).getPaintData().isFinished();
            }
        });
        return drawing;
    }
}
