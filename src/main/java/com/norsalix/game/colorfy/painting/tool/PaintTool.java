/*
 * Base class for painting tools. It holds the grid geometry (origin and cell size) that subclasses
 * use to turn touch points into cells, plus the renderer and picture model supplied by bind().
 * paintCell picks one of two painting rules depending on sandbox mode, and both end in
 * setCellColor, which fills the model region and which subclasses may override. bind() must come
 * before painting or touch handling, because canvas and pictureModel are used without null checks.
 * Filled listeners are held weakly, and state listeners are kept in a WeakListenerList.
 */
package com.norsalix.game.colorfy.painting.tool;

import android.graphics.Color;
import android.view.MotionEvent;

import com.tormerio.commons.config.ConfigManager;
import com.norsalix.game.colorfy.framework.analytics.EventLogger;
import com.norsalix.game.colorfy.framework.autopilot.SandBoxConfig;
import com.norsalix.game.colorfy.framework.utils.WeakListenerList;
import com.norsalix.game.colorfy.model.PictureStats;
import com.norsalix.game.colorfy.model.picturedata.contract.PictureEngine;
import com.norsalix.game.colorfy.model.picturedata.data.PaintPiece;
import com.norsalix.game.colorfy.model.picturedata.data.PicProgress;
import com.norsalix.game.colorfy.painting.FeedbackType;
import com.norsalix.game.colorfy.painting.PaintingRenderer;
import com.norsalix.game.colorfy.painting.fill.FloodFill;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class PaintTool {
    public PaintingRenderer canvas;
    private int progress;
    private float originX;
    private float originY;
    private float cellSize;
    private boolean active;
    private boolean locked = false;
    private PictureEngine pictureModel;
    private PaintPiece pictureInfo;
    private PaintListener paintListener;
    private PicProgress picture;
    private List<WeakReference<FilledListener>> fillListeners = new ArrayList<>();
    /**
     * This is read once per instance from config, defaulting to 500.
     */
    private int continuedTime = ConfigManager.getInt(500, new String[]{"Application", "continued_time"});
    private WeakListenerList stateNotifier = new WeakListenerList();

    public PicProgress getPicture() {
        return picture;
    }

    public void setPicture(PicProgress picture) {
        this.picture = picture;
    }

    public float getCellSize() {
        return cellSize;
    }

    public void setCellSize(float cellSize) {
        this.cellSize = cellSize;
    }

    public float getOriginX() {
        return originX;
    }

    public void setOriginX(float originX) {
        this.originX = originX;
    }

    public float getOriginY() {
        return originY;
    }

    public void setOriginY(float originY) {
        this.originY = originY;
    }

    /**
     * The current color is the index of the piece set through setPictureInfo, or 0 when none is
     * set.
     */
    public int getCurrentColor() {
        if (pictureInfo != null) {
            return pictureInfo.getIndex();
        } else {
            return 0;
        }
    }

    public abstract ToolType getType();

    public int getPixelCount() {
        return pictureInfo.getPieceCount();
    }

    public int getProgress() {
        return this.progress;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setPictureInfo(PaintPiece pictureInfo) {
        this.pictureInfo = pictureInfo;
    }


    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public PictureEngine getPictureModel() {
        return pictureModel;
    }

    public void bind(PaintingRenderer canvas, PictureEngine pictureModel) {
        this.canvas = canvas;
        this.pictureModel = pictureModel;
    }

    public void onTouch(MotionEvent e) {
    }

    /**
     * The paint listener fires after every call, even when neither rule changed a cell.
     */
    public void paintCell(int cellPositionX, int cellPositionY, int index) {
        if (SandBoxConfig.isSandBoxEnabled()) {
            paintWithFade(cellPositionX, cellPositionY, index);
        } else {
            paintSameColor(cellPositionX, cellPositionY, index);
        }
        if (paintListener != null) {
            paintListener.onPainted();
        }
    }

    /**
     * A cell is filled only when it is unfinished and its target index equals the requested one.
     * For example, a cell with index 4 is filled for a request of 4 and left alone for a request
     * of 7.
     */
    private void paintSameColor(int cellPositionX, int cellPositionY, int index) {
        if (isCellDone(cellPositionX, cellPositionY)) return;
        if (pictureModel.getPixelIndex(cellPositionX, cellPositionY) == index) {
            setCellColor(cellPositionX, cellPositionY, index);
        }
    }

    /**
     * Cells whose target index is 0 are never touched. The Wipe tool clears any colored cell to 0.
     * Other tools fill on a matching index, leave a correctly colored cell alone, and clear a
     * wrongly colored cell. An empty cell gets a translucent version of the chosen value.
     */
    private void paintWithFade(int cellX, int cellY, int stepColor) {
        if (isOutOfBounds(cellX, cellY)) return;
        if (pictureModel.getPixelIndex(cellX, cellY) != 0) {
            if (getType() == ToolType.Wipe) {
                int colorIndex = pictureModel.getColorId(cellX, cellY);
                if (colorIndex != 0) {
                    setCellColor(cellX, cellY, 0);
                }
            } else {
                if (pictureModel.getPixelIndex(cellX, cellY) == stepColor) {
                    setCellColor(cellX, cellY, stepColor);
                } else if (pictureModel.getPixelIndex(cellX, cellY) == pictureModel.getColorId(cellX, cellY)) {
                    return;
                } else if (pictureModel.getColorId(cellX, cellY) != 0) {
                    setCellColor(cellX, cellY, 0);
                } else {
                    // wrong color: paint a translucent version of the chosen color
                    setCellColor(cellX, cellY, Color.argb((int) (255 * 0.4), Color.red(stepColor), Color.green(stepColor), Color.blue(stepColor)));
                    EventLogger.increaseWrongPaintCount(pictureModel.getName());
                }
                // This check runs after every non-Wipe branch except the early return for an
                // already correct cell.
                if (PictureStats.getInstance().getShowTotal() == 1) {
                    EventLogger.logImageSequenceLifetime();
                }
            }
        }
    }

    public void setCellColor(int x, int y, int index) {
        pictureModel.fillRegion(x, y, index);
    }

    /**
     * A cell counts as done when its current color id equals its target index, or when its target
     * index is 0, meaning there is nothing to paint.
     */
    public boolean isCellDone(int cellX, int cellY) {
        return pictureModel.getColorId(cellX, cellY) == pictureModel.getPixelIndex(cellX, cellY) ||
                pictureModel.getPixelIndex(cellX, cellY) == 0;
    }

    /**
     * These listener setters are no-op defaults, and subclasses override only the ones they need.
     */
    public void setCompleteListener(PaintTool.CompleteListener completeListener) {
    }

    private boolean isOutOfBounds(int cellX, int cellY) {
        // The x coordinate is bounded by getProgress() and the y coordinate by getColorCount().
        return cellX < 0 || cellX >= pictureModel.getProgress() ||
                cellY < 0 || cellY >= pictureModel.getColorCount();
    }

    public void setSelectedListener(PaintTool.SelectedListener selectedListener) {
    }

    public void setFilledListener(PaintTool.FilledListener filledListener) {
    }

    /**
     * Null is ignored. The scan prunes cleared or null references as it goes, and returns early
     * when the same instance is already registered, so duplicates are never added.
     */
    public void addFilledListener(FilledListener filledListener) {
        if (filledListener == null) return;
        for (Iterator<WeakReference<FilledListener>> iterator = fillListeners.iterator(); iterator.hasNext(); ) {
            WeakReference<FilledListener> listenerWeakReference = iterator.next();
            if (listenerWeakReference == null) {
                iterator.remove();
                continue;
            }
            FilledListener listener = listenerWeakReference.get();
            if (listener == null) {
                iterator.remove();
                continue;
            }
            if (listener == filledListener) {
                return;
            }
        }
        WeakReference<FilledListener> reference = new WeakReference<PaintTool.FilledListener>(filledListener);
        fillListeners.add(reference);
    }

    protected void notifyFilled(int pictureType) {
        // Iterating over a copy lets a listener register further listeners during its callback
        // without disturbing this loop.
        List<WeakReference<FilledListener>> fillListenersTemp = new ArrayList<>(fillListeners);
        for (WeakReference<FilledListener> listenerWeakReference : fillListenersTemp) {
            if (listenerWeakReference == null) continue;
            FilledListener listener = listenerWeakReference.get();
            if (listener == null) continue;
            listener.onFilled(pictureType);
        }
    }

    public void showEffect(FloodFill floodFill, FeedbackType effectType) {
        canvas.showEffect(floodFill, effectType);
    }

    public interface FilledListener {
        void onFilled(int pictureType);
    }

    public interface SelectedListener {
        void onSelected(int excludedPictureId);
    }

    public interface CompleteListener {
        void onComplete();
    }

    public interface PaintListener {
        void onPainted();
    }

    public void addStateListener(WeakListenerList.Listener listener) {
        stateNotifier.addListener(listener);
    }

    public void removeStateListener(WeakListenerList.Listener listener) {
        stateNotifier.removeListener(listener);
    }

    public void fireStateChanged() {
        stateNotifier.notifyListeners();
    }
}
