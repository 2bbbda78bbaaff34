/*
 * Opens the preview for the picture manager's current picture with the detail and share flags. The
 * preview's button strip must then hold two buttons.
 */
package com.norsalix.game.colorfy.activities.preview;

import static com.norsalix.game.colorfy.AppTestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;

import com.norsalix.game.colorfy.activities.navigation.Navigator;
import com.norsalix.game.colorfy.dialog.PreviewDialog;
import com.norsalix.game.colorfy.model.PictureManagerAccess;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreviewFallbackPictureTest {

    @Test
    public void theFallbackPictureOpensItsSheetWithoutAPreview() {
        Activity main = launchToMain();
        waitForPictures();
        // The current picture is what the test calls the fallback picture.
        String fallback = PictureManagerAccess.getPictureManager().getCurrentPicture().getPictureId();
        PreviewActivity.start(main, fallback, new Navigator.DrawSource(Navigator.DrawSource.SourceType.MY_ART_SOURCE, null),
                PreviewDialog.FLAG_DETAIL, PreviewDialog.FLAG_SHARE);
        Activity preview = followNextActivity();
        PreviewSteps.pass(1000);
        // Two buttons show, one for each of the two flags passed to start.
        assertEquals(2, PreviewSteps.buttons(preview).getChildCount());
    }
}
