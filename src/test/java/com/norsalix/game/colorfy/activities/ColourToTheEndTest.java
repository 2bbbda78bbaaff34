/*
 * Takes a new user through colouring the star to the end: gallery tap, the guide's pages and the
 * long-press guide, then two rounds of taps over all 64 cells with the first pen. It then checks
 * that the picture is finished, experience was gained and the replay screen started.
 */
package com.norsalix.game.colorfy.activities;

import static com.norsalix.game.colorfy.AppTestSupport.*;
import static com.norsalix.game.colorfy.activities.DrawingScreen.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;

import com.art.color.number.coloring.book.R;
import com.norsalix.game.colorfy.dialog.NewbieGuideDialog;
import com.norsalix.game.colorfy.dialog.PressGuideDialog;
import com.norsalix.game.colorfy.framework.level.UserLevel;
import com.norsalix.game.colorfy.model.picturedata.contract.PictureEngine;
import com.norsalix.game.colorfy.model.picturedata.data.PictureEntry;
import com.norsalix.game.colorfy.painting.tool.PaintTool;
import com.norsalix.game.colorfy.painting.view.ColoringView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ColourToTheEndTest {

    @Test
    public void colouringEveryCellFinishesThePictureAndOpensItsReplay() {
        Activity drawing = openFromGallery(STAR);
        assertTrue(drawing instanceof DrawingActivity);
        ColoringView canvas = showSurface(drawing);
        RecyclerView palette = drawing.findViewById(R.id.palette_view);
        // The star has two colours, so the palette shows one pen for each.
        assertEquals(2, palette.getChildCount());

        // A new user sees the guide's three pages, then the long-press guide.
        List<Fragment> dialogs = ((FragmentActivity) drawing).getSupportFragmentManager().getFragments();
        assertTrue(dialogs.get(0) instanceof NewbieGuideDialog);
        for (int page = 0; page < 3; page++) {
            // A second of looper time lets the page's delayed work run before its continue button
            // is tapped.
            pass(1000);
            ((DialogFragment) dialogs.get(0)).getDialog().findViewById(R.id.text_continue).performClick();
        }
        // After 15 s of looper time the long-press guide is expected as the last fragment.
        pass(15000);
        dialogs = ((FragmentActivity) drawing).getSupportFragmentManager().getFragments();
        assertTrue(dialogs.get(dialogs.size() - 1) instanceof PressGuideDialog);

        // Each round takes the first pen not yet done and taps every cell of the star: the cells
        // of that pen's colour fill, the others are left.
        PictureEngine engine = picture(STAR).getPaintData();
        // The counts add up: 30 yellow cells after round 0, then 30 + 6 = 36 once the orange ones
        // fill.
        int[] painted = {30, 36};
        for (int round = 0; round < 2; round++) {
            // Child 0 is the first pen not yet done; the finished yellow pen moves to the end, so
            // round 1 takes orange.
            palette.getChildAt(0).findViewById(R.id.color_index).performClick();
            for (int row = 0; row < 8; row++) {
                for (int column = 0; column < 8; column++) {
                    // Taps on cells of another colour leave them unpainted, so tapping all 64
                    // cells each round is harmless.
                    tapCell(canvas, column, row, 8);
                }
            }
            assertEquals(painted[round], engine.getPaintedCount());
            if (round == 0) {
                pass(1000);
                // The yellow pen is done and has moved to the end of the palette.
                List<PaintTool> pens = ((PaletteAdapter) palette.getAdapter()).getItems();
                assertEquals(0, pens.get(1).getPicture().getId());
                assertTrue(pens.get(1).getPicture().isFinished());
                // Lays out again so that the reordered palette's child 0 is the orange pen for
                // round 1.
                layout(drawing);
            }
        }
        assertEquals(PictureEntry.PaintStatus.FINISHED, picture(STAR).getState());
        assertTrue(UserLevel.Instance.getExpGained() > 0);
        pass(2000);
        // Two seconds after the last cell, the finished picture has started RecordActivity.
        assertEquals(RecordActivity.class.getName(), nextStartedIntent().getComponent().getClassName());
    }
}
