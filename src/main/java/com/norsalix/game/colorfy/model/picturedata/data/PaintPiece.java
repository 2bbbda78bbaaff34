/*
 * Holds one paintable piece: its index, the points copied from a list of PictureBounds offsets,
 * and a progress counter that code in this package raises and lowers. The piece counts as complete
 * once the counter equals the number of points, and two pieces are equal when their indexes match.
 */
package com.norsalix.game.colorfy.model.picturedata.data;

import android.graphics.Point;

import java.util.ArrayList;

public class PaintPiece {
    private int index;
    //由多个PictureBounds组成
    private Point[] points;
    private int progress = 0;
    private int pieceCount;

    /**
     * Each bounds becomes a Point of its offsetX and offsetY, in list order; a null list leaves
     * points unset.
     */
    public PaintPiece(int index, ArrayList<PictureBounds> points) {
        this.index = index;
        if (points != null) {
            this.points = new Point[points.size()];
            for (int i = 0; i < points.size(); ++i) {
                PictureBounds bounds = points.get(i);
                this.points[i] = new Point(bounds.offsetX, bounds.offsetY);
            }
        }
    }

    public boolean isComplete() {
        // Completion needs an exact match; for example, with 3 points, three increment calls and
        // no decrement give progress 3 and true.
        return progress == points.length;
    }

    public int getIndex() {
        return index;
    }

    public Point[] getPoints() {
        return points;
    }

    void increment() {
        progress++;
    }

    void decrement() {
        progress--;
    }

    public int getProgress() {
        return progress;
    }

    public int getPieceCount() {
        return pieceCount;
    }

    @Override
    public boolean equals(Object o) {
        // Only the index is compared, so pieces with different points but the same index are
        // equal.
        if (o instanceof PaintPiece) {
            return index == ((PaintPiece) o).index;
        }
        return false;
    }
}
