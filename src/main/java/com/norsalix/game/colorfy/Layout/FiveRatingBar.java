package com.norsalix.game.colorfy.Layout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A row of five stars, drawn as circles: a tap on the n-th one rates n, fills stars 1..n and tells
 * the listener.
 */
public class FiveRatingBar extends View {
    private static final int MAX_STAR = 5;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int ratingStar;
    private OnRatingListener onRatingListener;

    public interface OnRatingListener {
        void onRating(int rating);
    }

    public FiveRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRatingListener(OnRatingListener onRatingListener) {
        this.onRatingListener = onRatingListener;
    }

    public int getMaxStar() {
        return MAX_STAR;
    }

    public int getRatingStar() {
        return ratingStar;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(resolveSize(height * MAX_STAR, widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = getWidth() / (float) MAX_STAR;
        float radius = Math.min(cell, getHeight()) * 0.4f;
        for (int i = 0; i < MAX_STAR; i++) {
            paint.setColor(i < ratingStar ? Color.rgb(255, 193, 7) : Color.LTGRAY);
            canvas.drawCircle(cell * (i + 0.5f), getHeight() / 2f, radius, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int star = (int) (event.getX() * MAX_STAR / getWidth()) + 1;
            ratingStar = Math.max(1, Math.min(MAX_STAR, star));
            invalidate();
            if (onRatingListener != null) {
                onRatingListener.onRating(ratingStar);
            }
        }
        return true;
    }
}
