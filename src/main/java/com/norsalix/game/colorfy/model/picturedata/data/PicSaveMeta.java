/*
 * Plain holder for saved painting state: per-color paint counts, the number of drawn pieces, a
 * piece index, an integer sequence and a list of long values under the XY name. The setters keep
 * the given list references, so the caller and this object share the same lists.
 */
package com.norsalix.game.colorfy.model.picturedata.data;

import java.util.List;

public class PicSaveMeta {

    /**
     * One count per color, in the caller's color order.
     */
    private List<Integer> mColorPaintCount;
// The total draw piece number
    private int mDrawPieceCount = 0;
    /**
     * Set only through setPieceIndex; it defaults to 0.
     */
    private int mPieceIndex;
    private List<Integer> mSequence;
    private List<Long> mSequenceXY;

    public List<Long> getSequenceXY() {
        return mSequenceXY;
    }

    public void setSequenceXY(List<Long> sequenceXY) {
        mSequenceXY = sequenceXY;
    }

// 已绘制的格子总个数
    public int getDrawPieceCount() {
        return mDrawPieceCount;
    }

    public void setDrawPieceCount(int drawPieceCount) {
        mDrawPieceCount = drawPieceCount;
    }

    public List<Integer> getColorPaintCount() {
        return mColorPaintCount;
    }

    public void setColorPaintCount(List<Integer> pointCount) {
        mColorPaintCount = pointCount;
    }

    public int getPieceIndex() {
        return mPieceIndex;
    }

    public void setPieceIndex(int pieceIndex) {
        mPieceIndex = pieceIndex;
    }

    public List<Integer> getSequence() {
        return mSequence;
    }

    public void setSequence(List<Integer> sequence) {
        mSequence = sequence;
    }
}
