/*
 * Checks that a picture's paint state and painted pieces survive a reload of the repository.
 * Nature_3.png is opened, two pieces are painted and it is closed, and the test waits for the
 * progress files. The picture manager's cache is then cleared, and on reopening the picture shows
 * the same painted count and progress. Its state goes from NOT_START, to START on open, to
 * PAINTING after painting, and to FINISHED once the remaining pieces are painted.
 */
package com.norsalix.game.colorfy.model.picturedata.data;

import static com.norsalix.game.colorfy.AppTestSupport.*;
import static org.junit.Assert.*;

import com.norsalix.game.colorfy.model.PictureManagerAccess;
import com.norsalix.game.colorfy.model.PictureStatus;
import com.norsalix.game.colorfy.model.picturedata.contract.PictureEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class PictureImplTest {

    @Test
    public void statesAndPaintedPiecesSurviveAReload() {
        waitForPictures();
        final PictureStatus before = picture("Nature_3.png");
        assertEquals(PictureEntry.PaintStatus.NOT_START, before.getState());
        PictureEngine engine = open("Nature_3.png");
        assertEquals(PictureEntry.PaintStatus.START, before.getState());
        paint(engine, 2);
        assertEquals(PictureEntry.PaintStatus.PAINTING, before.getState());
        close(engine);
        final File sequence = new File(PicturePaths.getSequenceFilePath("Nature_3.png"));
        final File penData = new File(PicturePaths.getPenDataPath(before));
        // Two pieces at two bytes each give the 4-byte sequence file awaited here; the files are
        // polled because they are not yet written when close returns.
        waitUntil("the progress files", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return sequence.length() == 2 * 2 && penData.length() > 0;
            }
        });

        // Reload: the repository reads the database again, the engine reads the files again.
        PictureManagerAccess.getPictureManager().clearCache();
        waitUntil("the reload", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A different object from picture() shows that the repository has rebuilt its
                // entries.
                return picture("Nature_3.png") != before;
            }
        });
        assertEquals(PictureEntry.PaintStatus.PAINTING, picture("Nature_3.png").getState());
        engine = open("Nature_3.png");
        assertEquals(2, engine.getPaintedCount());
        assertEquals(2, engine.getPaintedRegions().get(0).getProgress());
        paint(engine, engine.getTotalRegions());
        assertEquals(PictureEntry.PaintStatus.FINISHED, picture("Nature_3.png").getState());
        close(engine);
    }
}
