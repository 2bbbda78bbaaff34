package com.norsalix.game.colorfy.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;

import com.art.color.number.coloring.book.R;
import com.norsalix.game.colorfy.AppTestSupport;
import com.norsalix.game.colorfy.activities.MainActivity;
import com.norsalix.game.colorfy.model.PictureManagerAccess;
import com.norsalix.game.colorfy.model.picturedata.data.PictureEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class RateDialogTest {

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
        AppTestSupport.launch();
        AppTestSupport.waitUntil("the main screen to be started", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(AppTestSupport.app()).peekNextStartedActivity() != null;
            }
        });
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                shadowOf(AppTestSupport.app()).getNextStartedActivity()).setup();
        MainActivity main = controller.get();
        assertNull(rateDialog(main));

        String[] ids = {"Fantasy_26.png", "Fantasy_27.png", "Nature_1.png"};
        for (int i = 0; i < ids.length; i++) {
            PictureManagerAccess.getPictureManager().getPicture(ids[i]).setState(PictureEntry.PaintStatus.FINISHED);
            controller.pause().resume();
            // Offered when the finished count reaches SandBoxConfig.getAppRateTime() (3).
            assertEquals(i == 2, rateDialog(main) != null);
        }
        RateDialog dialog = rateDialog(main);
        assertNotNull(dialog.getDialog());
        dialog.getView().findViewById(R.id.tv_yes).performClick();
        assertNull(rateDialog(main));

        controller.pause().resume();
        assertNull(rateDialog(main));
    }
}
