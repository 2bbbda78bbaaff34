/*
 * Replays a picture's recorded strokes onto a GL CombineLayer at a timed rate, reusing
 * PaintingRenderer's view plumbing with touch painting turned off. The constructor pulls the
 * stroke array and dimensions from the named picture; clampAndRefresh builds the textures, makes
 * the layer the only effect and posts startPlayback. PlayState drives the flow: startPlayback runs
 * once from DEFAULT, beginPlayback restarts from READY after clearing the canvas, and stopPlayback
 * or the last stroke returns to READY. With autoplay the replay loops for as long as the view
 * stays attached.
 */
package com.norsalix.game.colorfy.painting;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import com.b.glview.buffer.BufferUtils;
import com.b.glview.texture.Texture;
import com.talsaria.util.UiThreadUtil;
import com.tormerio.commons.config.ConfigManager;
import com.norsalix.game.colorfy.GameConfig;
import com.norsalix.game.colorfy.model.PictureManagerAccess;
import com.norsalix.game.colorfy.model.picturedata.contract.PictureEngine;
import com.norsalix.game.colorfy.painting.render.CombineLayer;
import com.norsalix.game.colorfy.painting.timing.IntervalCalculator;
import com.norsalix.game.colorfy.painting.timing.RepeatingTask;
import com.norsalix.game.colorfy.painting.view.RecordView;

import java.nio.ByteBuffer;

public class PaintingPlayer extends PaintingRenderer {

    private static final float shadowGradientStart = ConfigManager.getFloat(0.01f, new String[]{"Application", "shadow_gradient_starts"});
    private static final float shadowGradientEnd = ConfigManager.getFloat(0.12f, new String[]{"Application", "shadow_gradient_ends"});


    private int renderCount = 0;
    private RecordView.RecordCompleteListener recordListener;
    private int zoomFactor = 0;
    private PictureEngine pictureData;
    private boolean autoPlay;
    private boolean loaded = false;
    private boolean finished;
    /**
     * Volatile because it is written in loadPainterTextures and read both from a GL-thread
     * runnable in beginPlayback and from StrokeTask, which runs on a main-looper handler.
     */
    private volatile CombineLayer painter;
    /**
     * True between onResume and onPause; the autoplay loop restarts only while it holds.
     */
    private boolean attached;
    private long strokeIntervalMs = 10000L;
    /**
     * Stroke count and data are read in the constructor because loadPainterTextures later drops
     * pictureData.
     */
    private short strokeCount;

    private short[] strokeData;

    private PlayState state = PlayState.DEFAULT;
    private RepeatingTask scheduler = new RepeatingTask(new Handler(Looper.getMainLooper()));
    private Context context2;

    public PaintingPlayer(Context context, String pictureName) {
        this(context, pictureName, false, 0.8f);
    }

    public PaintingPlayer(Context context, String pictureName, boolean autoplay, float scale) {
        // Passes a null picture so the parent skips its own map-size setup; this class sets the
        // dimensions from pictureData itself.
        super(null, context);
        this.context2 = context;
        this.autoPlay = autoplay;
        pictureData = PictureManagerAccess.getPictureManager().getPicture(pictureName).getPaintData();
        minScale = scale;
        setMapWidth(pictureData.getProgress());
        setMapHeight(pictureData.getColorCount());
        strokeData = pictureData.getShortData();
        strokeCount = pictureData.getShortValue();
    }

    public void setRecordCompleteListener(RecordView.RecordCompleteListener recordListener) {
        this.recordListener = recordListener;

    }

    @Override
    public void clampAndRefresh() {
        setup();
        finished = true;
        // Playback is started on the UI thread once the layer is in place.
        UiThreadUtil.post(new Runnable() {
            @Override
            public void run() {
                startPlayback();
            }
        });
    }

    public void startPlayback() {
        // Only the first call, from DEFAULT, starts anything; later replays go through
        // beginPlayback.
        if (state != PlayState.DEFAULT) {
            return;
        }
        state = PlayState.PLAYING;
        UiThreadUtil.postDelayed(GameConfig.getReplayFirstDelayMillis(), new Runnable() {
            @Override
            public void run() {
                // A stopPlayback during the first delay sets READY, so the stale start is dropped
                // here.
                if (state == PlayState.PLAYING) {
                    scheduleStrokes();
                }
            }
        });
    }

    private void scheduleStrokes() {
        // Only frame.timeMillis is used, as the repeat period with one stroke applied per tick.
        PlaybackFrame frame = IntervalCalculator.pickInterval(GameConfig.getReplayAnimationSpeed(), strokeIntervalMs, strokeCount);
        scheduler.start(new StrokeTask(), frame.timeMillis);
    }

