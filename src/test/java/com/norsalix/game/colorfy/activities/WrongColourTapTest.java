/*
 * Checks that tapping a cell of another colour with the first pen paints nothing and keeps the
 * picture in START. A tap on a matching yellow cell then paints one cell and moves it to PAINTING.
 */
package com.norsalix.game.colorfy.activities;

import static com.norsalix.game.colorfy.AppTestSupport.*;
import static com.norsalix.game.colorfy.activities.DrawingScreen.*;
import static org.junit.Assert.*;

import com.norsalix.game.colorfy.model.picturedata.contract.PictureEngine;
import com.norsalix.game.colorfy.model.picturedata.data.PictureEntry;
import com.norsalix.game.colorfy.painting.view.ColoringView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WrongColourTapTest {

    @Test
    public void aCellOfAnotherColourIsLeftAsItIs() {
        ColoringView canvas = showSurface(openFromGallery(STAR));
        PictureEngine engine = picture(STAR).getPaintData();

        // The first pen (yellow) is chosen; the star's middle cells are orange.
        tapCell(canvas, 3, 2, 8);
        // Cell (3, 2) is orange. Nothing is painted, region 1 stays at progress 0 and the state
        // stays START.
        assertEquals(0, engine.getPaintedCount());
        assertEquals(0, engine.getPaintedRegions().get(1).getProgress());
        assertEquals(PictureEntry.PaintStatus.START, picture(STAR).getState());

        // Cell (3, 0) is yellow, so it takes paint. This first painted cell moves the state from
        // START to PAINTING.
        tapCell(canvas, 3, 0, 8);
        assertEquals(1, engine.getPaintedCount());
        assertEquals(1, engine.getPaintedRegions().get(0).getProgress());
        assertEquals(PictureEntry.PaintStatus.PAINTING, picture(STAR).getState());
    }
}
