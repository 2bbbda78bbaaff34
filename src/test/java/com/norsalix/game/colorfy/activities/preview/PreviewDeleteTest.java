package com.norsalix.game.colorfy.activities.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;

import com.art.color.number.coloring.book.R;
import com.norsalix.game.colorfy.AppTestSupport;
import com.norsalix.game.colorfy.dialog2.DeletePictureDialog;
import com.norsalix.game.colorfy.model.PictureManagerAccess;
import com.norsalix.game.colorfy.model.PictureStatus;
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
        AppTestSupport.launch();
        final Activity main = AppTestSupport.followNextActivity();
        PictureStatus picture = PictureManagerAccess.getPictureManager().getPicture("Nature_4.png");
        PreviewSteps.paintSomeAndLeave(main, picture);
        File sequence = new File(PicturePaths.getSequenceFilePath(picture.getPictureId()));

        FragmentActivity preview = PreviewSteps.openPreviewFromMyArt(main);
        assertTrue(PreviewSteps.buttons(preview).getChildAt(2) instanceof DeleteItem);
        PreviewSteps.buttons(preview).getChildAt(2).performClick();
        DeletePictureDialog confirm = PreviewSteps.shown(preview, DeletePictureDialog.class);
        assertNotNull(confirm);
        assertTrue(sequence.exists());
        confirm.getView().findViewById(R.id.tv_confirm).performClick();
        PreviewSteps.advance(1000);

        assertTrue(preview.isFinishing());
        assertFalse(sequence.exists());
        assertEquals(PictureEntry.PaintStatus.NOT_START, picture.getState());
        final RecyclerView myArt = PreviewSteps.myArt(main);
        AppTestSupport.waitUntil("My Art to empty", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                AppTestSupport.layout(main);
                return myArt.getChildCount() == 0;
            }
        });
        assertTrue(PictureManagerAccess.getPictureManager().getAllPictures().isEmpty());
    }
}
