/*
 * Checks the gallery's tap routing: an unstarted picture opens DrawingActivity and a picture in
 * PAINTING state opens PreviewActivity. The tap helper waits for an item's thumbnail before
 * clicking, because items ignore taps until then.
 */
package com.norsalix.game.colorfy.activities.navigation;

import static com.norsalix.game.colorfy.AppTestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.art.color.number.coloring.book.R;
import com.norsalix.game.colorfy.activities.DrawingActivity;
import com.norsalix.game.colorfy.activities.preview.PreviewActivity;
import com.norsalix.game.colorfy.model.picturedata.data.PictureEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class NavigatorTest {

    @Test
    public void tappingAPictureOpensDrawingWhenNotStartedAndPreviewWhenPainting() {
        Activity main = launchToMain();
        // Painting one cell is enough to move Fantasy_26 from not started to PAINTING.
        paint("Fantasy_26.png", 1);
        assertEquals(PictureEntry.PaintStatus.PAINTING, picture("Fantasy_26.png").getState());
        waitForChildren(main, R.id.pic_recycler, 2);
        RecyclerView grid = main.findViewById(R.id.pic_recycler);

        // The grid is expected to show an unstarted picture at position 0 and Fantasy_26 at
        // position 1.
        tap(grid, 0);
        // nextStartedIntent reads the intent that was started, without running the activity it
        // names.
        assertEquals(DrawingActivity.class.getName(), nextStartedIntent().getComponent().getClassName());
        tap(grid, 1);
        assertEquals(PreviewActivity.class.getName(), nextStartedIntent().getComponent().getClassName());
    }

    /** Taps a grid item once its thumbnail shows (an item ignores taps until then). */
    private static void tap(final RecyclerView grid, int position) {
        // findViewHolderForAdapterPosition returns null for a position without a view. The earlier
        // waitForChildren makes sure positions 0 and 1 have views.
        final View item = grid.findViewHolderForAdapterPosition(position).itemView;
        waitUntil("the thumbnail", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ImageView) item.findViewById(R.id.picture_item_bg)).getDrawable() != null;
            }
        });
        // The click comes only once the thumbnail is set, so it is not ignored.
        item.performClick();
    }
}
