/*
 * Checks the pictures imported at start-up from the bundled data: their ids in the order
 * getUnlockedPictures returns them, each picture's category name, and its NOT_START state.
 */
package com.norsalix.game.colorfy.model.picturedata.data;

import static com.norsalix.game.colorfy.AppTestSupport.*;
import static org.junit.Assert.*;

import com.norsalix.game.colorfy.model.LocalizedValue;
import com.norsalix.game.colorfy.model.PictureManagerAccess;
import com.norsalix.game.colorfy.model.PictureStatus;
import com.norsalix.game.colorfy.model.picturedata.db.PictureDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PictureDataManagerTest {

    @Test
    public void startUpImportsTheBundledPicturesWithCategoriesAndStates() {
        waitForPictures();
        List<String> listed = new ArrayList<>();
        for (PictureStatus picture : PictureManagerAccess.getPictureManager().getUnlockedPictures()) {
            // The value of getTotalCount serves as the index into getCategoryNames, and
            // LocalizedValue turns that entry into text, so Fantasy_29.png reads as Fantasy.
            int category = picture.getTotalCount();
            listed.add(picture.getPictureId() + " " + new LocalizedValue(category, PictureDatabase.getInstance().getCategoryNames().get(category)).text
                    + " " + picture.getState());
        }
        assertEquals("[Fantasy_29.png Fantasy NOT_START, Fantasy_26.png Fantasy NOT_START, Fantasy_27.png Fantasy NOT_START, "
                + "Fantasy_28.png Fantasy NOT_START, Nature_1.png Nature NOT_START, Nature_2.png Nature NOT_START, "
                + "Nature_3.png Nature NOT_START, Nature_4.png Nature NOT_START]", listed.toString());
    }
}
