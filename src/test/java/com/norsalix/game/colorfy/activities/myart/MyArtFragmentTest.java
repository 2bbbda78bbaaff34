/*
 * Checks that My Art is empty on a fresh install. After two pictures are painted, it must list
 * them with the one painted last first.
 */
package com.norsalix.game.colorfy.activities.myart;

import static com.norsalix.game.colorfy.AppTestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;

import com.art.color.number.coloring.book.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.norsalix.game.colorfy.model.PictureStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class MyArtFragmentTest {

    @Test
    public void myArtIsEmptyOnAFreshInstallThenListsThePicturesPaintedLatestFirst() {
        // The activity is final because the anonymous Callables below read it.
        final Activity main = launchToMain();
        ((TabLayout) main.findViewById(R.id.main_tab_layout)).getTabAt(1).select();
        waitUntil("the empty My Art", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Shown, the stub has put its layout in its place.
                return main.findViewById(R.id.empty_stubCompat) == null;
            }
        });
        final RecyclerView list = main.findViewById(R.id.myArt_recyclerView);
        // A fresh install has no painted pictures, so the adapter holds no items.
        assertEquals(0, list.getAdapter().getItemCount());

        paint("Fantasy_27.png", 1);
        // Nature_2 is painted after Fantasy_27, so it is expected at the top of the list.
        paint("Nature_2.png", 1);
        waitUntil("two pictures in My Art", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // My Art updates after the painting, so the test polls for both items rather than
                // checking at once.
                return list.getAdapter().getItemCount() == 2;
            }
        });
        List<String> shown = new ArrayList<>();
        for (Object picture : ((BaseQuickAdapter) list.getAdapter()).getData()) {
            shown.add(((PictureStatus) picture).getPictureId());
        }
        // Latest first: the order is the reverse of the painting order.
        assertEquals("[Nature_2.png, Fantasy_27.png]", shown.toString());
    }
}