    public void beginPlayback(final long delayMillis) {
        // Runs only after a finished or stopped replay has set READY.
        if (state != PlayState.READY) {
            return;
        }
        state = PlayState.PLAYING;
        // The reset and delayed restart are queued only when the view is a GLSurfaceView, so that
        // resetCanvas runs on the GL thread.
        if (getView() instanceof GLSurfaceView) {
            ((GLSurfaceView) getView()).queueEvent(new Runnable() {
                @Override
                public void run() {

                    // The canvas is cleared on the GL thread before the delay begins.
                    painter.resetCanvas();


                    // The state check drops the restart if playback was stopped during the delay.
                    UiThreadUtil.postDelayed(delayMillis, new Runnable() {
                        @Override
                        public void run() {
                            if (state == PlayState.PLAYING) {
                                scheduleStrokes();
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Stopping reports completion to the record listener, as reaching the last stroke does without
     * autoplay.
     */
    public void stopPlayback() {
        if (state != PlayState.PLAYING) {
            return;
        }
        state = PlayState.READY;
        scheduler.stop();
        if (recordListener != null) {
            recordListener.onRecordComplete();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        attached = true;
        if (autoPlay) {
            // Passes the animation-speed value as the delay in ms; on the first resume state is
            // still DEFAULT, so this does nothing until a replay has finished.
            beginPlayback(GameConfig.getReplayAnimationSpeed());
        }
    }

    @Override
    public void onPause() {
        // Does not call the parent's onPause, so no pixels are read back into picture data.
        attached = false;
        stopPlayback();
    }

    private void setup() {
        loadPainterTextures();
        clearEffects();
        attachPainter();
    }

    private void loadPainterTextures() {
        painter = new CombineLayer();
        // Source uses a 512x512 ARGB_8888 bitmap, the original a 512x512 RGB_565 one.
        Bitmap sourceBitmap = pictureData.createBitmap(512, 512, Bitmap.Config.ARGB_8888);
        Texture sourceTexture = new Texture(sourceBitmap, GLES20.GL_LINEAR);
        sourceBitmap.recycle();

        Bitmap bitmap = pictureData.createScaledBitmap(512, 512, Bitmap.Config.RGB_565);
        Texture originalTexture = new Texture(bitmap, GLES20.GL_LINEAR);
        bitmap.recycle();

        // One 2048x2048 array of 4,194,304 bytes serves both alpha masks: loadFromBytes fills it
        // for the line texture, then checkBytes rewrites it for the outline texture.
        byte[] historyPixels = new byte[2048 * 2048];
        pictureData.loadFromBytes(historyPixels);
        ByteBuffer dataBuffer = BufferUtils.toByteBuffer(historyPixels);
        Texture lineTexture = new Texture(
                GLES20.GL_CLAMP_TO_EDGE,
                GLES20.GL_NEAREST,
                0,
                GLES20.GL_ALPHA,
                2048,
                2048,
                0,
                GLES20.GL_ALPHA,
                GLES20.GL_UNSIGNED_BYTE,
                dataBuffer
        );

        pictureData.checkBytes(historyPixels);
        // The buffer is rebuilt so the second texture is created from the rewritten bytes.
        dataBuffer = BufferUtils.toByteBuffer(historyPixels);
        Texture outlineTexture = new Texture(
                GLES20.GL_CLAMP_TO_EDGE,
                GLES20.GL_NEAREST,
                0,
                GLES20.GL_ALPHA,
                2048,
                2048,
                0,
                GLES20.GL_ALPHA,
                GLES20.GL_UNSIGNED_BYTE,
                dataBuffer
        );
        painter.setup(sourceTexture, originalTexture, lineTexture, outlineTexture);
        painter.rescaleVertices(minScale);

        pictureData.removeProgressListener((com.norsalix.game.colorfy.framework.utils.WeakListenerList.Listener) null);
        // With pictureData gone, a second call would fail on the null reference, so this must run
        // once per instance.
        pictureData = null;
    }


    /**
     * Result of IntervalCalculator.pickInterval; scheduleStrokes reads timeMillis as the repeat
     * period, and stepCount is carried but not read here.
     */
    public static class PlaybackFrame {
        public long timeMillis;
        public int stepCount;

        public PlaybackFrame(long timeMillis, int stepCount) {
            this.timeMillis = timeMillis;
            this.stepCount = stepCount;
        }
    }

    private void attachPainter() {
        addEffect(painter);
    }

    @Override
    public void setZoom(int zoom) {
        this.zoomFactor = zoom;
    }


    @Override
    public void setVisible(boolean visible) {
        // Stores into finished rather than the parent's visible flag.
        this.finished = visible;

    }

    @Override
    public boolean onTouchDown(MotionEvent event) {
        return true;
    }

    @Override
    public boolean onTouchMove(MotionEvent event) {
        return true;
    }

    /**
     * A new instance with cursor 0 is made on each scheduleStrokes, so every replay starts from
     * the first stroke, while beginPlayback's resetCanvas clears the earlier ones.
     */
    private class StrokeTask implements Runnable {

        private int cursor = 0;

        /**
         * Example: 0x0305 (773) gives addStroke(3, 5). The shift is arithmetic on the
         * sign-extended short, so a value with its top bit set gives a negative first argument,
         * e.g. 0x8001 gives -128 and 1.
         */
        private void applyStroke(int i) {
            short color = strokeData[i];

            // high byte and low byte of the packed stroke value
            painter.addStroke(color >> 8, color & 0xFF);
        }

        @Override
        public void run() {

            if (cursor < strokeCount) {
                applyStroke(cursor++);
            }
            // Checked after applying, so with strokeCount 0 the first tick ends the replay at
            // once.
            if (cursor == strokeCount) {
                scheduler.stop();
                state = PlayState.READY;
                if (autoPlay) {
                    // The config value is in seconds and is scaled to ms here, e.g. 2 becomes
                    // 2000.
                    UiThreadUtil.postDelayed(GameConfig.getReplayEndToNextDelayMillis() * 1000L, new Runnable() {
                        @Override
                        public void run() {

                            // Restarts only if nothing else has changed the state and the view is
                            // still attached.
                            if (state == PlayState.READY && attached) {


                                final long delayMillis = GameConfig.getReplayAnimationSpeed();

                                beginPlayback(delayMillis);
                            }
                        }
                    });
                } else if (recordListener != null) {
                    recordListener.onRecordComplete();
                }
            }
        }
    }


    /**
     * DEFAULT is left once and never reentered; READY and PLAYING alternate after that.
     */
    private enum PlayState {
        DEFAULT,
        READY,
        PLAYING
    }
}
