package com.norsalix.game.colorfy.activities;

import static com.norsalix.game.colorfy.AppTestSupport.*;
import static com.norsalix.game.colorfy.activities.DrawingScreen.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.art.color.number.coloring.book.R;
import com.norsalix.game.colorfy.painting.tool.PaintTool;
import com.norsalix.game.colorfy.painting.tool.WipeTool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SandboxEraserTest {

    @Test
    public void theEraserIsOfferedFirstAndADoubleTapOnItKeepsTheScreen() {
        // The sandbox experiment as the Autopilot server would hand it in: the eraser is shown,
        // and the palette selects its first pen that is not done.
        app().getSharedPreferences("autopilot_cache", Context.MODE_PRIVATE).edit()
                .putString("topic-sandbox/sandbox_displayable", "true")
                .putString("topic-sandbox/auto_change_pen", "true").commit();
        Activity drawing = openFromGallery(STAR);
        showSurface(drawing);
        RecyclerView palette = drawing.findViewById(R.id.palette_view);
        List<PaintTool> pens = ((PaletteAdapter) palette.getAdapter()).getItems();
        assertEquals(3, pens.size());
        assertTrue(pens.get(0) instanceof WipeTool);
        assertTrue(pens.get(0).isActive());

        // A double tap on a pen recentres the picture on that pen's colour; the eraser has none.
        View eraser = palette.getChildAt(0).findViewById(R.id.color_index);
        long time = SystemClock.uptimeMillis();
        for (int tap = 0; tap < 2; tap++) {
            eraser.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 5, 5, 0));
            eraser.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_UP, 5, 5, 0));
            time += 100;
        }
        idle();
        assertFalse(drawing.isFinishing());
    }
}
