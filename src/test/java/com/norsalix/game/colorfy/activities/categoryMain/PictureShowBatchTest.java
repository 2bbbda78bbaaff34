/*
 * Queues one picture-shown event whose id matches no picture and sends the batch. The stored
 * events must then be empty.
 */
package com.norsalix.game.colorfy.activities.categoryMain;

import static com.norsalix.game.colorfy.AppTestSupport.*;
import static org.junit.Assert.*;

import com.norsalix.game.colorfy.framework.analytics.EventLogger;
import com.norsalix.game.colorfy.stats.GameStats;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PictureShowBatchTest {

    @Test
    public void theShownBatchIsSentAndClearedWhenAPictureIsNoLongerKnown() {
        launchToMain();
        waitForPictures();
        Map<String, String> shown = new HashMap<>();
        // This id names no picture in the loaded gallery, which is the case under test.
        shown.put("id", "no_such_picture.png");
        shown.put("source", "gallery");
        GameStats.addEvent(shown);
        // The batch is sent and cleared even though its only event refers to an unknown picture.
        EventLogger.logPictureShowBatch();
        assertTrue(GameStats.getEvents().isEmpty());
    }
}
