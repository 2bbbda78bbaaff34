/*
 * Deletes the star from My Art's preview and checks that its art pack file is gone. It then
 * selects the gallery tab, taps the star, opens the drawing screen that starts and paints one
 * cell.
 */
package com.norsalix.game.colorfy.activities;

import static com.norsalix.game.colorfy.AppTestSupport.*;
import static com.norsalix.game.colorfy.activities.DrawingScreen.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;

import com.art.color.number.coloring.book.R;
import com.norsalix.game.colorfy.activities.preview.PreviewSteps;
import com.norsalix.game.colorfy.dialog2.DeletePictureDialog;
import com.norsalix.game.colorfy.model.picturedata.data.PicturePaths;
import com.norsalix.game.colorfy.painting.view.ColoringView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** A picture deleted from its sheet loses its art pack; opened again, the pack comes from the game's server. */
@RunWith(RobolectricTestRunner.class)
public class DeletedPictureTest {

    @Test
    public void aDeletedPictureOpensAgainFromTheGalleryAndPaints() {
        Activity main = launchToMain();
        FragmentActivity preview = PreviewSteps.openPaintingFromMyArt(main, STAR);
        // The third button of the preview's row opens the delete dialog; its confirm button does
        // the deletion.
        PreviewSteps.buttons(preview).getChildAt(2).performClick();
        PreviewSteps.shown(preview, DeletePictureDialog.class).getView().findViewById(R.id.tv_confirm).performClick();
        // A second of looper time lets the deletion finish before the file is checked.
        PreviewSteps.pass(1000);
        assertFalse(new File(PicturePaths.getPicturesDir() + STAR + "/" + STAR).exists());

        ((TabLayout) main.findViewById(R.id.main_tab_layout)).getTabAt(0).select();
        tapInGallery(main, STAR);
        ColoringView canvas = showSurface(followNextActivity());
        // Column 3 of row 0 is a paintable cell, so this single tap paints exactly one piece.
        tapCell(canvas, 3, 0, 8);
        assertEquals(1, picture(STAR).getPaintData().getPaintedCount());
    }
}
