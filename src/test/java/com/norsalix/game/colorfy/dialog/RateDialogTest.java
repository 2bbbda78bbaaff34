/*
 * Checks that the main screen offers the rate dialog once, after the third finished picture, and
 * not again after it is answered. The launch is driven through the permission prompt until it
 * starts the main screen, and that intent is replayed under a controller so the test can pause and
 * resume it. Each finished picture is followed by a pause and resume, and that is when the dialog
 * is looked for.
 */
package com.norsalix.game.colorfy.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.art.color.number.coloring.book.R;
import com.norsalix.game.colorfy.AppTestSupport;
import com.norsalix.game.colorfy.activities.MainActivity;
import com.norsalix.game.colorfy.model.picturedata.data.PictureEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class RateDialogTest {

    /**
     * Idles first so that pending work, such as fragment transactions posted on resume, has run;
     * returns the first RateDialog among the activity's fragments, or null.
     */
    private static RateDialog rateDialog(MainActivity main) {
        AppTestSupport.idle();
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof RateDialog) {
                return (RateDialog) fragment;
            }
        }
        return null;
    }

    @Test
    public void galleryOffersTheRatePromptOnceAtTheThirdFinishedPicture() {
        AppTestSupport.answerPermissions(AppTestSupport.launch(), true);
        final Intent[] started = new Intent[1];
        // The launch screen starts the main screen later, so this polls; the one-element array
        // carries the captured intent out of the anonymous class.
        AppTestSupport.waitUntil("the main screen to be started", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                started[0] = AppTestSupport.nextStartedIntent();
                return started[0] != null;
            }
        });
        // Under a controller of its own, so that the test can leave the screen and come back.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, started[0]).setup();
        MainActivity main = controller.get();
        assertNull(rateDialog(main));

        String[] ids = {"Fantasy_26.png", "Nature_4.png", "Nature_1.png"};
        for (int i = 0; i < ids.length; i++) {
            // Every piece painted (at most 2048 in a picture).
            AppTestSupport.paint(ids[i], 2048);
            assertEquals(PictureEntry.PaintStatus.FINISHED, AppTestSupport.picture(ids[i]).getState());
            controller.pause().resume();
            // Offered when the finished count reaches SandBoxConfig.getAppRateTime() (3).
            assertEquals(i == 2, rateDialog(main) != null);
        }
        RateDialog dialog = rateDialog(main);
        assertNotNull(dialog.getDialog());
        // After yes the dialog is gone, and the next pause and resume must not bring it back,
        // which is what makes the offer one-time.
        dialog.getView().findViewById(R.id.tv_yes).performClick();
        assertNull(rateDialog(main));

        controller.pause().resume();
        assertNull(rateDialog(main));
    }
}
