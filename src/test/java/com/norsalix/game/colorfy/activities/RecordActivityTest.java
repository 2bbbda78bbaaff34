/*
 * Paints the fish to completion on the drawing screen and follows it to RecordActivity. There the
 * test drives the GL renderer by hand and checks when the skip and save buttons swap. It waits for
 * the stored picture, saves it and checks the exported PNG, then shares it and checks the
 * chooser's send intent.
 */
package com.norsalix.game.colorfy.activities;

import static com.norsalix.game.colorfy.AppTestSupport.*;
import static com.norsalix.game.colorfy.activities.DrawingScreen.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.art.color.number.coloring.book.R;
import com.norsalix.game.colorfy.export.PictureFiles;
import com.norsalix.game.colorfy.model.picturedata.contract.PictureEngine;
import com.norsalix.game.colorfy.model.picturedata.data.PictureEntry;
import com.norsalix.game.colorfy.painting.view.ColoringView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class RecordActivityTest {

    /** 8 x 8 cells: a fish of 29 orange cells (colour 0) with one dark eye (colour 1) at cell (2, 2). */
    private static final String FISH = "Nature_4.png";

    @Test
    public void finishedPictureIsReplayedThenSavedAndSharedAsAPng() {
        Activity drawing = openFromGallery(FISH);
        ColoringView canvas = showSurface(drawing);
        // The orange cells painted as the brush does, then the eye tapped with its pen.
        PictureEngine engine = picture(FISH).getPaintData();
        // The count 29 matches the orange cells in the FISH note, so after this only the eye is
        // left to paint.
        paint(engine, 29);
        pass(1000);
        // Laying out the screen gives the palette RecyclerView its child views. Without it,
        // getChildAt(0) on the palette could return null.
        layout(drawing);
        ((RecyclerView) drawing.findViewById(R.id.palette_view)).getChildAt(0).findViewById(R.id.color_index).performClick();
        // Column 2, row 2 of an 8-cell grid is the eye. Painting it with the dark pen is the last
        // cell, so the picture turns FINISHED.
        tapCell(canvas, 2, 2, 8);
        assertEquals(PictureEntry.PaintStatus.FINISHED, picture(FISH).getState());
        // Two seconds let the finished drawing screen move on to the next activity.
        pass(2000);

        Activity record = followNextActivity();
        assertTrue(record instanceof RecordActivity);
        // The renderer is read from the GLSurfaceView's private mRenderer field and called
        // directly, in the order created, changed to 1000 x 1000, then one frame. This gives the
        // replay a surface and a first frame under the test runner.
        GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(record.findViewById(R.id.gl_coloring_view), "mRenderer");
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 1000, 1000);
        renderer.onDrawFrame(null);
        // The replay runs one painted piece per tick, then shows the save and share buttons.
        pass(1500);
        // At 1.5 s the replay is still running, so skip shows and download is hidden. Two seconds
        // later the replay is done and the two are reversed.
        assertEquals(View.VISIBLE, record.findViewById(R.id.btn_skip).getVisibility());
        assertEquals(View.GONE, record.findViewById(R.id.btn_download).getVisibility());
        pass(2000);
        assertEquals(View.GONE, record.findViewById(R.id.btn_skip).getVisibility());
        assertEquals(View.VISIBLE, record.findViewById(R.id.btn_download).getVisibility());

        // The drawing screen stores the painted picture on its GL thread as it closes; Save exports that file.
        waitUntil("the painted picture to be stored", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Download is clicked only after this file exists. RecordSaveFailureTest shows
                // that a save without the stored file is reported as failed.
                return new java.io.File(picture(FISH).getPictureUrl()).exists();
            }
        });
        record.findViewById(R.id.btn_download).performClick();
        // The view is final so the anonymous Callable below can read it.
        final TextView tip = record.findViewById(R.id.record_tips_text);
        waitUntil("the picture to be saved", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The tip text turning to "Saved" is the only sign the test has that the export
                // has finished.
                return "Saved".equals(tip.getText().toString());
            }
        });
        // The exported image is 1024 pixels wide, unlike the 1000 x 1000 surface given to the
        // renderer, so its size does not follow the surface.
        assertEquals(1024, BitmapFactory.decodeFile(PictureFiles.getImagePath(FISH)).getWidth());

        record.findViewById(R.id.btn_others).performClick();
        waitUntil("the share sheet", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // peekNextStartedActivity leaves the intent in place, so nextStartedIntent below
                // can still take the same chooser.
                Intent started = shadowOf(app()).peekNextStartedActivity();
                return started != null && Intent.ACTION_CHOOSER.equals(started.getAction());
            }
        });
        // The chooser carries the real send intent in its EXTRA_INTENT extra.
        Intent share = nextStartedIntent().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/png", share.getType());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The PNG is shared through a content Uri from the app's file provider, which is checked
        // by its authority.
        assertEquals("com.art.color.number.coloring.book.fileprovider", stream.getAuthority());
    }
}
