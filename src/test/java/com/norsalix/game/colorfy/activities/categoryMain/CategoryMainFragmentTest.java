/*
 * Opens the gallery, clicks the third tag and checks that the grid's adapter data then holds
 * exactly the Nature pictures, in order.
 */
package com.norsalix.game.colorfy.activities.categoryMain;

import static com.norsalix.game.colorfy.AppTestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.art.color.number.coloring.book.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.norsalix.game.colorfy.model.PictureStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CategoryMainFragmentTest {

    @Test
    public void choosingATagShowsThatCategorysPicturesOnly() {
        Activity main = launchToMain();
        waitForChildren(main, R.id.pic_recycler, 2);
        // The test waits for three tags so that the third child exists to be clicked.
        waitForChildren(main, R.id.recycler_tag, 3);

        ((ViewGroup) main.findViewById(R.id.recycler_tag)).getChildAt(2).performClick();
        // idle runs the work queued by the tag click, so the grid's data is reloaded before it is
        // read.
        idle();

        List<String> shown = new ArrayList<>();
        RecyclerView grid = main.findViewById(R.id.pic_recycler);
        for (Object picture : ((BaseQuickAdapter) grid.getAdapter()).getData()) {
            shown.add(((PictureStatus) picture).getPictureId());
        }
        // The third tag is Nature, given the order [All, Fantasy, Nature] that LaunchTest checks.
        // The list must match exactly, order included.
        assertEquals("[Nature_1.png, Nature_2.png, Nature_3.png, Nature_4.png]", shown.toString());
    }
}
