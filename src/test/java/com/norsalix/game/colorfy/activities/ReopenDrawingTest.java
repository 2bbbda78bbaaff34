/*
 * Paints six cells of STAR, backs out of the drawing screen and runs its full close lifecycle. It
 * then checks that My Art lists STAR as PAINTING. Reopening STAR from the gallery goes through its
 * preview and back into drawing, where the six cells must be restored and a repeated tap must not
 * add to them.
 */
package com.norsalix.game.colorfy.activities;

import static com.norsalix.game.colorfy.AppTestSupport.*;
import static com.norsalix.game.colorfy.activities.DrawingScreen.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.art.color.number.coloring.book.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.norsalix.game.colorfy.model.PictureStatus;
import com.norsalix.game.colorfy.model.picturedata.contract.PictureEngine;
import com.norsalix.game.colorfy.model.picturedata.data.PictureEntry;
import com.norsalix.game.colorfy.painting.view.ColoringView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReopenDrawingTest {

    @Test
    public void leavingAndReopeningRestoresWhatWasPainted() {
        Activity main = launchToMain();
        tapInGallery(main, STAR);
        // openDrawing returns an ActivityController, so the test can later run the drawing
        // screen's pause, stop and destroy itself.
        ActivityController<DrawingActivity> first = openDrawing();
        ColoringView canvas = showSurface(first.get());
        // The third row: six yellow cells and two orange ones, with the yellow pen.
        for (int column = 0; column < 8; column++) {
            // All eight cells of row 2 are tapped with the yellow pen. Only the six yellow ones
            // take paint, as WrongColourTapTest shows for an orange cell.
            tapCell(canvas, column, 2, 8);
        }
        first.get().findViewById(R.id.iv_back).performClick();
        // Running the whole close lifecycle makes whatever the screen stores while closing get
        // written before My Art is read.
        first.pause().stop().destroy();

        ((TabLayout) main.findViewById(R.id.main_tab_layout)).getTabAt(1).select();
        // idle runs the queued main-thread work, so the My Art list is filled after the tab
        // switch.
        idle();
        RecyclerView myArt = main.findViewById(R.id.myArt_recyclerView);
        List<?> shown = ((BaseQuickAdapter<?, ?>) myArt.getAdapter()).getData();
        // STAR is the only picture started in this test, so it is expected at index 0.
        assertEquals(STAR, ((PictureStatus) shown.get(0)).getPictureId());
        assertEquals(PictureEntry.PaintStatus.PAINTING, ((PictureStatus) shown.get(0)).getState());

        // A picture being painted opens in its preview, whose first button goes on painting.
        ((TabLayout) main.findViewById(R.id.main_tab_layout)).getTabAt(0).select();
        tapInGallery(main, STAR);
        // A picture in PAINTING state opens its preview instead of the drawing screen, as
        // NavigatorTest checks, so the test follows that activity first.
        Activity preview = followNextActivity();
        ((ViewGroup) preview.findViewById(R.id.lin_select)).getChildAt(0).performClick();
        ActivityController<DrawingActivity> second = openDrawing();
        canvas = showSurface(second.get());
        PictureEngine engine = picture(STAR).getPaintData();
        // The 6 restored cells are the six yellow cells of row 2, all counted in region 0.
        assertEquals(6, engine.getPaintedCount());
        assertEquals(6, engine.getPaintedRegions().get(0).getProgress());
        // Cell (0, 2) is already painted, so tapping it again leaves the count at 6.
        tapCell(canvas, 0, 2, 8);
        assertEquals(6, engine.getPaintedCount());
    }
}
