/*
 * Opens the in-progress Nature_4 preview from My Art and checks its three buttons and their order.
 * Restart with confirm opens DrawingActivity for Nature_4 with the sequence file removed, and once
 * loaded the engine has no painted cells.
 */
package com.norsalix.game.colorfy.activities.preview;

import static com.norsalix.game.colorfy.AppTestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;

import com.art.color.number.coloring.book.R;
import com.norsalix.game.colorfy.activities.DrawingActivity;
import com.norsalix.game.colorfy.dialog2.RestartPictureDialog;
import com.norsalix.game.colorfy.model.picturedata.contract.PictureEngine;
import com.norsalix.game.colorfy.model.picturedata.data.PicturePaths;
import com.norsalix.game.colorfy.view.preview.ContinueItem;
import com.norsalix.game.colorfy.view.preview.DeleteItem;
import com.norsalix.game.colorfy.view.preview.RestartItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class PreviewRestartTest {

    @Test
    public void restartAsksThenClearsTheProgressAndOpensTheDrawingAfresh() {
        Activity main = launchToMain();
        FragmentActivity preview = PreviewSteps.openPaintingFromMyArt(main, "Nature_4.png");
        File sequence = new File(PicturePaths.getSequenceFilePath("Nature_4.png"));
        ViewGroup buttons = PreviewSteps.buttons(preview);
        // The order is continue, restart, delete, so index 1 is clicked to restart.
        assertEquals(3, buttons.getChildCount());
        assertTrue(buttons.getChildAt(0) instanceof ContinueItem);
        assertTrue(buttons.getChildAt(1) instanceof RestartItem);
        assertTrue(buttons.getChildAt(2) instanceof DeleteItem);

        buttons.getChildAt(1).performClick();
        RestartPictureDialog confirm = PreviewSteps.shown(preview, RestartPictureDialog.class);
        assertNotNull(confirm);
        // The sequence file exists before the confirm, so its absence after the restart shows that
        // the progress was cleared.
        assertTrue(sequence.exists());
        // Confirming is what starts the drawing screen, so the next activity is followed right
        // after.
        confirm.getView().findViewById(R.id.tv_confirm).performClick();

        Activity drawing = followNextActivity();
        assertTrue(drawing instanceof DrawingActivity);
        // The drawing screen gets the picture through the PICTURE_ID extra.
        assertEquals("Nature_4.png", drawing.getIntent().getStringExtra("PICTURE_ID"));
        assertFalse(sequence.exists());
        final PictureEngine engine = picture("Nature_4.png").getPaintData();
        waitUntil("the picture to load", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The test treats isFinished as the sign that the picture has loaded. Counts read
                // sooner could come from data not yet reloaded.
                return engine.isFinished();
            }
        });
        // Zero painted cells and zero progress in region 0 show that the picture starts afresh.
        assertEquals(0, engine.getPaintedCount());
        assertEquals(0, engine.getPaintedRegions().get(0).getProgress());
    }
}
