/*
 * Base GL painting view that builds three render layers from a picture's data, forwards strokes
 * and touches while ready, and writes the painted pixels back on pause. clampAndRefresh rebuilds
 * the layers through initPainter, then re-registers them as effects in highlight, painter, number
 * order. The ready flag is false while layers are rebuilt, and together with the inherited running
 * flag it gates paintColorAt, onTouchMove and attachTool. Once the picture reports finished, touch
 * moves call the RendererListener instead of the renderer.
 */
package com.norsalix.game.colorfy.painting;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.art.color.number.coloring.book.R;
import com.b.glview.buffer.BufferUtils;
import com.b.glview.texture.Texture;
import com.talsaria.analytics.ErrorLogger;
import com.tormerio.commons.config.ConfigManager;
import com.norsalix.game.colorfy.model.picturedata.contract.PictureEngine;
import com.norsalix.game.colorfy.painting.render.BackgroundLayer;
import com.norsalix.game.colorfy.painting.render.CombineLayer;
import com.norsalix.game.colorfy.painting.render.NumberLayer;
import com.norsalix.game.colorfy.painting.render.RenderLayer;
import com.norsalix.game.colorfy.painting.tool.PaintTool;

import java.nio.ByteBuffer;

public class PaintingRenderer extends PaintView {

    private RendererListener listener;

    public interface RendererListener {
        void onFinished();
    }

    private static final float shadowGradientStart = ConfigManager.getFloat(0.01f, new String[]{"Application", "shadow_gradient_starts"});
    private static final float shadowGradientEnd = ConfigManager.getFloat(0.12f, new String[]{"Application", "shadow_gradient_ends"});

    private boolean visible;
    private boolean ready;

    private Context context;
    private PictureEngine paintingData;
    private NumberLayer numberDisplay;
    private BackgroundLayer highlightSprite;
    private CombineLayer painter;
    private int stepCount = 0;
    private int zoom = 0;
    private boolean paused = false;
    private int lastPointerCount = 0;


    /**
     * The picture may be null, as PaintingPlayer passes, and the map dimensions are then left to
     * the subclass.
     */
    public PaintingRenderer(PictureEngine pd, Context context) {

        this.context = context;
        this.paintingData = pd;
        minScale = 0.9f;

        maxScale = 9.0f;
        if (paintingData != null) {
            setMapWidth(paintingData.getProgress());
            setMapHeight(paintingData.getColorCount());
        }
    }

    public void clampAndRefresh() {
        reinit();
    }

    public void onPause() {
        ((GLSurfaceView) view).queueEvent(new Runnable() {
            @Override
            public void run() {
                long time = System.currentTimeMillis();
                if (painter != null) {
                    final boolean success = painter.readPixels(paintingData.getPictureInfo());
                    // Picture data is released only after a successful read, so a failed read
                    // leaves it in place.
                    if (success) {
                        paintingData.release();
                    }
                } else if (!ready) {
                    ErrorLogger.logException("onPause_Init_Not_Finished");
                }
            }
        });
    }

    /**
     * Layers are built, the old effect list is cleared, then the new layers are added; running is
     * cleared last, so input that checks it stays blocked until the layers are in place.
     */
    private void reinit() {
        initPainter();
        clearEffects();
        releaseResources();
        running = false;

    }


    public void paintColorAt(int color, int pos) {
        if (running) {
            return;
        }
        if (ready) {
            numberDisplay.clearCell(pos);
            // Takes the stroke pair from the red and blue channels, e.g. 0x00030005 gives red 3
            // and blue 5, the same pair PaintingPlayer sends as high and low byte.
            painter.addStroke(Color.red(color), Color.blue(color));
        }
    }


