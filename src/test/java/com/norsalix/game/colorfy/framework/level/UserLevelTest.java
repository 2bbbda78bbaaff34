package com.norsalix.game.colorfy.framework.level;

import static com.norsalix.game.colorfy.AppTestSupport.*;
import static org.junit.Assert.*;

import com.norsalix.game.colorfy.model.picturedata.data.PictureEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserLevelTest {

    @Test
    public void completingAPictureAddsExpAndRaisesTheLevel() {
        waitForPictures();
        assertEquals(1, UserLevel.Instance.getUserLevel());
        paint("Fantasy_29.png", Integer.MAX_VALUE);
        assertEquals(PictureEntry.PaintStatus.FINISHED, picture("Fantasy_29.png").getState());
        // 100 EXP for a level-1 picture, 100% for the day's first, doubled for the first ever:
        // 100 takes level 1 to 2, 100 of level 2's 200 remain.
        assertEquals(200, UserLevel.Instance.getExpGained());
        assertEquals(2, UserLevel.Instance.getUserLevel());
        assertEquals(100, UserLevel.Instance.getCurrentExp());
    }
}
