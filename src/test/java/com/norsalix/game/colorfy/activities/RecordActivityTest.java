package com.norsalix.game.colorfy.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.art.color.number.coloring.book.R;
import com.norsalix.game.colorfy.AppTestSupport;
import com.norsalix.game.colorfy.activities.preview.PreviewSteps;
import com.norsalix.game.colorfy.export.PictureFiles;
import com.norsalix.game.colorfy.framework.utils.AppUtil;
import com.norsalix.game.colorfy.model.PictureManagerAccess;
import com.norsalix.game.colorfy.model.PictureStatus;
import com.norsalix.game.colorfy.model.picturedata.contract.PictureEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class RecordActivityTest {

    @Test
    public void finishedPictureIsReplayedThenSavedAndSharedAsAPng() {
        AppTestSupport.launch();
        Activity main = AppTestSupport.followNextActivity();
        PictureStatus picture = PictureManagerAccess.getPictureManager().getPicture("Nature_4.png");
        Activity drawing = PreviewSteps.openDrawing(main, picture);
        PreviewSteps.drawFirstFrame((GLSurfaceView) drawing.findViewById(R.id.coloring_view));
        // Every piece painted, the eye (colour 1) first; the last one, with a tap of the selected
        // first pen, finishes the picture.
        PictureEngine engine = picture.getPaintData();
        PreviewSteps.paint(engine, 1, 0);
        for (int piece = 28; piece >= 1; piece--) {
            PreviewSteps.paint(engine, 0, piece);
        }
        // Piece 0's centre on screen: unzoomed, the 2048-wide map fills 0.9 of the width, centred.
        int[] piece0 = engine.getColorPalette();
        float cell = AppUtil.getScreenWidth() * 0.9f / 2048;
        float x = AppUtil.getScreenWidth() * 0.05f + piece0[1] * cell;
        float y = (AppUtil.getScreenHeight() - AppUtil.getScreenWidth() * 0.9f) / 2 + piece0[2] * cell;
        View surface = drawing.findViewById(R.id.coloring_view);
        surface.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        PreviewSteps.advance(2000);

        Activity record = AppTestSupport.followNextActivity();
        assertTrue(record instanceof RecordActivity);
        PreviewSteps.drawFirstFrame((GLSurfaceView) record.findViewById(R.id.gl_coloring_view));
        PreviewSteps.advance(1500);
        assertEquals(View.VISIBLE, record.findViewById(R.id.btn_skip).getVisibility());
        assertEquals(View.GONE, record.findViewById(R.id.btn_download).getVisibility());
        PreviewSteps.advance(2000);
        assertEquals(View.GONE, record.findViewById(R.id.btn_skip).getVisibility());
        assertEquals(View.VISIBLE, record.findViewById(R.id.btn_download).getVisibility());

        record.findViewById(R.id.btn_download).performClick();
        final TextView tip = record.findViewById(R.id.record_tips_text);
        AppTestSupport.waitUntil("the picture to be saved", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Saved".equals(tip.getText().toString());
            }
        });
        Bitmap saved = BitmapFactory.decodeFile(PictureFiles.getImagePath("Nature_4.png"));
        assertEquals(1024, saved.getWidth());

        record.findViewById(R.id.btn_others).performClick();
        AppTestSupport.waitUntil("the share sheet", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent started = shadowOf(AppTestSupport.app()).peekNextStartedActivity();
                return started != null && Intent.ACTION_CHOOSER.equals(started.getAction());
            }
        });
        Intent chooser = AppTestSupport.nextStartedIntent();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/png", share.getType());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.art.color.number.coloring.book.fileprovider", stream.getAuthority());
    }
}
