/*
 * Opens the in-progress Nature_4 preview from My Art, presses its third button and confirms the
 * delete dialog. The test then checks that the preview closes, the sequence file is gone, the
 * state is NOT_START, My Art empties and the picture manager holds no pictures.
 */
package com.norsalix.game.colorfy.activities.preview;

import static com.norsalix.game.colorfy.AppTestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;

import com.art.color.number.coloring.book.R;
import com.norsalix.game.colorfy.dialog2.DeletePictureDialog;
import com.norsalix.game.colorfy.model.PictureManagerAccess;
import com.norsalix.game.colorfy.model.picturedata.data.PictureEntry;
import com.norsalix.game.colorfy.model.picturedata.data.PicturePaths;
import com.norsalix.game.colorfy.view.preview.DeleteItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class PreviewDeleteTest {

    @Test
    public void deleteAsksThenRemovesTheProgressAndTakesThePictureOffMyArt() {
        final Activity main = launchToMain();
        // PreviewSteps opens My Art with Nature_4 already painted and follows to its preview.
        FragmentActivity preview = PreviewSteps.openPaintingFromMyArt(main, "Nature_4.png");
        File sequence = new File(PicturePaths.getSequenceFilePath("Nature_4.png"));
        // The third button of the preview is the delete button, which the click below relies on.
        assertTrue(PreviewSteps.buttons(preview).getChildAt(2) instanceof DeleteItem);

        PreviewSteps.buttons(preview).getChildAt(2).performClick();
        DeletePictureDialog confirm = PreviewSteps.shown(preview, DeletePictureDialog.class);
        assertNotNull(confirm);
        // The sequence file exists before the confirm, so its absence afterwards shows that the
        // delete removed it.
        assertTrue(sequence.exists());
        confirm.getView().findViewById(R.id.tv_confirm).performClick();
        // A second of test time lets the delete and the preview's closing run.
        PreviewSteps.pass(1000);

        assertTrue(preview.isFinishing());
        assertFalse(sequence.exists());
        // NOT_START is the state that makes the gallery treat the picture as never started.
        assertEquals(PictureEntry.PaintStatus.NOT_START, picture("Nature_4.png").getState());
        final RecyclerView myArt = PreviewSteps.myArt(main);
        waitUntil("My Art to empty", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The screen is laid out inside the poll, so the list's children reflect the
                // removed item.
                layout(main);
                return myArt.getChildCount() == 0;
            }
        });
        // The manager's list of all pictures must be empty too.
        assertTrue(PictureManagerAccess.getPictureManager().getAllPictures().isEmpty());
    }
}