    private void initPainter() {
        // Cleared first so input handlers ignore events while textures are rebuilt; if any step
        // throws, it stays false.
        ready = false;
        if (highlightSprite != null) {
            // Any earlier highlight layer is released before a new one replaces it.
            highlightSprite.release();
            highlightSprite = null;
        }
        highlightSprite = new BackgroundLayer(context, R.drawable.highlightbg);
        highlightSprite.scaleVertices(minScale);
        highlightSprite.loadHandles();
        Bitmap canvasBitmap = paintingData.getCanvasBitmap();
        Texture canvasTexture = new Texture(canvasBitmap, GLES20.GL_CLAMP_TO_EDGE, GLES20.GL_LINEAR);
        canvasBitmap.recycle();

        Bitmap originalBitmap = paintingData.getOriginalBitmap();
        Texture originalTexture = new Texture(originalBitmap, GLES20.GL_CLAMP_TO_EDGE, GLES20.GL_LINEAR);
        originalBitmap.recycle();

        final int lineBufSize = 2048 * 2048;

        // one alpha byte per pixel of the 2048x2048 mask textures
        byte[] pixels = new byte[lineBufSize];

        // The same 4,194,304-byte array is filled by loadFromBytes for the first mask, then
        // rewritten by writeBytes for the second, with a fresh ByteBuffer each time.
        paintingData.loadFromBytes(pixels);

        ByteBuffer dataBuffer = BufferUtils.toByteBuffer(pixels);
        final Texture historyTexture = new Texture(
                GLES20.GL_CLAMP_TO_EDGE, GLES20.GL_NEAREST, 0,
                GLES20.GL_ALPHA, 2048, 2048, 0,
                GLES20.GL_ALPHA, GLES20.GL_UNSIGNED_BYTE,
                dataBuffer);

        paintingData.writeBytes(pixels);
        dataBuffer = BufferUtils.toByteBuffer(pixels);
        final Texture writtenHistoryTexture = new Texture(
                GLES20.GL_CLAMP_TO_EDGE, GLES20.GL_NEAREST, 0,
                GLES20.GL_ALPHA, 2048, 2048, 0,
                GLES20.GL_ALPHA, GLES20.GL_UNSIGNED_BYTE,
                dataBuffer);

        // The CombineLayer is created once and set up again on each rebuild, unlike the other two
        // layers.
        if (painter == null) {
            painter = new CombineLayer();
        }
        painter.setup(canvasTexture, originalTexture, historyTexture, writtenHistoryTexture);
        painter.rescaleVertices(minScale);

        if (numberDisplay != null) {
            numberDisplay.release();
            numberDisplay = null;
        }
        // 0.03 is the fallback passed to ConfigManager.
        float greyLimit = ConfigManager.getFloat(0.03f, new String[]{"Application", "number_display_setting"});
        numberDisplay = new NumberLayer(paintingData.getColorPalette());
        numberDisplay.setSizeMultiplier(minScale);
        numberDisplay.setScaleThreshold(greyLimit);
        numberDisplay.setMaxScale(maxScale);
        numberDisplay.initHandles();
        ready = true;
    }

    private void releaseResources() {

        addEffect(highlightSprite);
        addEffect(painter);
        addEffect(numberDisplay);
    }

    @Override
    public void addEffect(RenderLayer effect) {
        super.addEffect(effect);
    }

    public boolean onTouchDown(MotionEvent event) {
        return true;
    }

    public boolean onTouchMove(MotionEvent event) {
        // Touches are consumed but ignored while running or before the layers are ready.
        if (running || !ready) {
            return true;
        }
        // A null renderer also takes the finished path, so the listener must be set through
        // setScaleListener before moves arrive.
        if (renderer != null && !renderer.getPicture().isFinished()) {
            renderer.onTouch(event);
        } else {
            listener.onFinished();
        }
        return true;
    }

    @Override
    public void attachTool(PaintTool currentTool) {
        // A tool attached while not ready is dropped and not retried.
        if (running || !ready) {
            return;
        }
        super.attachTool(currentTool);
        // Pen width is taken from the id of the tool's picture.
        painter.setPenWidth(currentTool.getPicture().getId());
    }

    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    public void onScale(ScaleGestureDetector detector) {
    }

    /**
     * Empty; PaintingPlayer reaches it through super.
     */
    public void onResume() {

    }

    public void setZoom(int zoom) {
        this.zoom = zoom;
    }


    public void setVisible(boolean visible) {
        this.visible = visible;
    }


    /**
     * Registers the listener that onTouchMove calls once the picture is finished.
     */
    public void setScaleListener(RendererListener listener) {
        this.listener = listener;
    }

}
