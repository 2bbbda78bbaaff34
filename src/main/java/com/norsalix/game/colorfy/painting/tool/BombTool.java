/*
 * Implements a bomb booster that paints a block of cells around the touched cell. A touch is
 * mapped to a cell from the origin and cell size set on the base class. If bombs remain and that
 * cell is unfinished, every in-bounds cell at the offset pairs from BombLoader is painted through
 * paintCell, one bomb is consumed, and usage is recorded. attach() must run before any touch or
 * reset(), because it is what creates the counter. The counter then reports count changes back
 * through onBombCountChanged.
 */
package com.norsalix.game.colorfy.painting.tool;

import android.view.MotionEvent;

import com.norsalix.game.colorfy.framework.autopilot.AutopilotCache;
import com.norsalix.game.colorfy.framework.utils.AppUtil;
import com.norsalix.game.colorfy.painting.ToolPropsManager;
import com.norsalix.game.colorfy.painting.booster.BombCounter;
import com.norsalix.game.colorfy.painting.booster.BombLoader;

/**
 * 单个道具的使用行为：监听用户的绘制行为
 */
public class BombTool extends PaintTool implements BombCounter.BombCountListener {
    private BombLoader offsets = new BombLoader();
    private BombCounter bombController;
    private CompleteListener completeListener;
    private SizeListener sizeListener;

    public ToolType getType() {
        return ToolType.Bomb;
    }

    /**
     * Creates the counter only once, but registers this tool as its listener on every call, so
     * calling it again is harmless.
     */
    public void attach() {
        if (bombController == null) {
            bombController = new BombCounter();
        }
        bombController.setListener(this);
    }

    @Override
    public void setCompleteListener(CompleteListener completeListener) {
        this.completeListener = completeListener;
    }

    @Override
    public boolean isActive() {
        return super.isActive();
    }

    /**
     * The complete listener fires on every call, whether the tool is being switched on or off.
     */
    @Override
    public void setActive(boolean active) {
        super.setActive(active);
        if (completeListener != null) {
            completeListener.onComplete();
        }
    }

    @Override
    public void setFilledListener(FilledListener filledListener) {
        addFilledListener(filledListener);
    }

    /**
     * Listeners receive the remaining bomb count as the onFilled argument.
     */
    @Override
    public void onBombCountChanged(int bombCount) {
        notifyFilled(bombCount);
    }

    @Override
    public void onTouch(MotionEvent e) {
        super.onTouch(e);
        if (canvas.isEnabled()) {
            // Math.floor rather than a plain cast keeps touches left of or above the origin
            // negative. For example, half a cell to the left gives -0.5, which floors to -1
            // instead of truncating to 0, so isOutside rejects it.
            int cellX = (int) Math.floor((e.getX() - getOriginX()) / getCellSize());
            int cellY = (int) Math.floor((e.getY() - getOriginY()) / getCellSize());
            applyBomb(cellX, cellY);
        }
    }

    private void applyBomb(int cellX, int cellY) {
        // The guards come before any painting, so a touch on a finished cell or with no bombs
        // spends nothing.
        if (bombController.getBombCount() <= 0) return;
        if (isCellDone(cellX, cellY)) return;
        if (sizeListener != null) {
            sizeListener.onSizeChanged(getCellSize());
        }
        // offsets are stored as consecutive (x, y) pairs relative to the touched cell
        int count = offsets.getBombs().size();
        // Each step reads one (x, y) pair. For example, offsets [0,0,1,0] with a touch on cell
        // (5,3) paint cells (5,3) and (6,3).
        for (int i = 0; i < count; i += 2) {
            int px = offsets.getBombs().get(i) + cellX;
            int py = offsets.getBombs().get(i + 1) + cellY;
            if (isOutside(px, py)) continue;
            // Each cell is passed its own pixel index, so outside sandbox mode the index check in
            // paintSameColor matches for every unfinished cell.
            paintCell(px, py, getPictureModel().getPixelIndex(px, py));
        }
        // Exactly one bomb is consumed per accepted touch, however many cells the offsets actually
        // painted.
        bombController.useBomb();
        reportUsage();
    }


    private boolean isOutside(int x, int y) {
        return x < 0 || x >= getPictureModel().getProgress() ||
                y < 0 || y >= getPictureModel().getProgress();
    }

    public void reset() {
        bombController.unregister();
    }

    /**
     * Resets the daily defaults on the first use each day, then increments and logs the bomb and
     * overall tool daily counts. Finally it reports the topic value and drops the cached entry for
     * it.
     */
    private void reportUsage() {
        if (AppUtil.isFirstOpenToday("daily_props_count_update")){
            ToolPropsManager.initDefaults();
        }
        int count = ToolPropsManager.incrementBombDailyUse();
        ToolPropsManager.logEvent("tooluse", "bomb_use", String.valueOf(count));

        ToolPropsManager.logEvent("tooluse", "tool_use", "bomb_use_num");
        count = ToolPropsManager.incrementPropsDailyUse();
        ToolPropsManager.logEvent("tooluse", "tool_use_num", String.valueOf(count));

        ToolPropsManager.reportTopicValue("bomb_use_number", 1.0);
        AutopilotCache.getInstance().remove("topic-74atgcgnl", "bomb_use_number", AutopilotCache.CachePolicy.LifeTime);
    }

    public void setSizeListener(SizeListener sizeListener) {
        this.sizeListener = sizeListener;
    }

    public interface SizeListener {
        void onSizeChanged(float size);
    }
}
