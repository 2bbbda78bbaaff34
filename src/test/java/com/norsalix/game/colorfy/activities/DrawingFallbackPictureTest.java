/*
 * Checks that the drawing screen, started with the repository's current picture once pictures are
 * loaded, is already finishing after setup.
 */
package com.norsalix.game.colorfy.activities;

import static com.norsalix.game.colorfy.AppTestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;

import com.norsalix.game.colorfy.model.PictureManagerAccess;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DrawingFallbackPictureTest {

    @Test
    public void theFallbackPictureClosesTheDrawingScreen() {
        launchToMain();
        waitForPictures();
        String fallback = PictureManagerAccess.getPictureManager().getCurrentPicture().getPictureId();
        // Starts DrawingActivity directly with that id as its PICTURE_ID extra, bypassing the
        // gallery.
        Activity drawing = start(new Intent(app(), DrawingActivity.class).putExtra("PICTURE_ID", fallback));
        assertTrue(drawing.isFinishing());
    }
}
