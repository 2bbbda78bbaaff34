package com.norsalix.game.colorfy.dialog2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import com.art.color.number.coloring.book.R;
import com.norsalix.game.colorfy.AppTestSupport;
import com.norsalix.game.colorfy.activities.preview.PreviewSteps;
import com.norsalix.game.colorfy.model.PictureManagerAccess;
import com.norsalix.game.colorfy.model.PictureStatus;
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
        AppTestSupport.launch();
        Activity main = AppTestSupport.followNextActivity();
        PictureStatus picture = PictureManagerAccess.getPictureManager().getPicture("Nature_4.png");
        PreviewSteps.paintSomeAndLeave(main, picture);
        File sequence = new File(PicturePaths.getSequenceFilePath(picture.getPictureId()));
        long painted = sequence.length();

        FragmentActivity preview = PreviewSteps.openPreviewFromMyArt(main);
        PreviewSteps.buttons(preview).getChildAt(2).performClick();
        DeletePictureDialog confirm = PreviewSteps.shown(preview, DeletePictureDialog.class);
        assertNotNull(confirm);
        confirm.getView().findViewById(R.id.tv_cancel).performClick();
        PreviewSteps.advance(1000);

        assertNull(PreviewSteps.shown(preview, DeletePictureDialog.class));
        assertFalse(preview.isFinishing());
        assertEquals(painted, sequence.length());
        assertEquals(PictureEntry.PaintStatus.PAINTING, picture.getState());
        assertEquals(1, PictureManagerAccess.getPictureManager().getAllPictures().size());
    }
}
