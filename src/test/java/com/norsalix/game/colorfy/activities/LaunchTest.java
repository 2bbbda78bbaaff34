/*
 * Launches the app as a new user and refuses storage in the permission answer. It then checks the
 * dialog text and follows the next activity to MainActivity. Once the gallery lists have children,
 * it gathers the tag labels, picture ids and banner count, prints a summary and asserts the
 * expected gallery contents.
 */
package com.norsalix.game.colorfy.activities;

import static com.norsalix.game.colorfy.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.art.color.number.coloring.book.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.norsalix.game.colorfy.model.PictureStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Launch as a new user: the storage permission is refused, its message shows, and the start goes on
 * to the gallery. Also the README's start command: it prints the screen reached and what it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launchWithRefusedPermissionReachesTheGallery() {
        Activity splash = launch();
        assertTrue(splash instanceof SplashActivity);
        // Passing false refuses the permission, which is what makes the storage dialog appear.
        answerPermissions(splash, false);
        // getLatestAlertDialog returns the most recently shown dialog, so it is read right after
        // the refusal, before any later screen can show another.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please allow the permissions for storage in Settings, otherwise the app will not work properly.",
                shadowOf(dialog).getMessage().toString());

        Activity main = followNextActivity();
        assertTrue(main instanceof MainActivity);
        // The gallery fills after MainActivity starts, so its lists are read only once
        // waitForChildren has seen children in each of them. Read sooner, they could still be
        // empty.
        waitForChildren(main, R.id.pic_recycler, 2);
        waitForChildren(main, R.id.recycler_tag, 3);
        waitForChildren(main, R.id.lin_dot, 1);

        List<String> tags = new ArrayList<>();
        ViewGroup tagStrip = main.findViewById(R.id.recycler_tag);
        // Tags are read from the strip's child views, but pictures are read from the adapter's
        // data below. The picture count is therefore the full list of 8, not just the rows that
        // have views.
        for (int i = 0; i < tagStrip.getChildCount(); i++) {
            tags.add(((TextView) tagStrip.getChildAt(i).findViewById(R.id.tv_normal)).getText().toString());
        }
        List<String> pictures = new ArrayList<>();
        RecyclerView grid = main.findViewById(R.id.pic_recycler);
        for (Object picture : ((BaseQuickAdapter) grid.getAdapter()).getData()) {
            pictures.add(((PictureStatus) picture).getPictureId());
        }
        // The child count of lin_dot is what the summary and the assertion call the banner count.
        int banners = ((ViewGroup) main.findViewById(R.id.lin_dot)).getChildCount();
        // The summary is printed before the assertions, so it appears even when one of them fails.
        System.out.println("Reached " + main.getClass().getSimpleName() + ". Gallery: " + banners
                + " banners, tags " + tags + ", " + pictures.size() + " pictures " + pictures);

        assertEquals(3, banners);
        assertEquals("[All, Fantasy, Nature]", tags.toString());
        assertEquals(8, pictures.size());
    }
}
