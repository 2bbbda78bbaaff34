package com.norsalix.game.colorfy.activities.categoryMain;

import static com.norsalix.game.colorfy.AppTestSupport.*;

import com.art.color.number.coloring.book.R;
import com.tormerio.commons.config.ConfigManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BannerNoDailyPicturesTest {

    /** With no daily pictures the banner has nothing to draw from; the gallery still fills. */
    @Test
    public void theGalleryFillsWhenNoPictureIsAddedDaily() {
        ConfigManager.setValue(0, "Application", "update_picture_number");
        waitForChildren(launchToMain(), R.id.pic_recycler, 2);
    }
}
