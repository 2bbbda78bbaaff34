/*
 * Shows that saving from the record screen fails when no stored picture exists. The test paints
 * two cells of Nature_4 without ever closing a drawing screen and starts RecordActivity straight
 * from an intent. It drives the renderer by hand and waits out the replay, then presses download
 * and expects the failure toast and no "Saved" tip.
 */
package com.norsalix.game.colorfy.activities;

import static com.norsalix.game.colorfy.AppTestSupport.*;
import static com.norsalix.game.colorfy.activities.DrawingScreen.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.widget.TextView;

import com.art.color.number.coloring.book.R;
import com.norsalix.game.colorfy.activities.navigation.Navigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class RecordSaveFailureTest {

    /** The painted picture is stored only when the drawing screen closes, so this export fails. */
    @Test
    public void aSaveWithNoStoredPictureIsReportedAsFailed() {
        launchToMain();
        waitForPictures();
        // The picture stays open, as the drawing screen keeps it until the replay has started.
        paint(open("Nature_4.png"), 2);
        // Starting RecordActivity directly skips the drawing screen, so nothing stores the painted
        // picture. The extras name the picture and give a My Art draw source with a null second
        // argument.
        Activity record = start(new Intent(app(), RecordActivity.class).putExtra("PICTURE_ID", "Nature_4.png")
                .putExtra("show_draw_source", new Navigator.DrawSource(Navigator.DrawSource.SourceType.MY_ART_SOURCE, null)));
        GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(record.findViewById(R.id.gl_coloring_view), "mRenderer");
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 1000, 1000);
        renderer.onDrawFrame(null);
        // The 3.5 s covers the 1.5 s plus 2 s that RecordActivityTest waits before the download
        // button shows.
        pass(3500);

        record.findViewById(R.id.btn_download).performClick();
        waitUntil("the failure to be reported", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // ShadowToast records the latest toast, and the failure is reported only that way.
                return "Failed to save.".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // The tip must not claim a success alongside the failure toast.
        assertNotEquals("Saved", ((TextView) record.findViewById(R.id.record_tips_text)).getText().toString());
    }
}
