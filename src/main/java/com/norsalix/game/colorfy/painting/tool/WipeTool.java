/*
 * Implements the eraser. A touch erases the touched cell by painting index 0 through paintCell and
 * counts an eraser use, logging a first-use event in sandbox mode when showTotal is 1. A
 * long-press listener also erases in sandbox mode, but only when the cell differs from the last
 * one erased and TouchHitTester accepts the touch. Both paths do nothing while the renderer is
 * disabled.
 */
package com.norsalix.game.colorfy.painting.tool;

import android.view.MotionEvent;

import com.norsalix.game.colorfy.framework.analytics.EventLogger;
import com.norsalix.game.colorfy.framework.autopilot.SandBoxConfig;
import com.norsalix.game.colorfy.framework.utils.LongPressDetector;
import com.norsalix.game.colorfy.model.PictureStats;
import com.norsalix.game.colorfy.painting.booster.TouchHitTester;

public class WipeTool extends PaintTool {
    private CompleteListener completeListener;
    /**
     * The use count is bumped only on the first long-press callback, and nothing in this class
     * sets this flag back to false.
     */
    private boolean started = false;
    /**
     * Because the last cell starts at (0,0), a long press whose first cell is (0,0) is skipped.
     */
    private int lastCellY = 0;
    private int lastCellX = 0;
    private LongPressDetector.OnLongPressListener touchListener = new LongPressDetector.OnLongPressListener() {
        @Override
        public boolean onLongPress(MotionEvent e) {
            if (canvas.isEnabled()) {
                int cellX = (int) Math.floor((e.getX() - getOriginX()) / getCellSize());
                int cellY = (int) Math.floor((e.getY() - getOriginY()) / getCellSize());
                if (SandBoxConfig.isSandBoxEnabled()) {
                    if (started == false) {
                        EventLogger.increaseEraserUseCount(getPictureModel().getName());
                    }
                    if ((cellX != lastCellX || cellY != lastCellY) &&
                            TouchHitTester.isTouchHit(WipeTool.this, e, cellX, cellY)) {
                        eraseAt(cellX, cellY);
                        lastCellX = cellX;
                        lastCellY = cellY;
                    }

                }
                started = true;
                return true;
            }
            // Returning false signals that the event was not handled while the renderer is
            // disabled.
            return false;
        }
    };
    private LongPressDetector gestureDetector = new LongPressDetector(touchListener);

    @Override
    public void setCompleteListener(CompleteListener completeListener) {
        this.completeListener = completeListener;
    }


    @Override
    public void onTouch(MotionEvent e) {
        super.onTouch(e);
        if (canvas.isEnabled()) {
            int cellX = (int) Math.floor((e.getX() - getOriginX()) / getCellSize());
            int cellY = (int) Math.floor((e.getY() - getOriginY()) / getCellSize());
            eraseAt(cellX, cellY);
            // In this path the use count is bumped on every touch, in or out of sandbox mode.
            EventLogger.increaseEraserUseCount(getPictureModel().getName());
            if (PictureStats.getInstance().getShowTotal() == 1 && SandBoxConfig.isSandBoxEnabled()) {
                EventLogger.logFirstEraserUse();
            }
        }
    }

    @Override
    public ToolType getType() {
        return ToolType.Wipe;
    }

    @Override
    public void setActive(boolean active) {
        super.setActive(active);
        if (completeListener != null) {
            completeListener.onComplete();
        }
    }

    private void eraseAt(int cellX, int cellY) {
        // In sandbox mode this reaches the Wipe branch of paintWithFade. Outside sandbox mode
        // paintSameColor is passed index 0, and since no unfinished cell has target index 0, no
        // cell changes.
        paintCell(cellX, cellY, 0);
    }
}
