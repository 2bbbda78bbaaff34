/*
 * Drives the drawing screen's hint button under Robolectric on the STAR picture. Each of three
 * rounds presses the hint, lets a second pass, and taps the screen centre. It then checks that one
 * more cell of the chosen pen is painted and one hint fewer is left. A fourth press, with no hints
 * left, must show the no-ad message.
 */
package com.norsalix.game.colorfy.activities;

import static com.norsalix.game.colorfy.AppTestSupport.*;
import static com.norsalix.game.colorfy.activities.DrawingScreen.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.art.color.number.coloring.book.R;
import com.norsalix.game.colorfy.framework.utils.AppUtil;
import com.norsalix.game.colorfy.model.picturedata.contract.PictureEngine;
import com.norsalix.game.colorfy.painting.booster.HintCounter;
import com.norsalix.game.colorfy.painting.view.ColoringView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HintToolTest {

    @Test
    public void eachHintShowsAnUnpaintedCellOfThePenUntilNoneAreLeft() {
        Activity drawing = openFromGallery(STAR);
        ColoringView canvas = showSurface(drawing);
        PictureEngine engine = picture(STAR).getPaintData();
        View hint = drawing.findViewById(R.id.view_use_item).findViewById(R.id.layout);
        // This new counter's value drops after clicks made on the activity, so getHintCount reads
        // state shared with the drawing screen rather than anything held by this object alone.
        HintCounter hints = new HintCounter();
        assertEquals(3, hints.getHintCount());

        // The hint zooms onto a cell of the chosen pen's colour, in the middle of the screen.
        for (int used = 1; used <= 3; used++) {
            hint.performClick();
            // A second of test time goes by so the hint's zoom has settled before the centre of
            // the screen is tapped.
            pass(1000);
            tap(canvas, AppUtil.getScreenWidth() / 2f, AppUtil.getScreenHeight() / 2f);
            // After the second round (used = 2), region 0 has progress 2, the picture has 2
            // painted cells and 1 hint is left. Region 0 is the chosen pen's colour.
            assertEquals(used, engine.getPaintedRegions().get(0).getProgress());
            assertEquals(used, engine.getPaintedCount());
            assertEquals(3 - used, hints.getHintCount());
        }

        // None left: it offers the reward ad, and no ad is ever ready.
        hint.performClick();
        // The refusal shows as text in the pick_color_toast view, so the test reads that view
        // rather than a system toast.
        assertEquals("AD is not available, please try again later",
                ((TextView) drawing.findViewById(R.id.pick_color_toast)).getText().toString());
    }
}
