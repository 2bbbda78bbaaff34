/*
 * Implements the brush, which colors the region under a touch for the current picture. A touch is
 * mapped to a cell, the model is asked for the region color there, and when one exists the picture
 * progress is bumped. The renderer is then given the packed region id and the previous color, and
 * the model records the new color. As a region listener it locks the tool once the current color's
 * region is full, optionally shows a completion effect at the last painted cell, and notifies the
 * selected listener. setPicture must run before touches or setActive, since progressData is used
 * without a null check.
 */
package com.norsalix.game.colorfy.painting.tool;

import android.graphics.Color;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;

import com.talsaria.util.MessageHandler;
import com.norsalix.game.colorfy.GameConfig;
import com.norsalix.game.colorfy.framework.analytics.EventLogger;
import com.norsalix.game.colorfy.framework.autopilot.SandBoxConfig;
import com.norsalix.game.colorfy.model.picturedata.contract.PictureCallback;
import com.norsalix.game.colorfy.model.picturedata.contract.PictureEngine;
import com.norsalix.game.colorfy.model.picturedata.data.PicProgress;
import com.norsalix.game.colorfy.painting.FeedbackType;
import com.norsalix.game.colorfy.painting.booster.Booster;
import com.norsalix.game.colorfy.painting.fill.FloodFill;

public class BrushTool extends PaintTool implements PictureEngine.RegionListener {

    /**
     * These static flags and timestamps are shared by all instances. This class only sets the
     * flags to true and stamps the times around strokes and activation changes.
     */
    public static boolean finishing = false;
    public static long finishTime;
    public static boolean brushing = false;
    public static long brushTime;
    private SelectedListener selectedListener;
    private CompleteListener completeListener;
    private PicProgress progressData;

    private int lastCellX = -1;
    private int lastCellY = -1;
    /**
     * These hold the last cell passed to setCellColor, which onRegionUpdated uses as the seed for
     * its completion effect.
     */
    private int cellX = 0;
    private int cellY = 0;
    private int fillCount = 0;
    private int paintedCount = 0;
    private boolean checked = false;
    private boolean wasFilled = false;
    private boolean isFirstRun = true;
    private Booster brushController = new Booster();
    Handler.Callback callback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Only a message with what == 1 clears isFirstRun, but every message is reported as
            // handled.
            if (msg.what == 0x1)
                isFirstRun = false;
            return true;
        }
    };
    private MessageHandler messageHandler = new MessageHandler(callback);

    @Override
    public void setPicture(PicProgress picture) {
        super.setPicture(picture);
        this.progressData = picture;
        // Each call adds another callback to the picture. When the picture reports ready and is
        // finished, the listener receives its sequence length.
        this.progressData.addListener(new PictureCallback() {
            @Override
            public void onReady() {
                if (progressData.isFinished()) {
                    if (selectedListener != null) {
                        selectedListener.onSelected(progressData.getSequenceLength());
                    }
                    if (SandBoxConfig.isDoubleClick()) {
                        EventLogger.logNewUserLoss("11");
                    }
                }
            }
        });
    }

    public ToolType getType() {
        return ToolType.Brush;
    }

    @Override
    public void onTouch(MotionEvent e) {
        super.onTouch(e);
        beginStroke(e);
    }

    private void beginStroke(MotionEvent event) {
        brushing = true;
        brushTime = System.currentTimeMillis();
        final float x = event.getX();
        final float y = event.getY();
        // Resetting to -1 at every stroke start means no earlier stroke's cell is remembered.
        lastCellX = -1;
        lastCellY = -1;
        paintAt(x, y);
        // Because brushTime is stamped again after painting, it ends up holding the stroke's end
        // time.
        brushTime = System.currentTimeMillis();
    }

    private void paintAt(float x, float y) {
        // 获取触摸区域的cell坐标，判断用户是否点击了当前色
        int cellX = (int) Math.floor((x - getOriginX()) / getCellSize());
        int cellY = (int) Math.floor((y - getOriginY()) / getCellSize());
        int color = getPictureModel().getRegionColorAt(cellX, cellY, this.progressData.getId());
        // A result of -1 means there is no region at that cell for this picture, so nothing is
        // painted or logged.
        if (color != -1) {
            short progress = progressData.getProgress();
            // Progress is a short, so the pre-increment wraps from 32767 to -32768.
            progressData.setProgress((short) (++progress));
            // The picture id goes in the red channel and the color in the blue channel, with alpha
            // 0. For example, id 3 and color 5 give 0x00030005.
            int id = Color.argb(0, progressData.getId(), 0, color);
            // The previous color is read before setRegionColor overwrites it, so the renderer
            // receives the old value.
            int stillColor = getPictureModel().getRegionColor(progressData.getId(), color);
            canvas.paintColorAt(id, stillColor);
            getPictureModel().setRegionColor(progressData.getId(), color);
            EventLogger.logStep8_0();

        }
    }

    @Override
    public void setSelectedListener(SelectedListener selectedListener) {
        this.selectedListener = selectedListener;
    }

    public void setCompleteListener(CompleteListener completeListener) {
        this.completeListener = completeListener;
    }

    @Override
    public boolean isActive() {
        return super.isActive();
    }

    @Override
    public void setActive(boolean active) {
        // finishTime is stamped here and again at the end of the method, so it finally marks when
        // activation handling finished.
        finishing = true;
        finishTime = System.currentTimeMillis();
        progressData.setFavorite(active);
        super.setActive(active);
        if (completeListener != null) {
            completeListener.onComplete();
        }
        // A redraw is requested only when deactivating and a renderer is bound.
        if (canvas != null && !active) {
            canvas.requestRender2();
        }

        finishTime = System.currentTimeMillis();
    }

    @Override
    public void onRegionUpdated(int colorIndex, boolean full) {
        // Updates for any color other than the selected one are ignored.
        if (colorIndex == getCurrentColor()) {

            setLocked(full);
            if (GameConfig.isFeatureCEnabled() && isActive()) {
                // The effect requires both the feature flag and an active tool.
                showEffect(new FloodFill(new Point(cellX, cellY), colorIndex), FeedbackType.SingleColorComplete);
            }
            wasFilled = full;

            if (selectedListener != null) {
                selectedListener.onSelected(colorIndex);
            }
            if (SandBoxConfig.isDoubleClick()) {
                EventLogger.logNewUserLoss("11");
            }
        }
    }

    @Override
    public void setCellColor(int x, int y, int color) {
        this.cellX = x;
        this.cellY = y;
        // The particle effect is shown only outside sandbox mode. In both modes the base class
        // then fills the region.
        if (!SandBoxConfig.isSandBoxEnabled()) {
            showEffect(new FloodFill(new Point(x, y), color), FeedbackType.Particle);
        }
        super.setCellColor(x, y, color);

    }

    @Override
    public void showEffect(FloodFill f, FeedbackType effectType) {
        super.showEffect(f, effectType);
    }
}
