package com.norsalix.game.colorfy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// Under Robolectric like the app's other tests: the JVM loads the library into one class loader only.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ArtCoreDataTest {

    @Test
    public void hitTestAnswersTheUnpaintedPieceOfTheColourNearTheTouch() {
        ArtCoreData pack = new ArtCoreData("src/main/assets/resource/Pictures/Nature_4.png/Nature_4.png");
        pack.open();
        // The fish: 29 orange cells and one dark eye, on an 8 x 8 grid (cells of 256 in 2048 space).
        assertArrayEquals(new int[]{0xFFFF7043, 29, 0xFF263238, 1}, pack.getColors());
        int[] info = pack.getColorInfo();
        int eye = 29 * 4;
        assertArrayEquals(new int[]{2, 640, 640, 153}, new int[]{info[eye], info[eye + 1], info[eye + 2], info[eye + 3]});

        short[] none = new short[0];
        assertEquals(0, pack.hitTestColor(1, 700, 600, 50, none, 0));
        // 30 past the eye's cell, on an orange one: the eye is still within the radius.
        assertEquals(0, pack.hitTestColor(1, 798, 640, 50, none, 0));
        assertEquals(-1, pack.hitTestColor(1, 900, 640, 50, none, 0));
        assertEquals(-1, pack.hitTestColor(1, 640, 640, 50, new short[]{(short) (1 << 8)}, 1));
        pack.close();
    }
}
