/*
 * Checks that cancelling the delete confirmation leaves a partly painted picture as it was. The
 * picture is opened from My Art with two pieces painted, and the size of its sequence file is
 * recorded. The delete dialog is opened from the preview sheet and cancelled. The test then checks
 * that the dialog is gone, the preview is still open, and the file size, the state and the picture
 * count are unchanged.
 */
package com.norsalix.game.colorfy.dialog2;

import static com.norsalix.game.colorfy.AppTestSupport.*;
import static org.junit.Assert.*;

import android.support.v4.app.FragmentActivity;

import com.art.color.number.coloring.book.R;
import com.norsalix.game.colorfy.activities.preview.PreviewSteps;
import com.norsalix.game.colorfy.model.PictureManagerAccess;
import com.norsalix.game.colorfy.model.picturedata.data.PictureEntry;
import com.norsalix.game.colorfy.model.picturedata.data.PicturePaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ConfirmDialogTest {

    @Test
    public void cancellingTheConfirmChangesNothing() {
        FragmentActivity preview = PreviewSteps.openPaintingFromMyArt(launchToMain(), "Nature_4.png");
        File sequence = new File(PicturePaths.getSequenceFilePath("Nature_4.png"));
        long painted = sequence.length();

        // Child 2 is Delete, given the sheet's Continue, Restart, Delete, Share order.
        PreviewSteps.buttons(preview).getChildAt(2).performClick();
        assertNotNull(PreviewSteps.shown(preview, DeletePictureDialog.class));
        PreviewSteps.shown(preview, DeletePictureDialog.class).getView().findViewById(R.id.tv_cancel).performClick();
        PreviewSteps.pass(1000);

        assertNull(PreviewSteps.shown(preview, DeletePictureDialog.class));
        assertFalse(preview.isFinishing());
        assertEquals(painted, sequence.length());
        assertEquals(PictureEntry.PaintStatus.PAINTING, picture("Nature_4.png").getState());
        assertEquals(1, PictureManagerAccess.getPictureManager().getAllPictures().size());
    }
}
