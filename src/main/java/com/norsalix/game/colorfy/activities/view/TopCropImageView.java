/*
 * Scales the drawable uniformly to cover the padded content area with no translation, so the image
 * keeps its top-left corner and excess is cut from the right or bottom. The matrix is recomputed
 * in setFrame, before the new frame is applied, and again in onLayout, once the final size is
 * known.
 */
package com.norsalix.game.colorfy.activities.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class TopCropImageView extends ScaledImageView {

    public TopCropImageView(Context context) {
        super(context);
        initScaleType();
    }

    public TopCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScaleType();
    }

    public TopCropImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initScaleType();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        scaleToTopCrop();
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        // Runs before super.setFrame, so it still sees the old size; the onLayout pass corrects
        // it.
        scaleToTopCrop();
        return super.setFrame(l, t, r, b);
    }

    private void initScaleType() {
        // MATRIX scale type makes ImageView draw with the matrix set in scaleToTopCrop instead of
        // its own scaling.
        setScaleType(ImageView.ScaleType.MATRIX);
    }

    private void scaleToTopCrop() {

        Drawable d = getDrawable();
        if (d == null) {
            return;
        }

        Matrix matrix = getImageMatrix();

        int availableWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int availableHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        int drawableWidth = d.getIntrinsicWidth();
        int drawableHeight = d.getIntrinsicHeight();

        float scale;
        // Compares aspect ratios by cross-multiplying. A 400×200 drawable in a 100×100 area is
        // wider (40000 > 20000), so the scale is 100/200 = 0.5, giving 200×100 with 100 px cut off
        // on the right.
        if (drawableWidth * availableHeight > drawableHeight * availableWidth) {
            scale = (float) availableHeight / drawableHeight;
        } else {
            scale = (float) availableWidth / drawableWidth;
        }

        // setScale replaces the whole matrix, clearing any translation, so the image stays
        // anchored at the top-left.
        matrix.setScale(scale, scale);
        setImageMatrix(matrix);
    }
}
