package com.talsaria.ui;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.talsaria.localization.LocalizedTextView;

/**
 * Shrinks its text one pixel at a time until the current text fits on a single line within the
 * view's width, minus padding.
 */
public class AutoFitTextView extends LocalizedTextView {

    // Attributes
    private float minTextSize;
    // Internal stuff
    private Paint paint;
    /**
     * Captured once at construction, so every fit starts again from this size. Shorter text can
     * then grow back instead of staying at an earlier, smaller size.
     */
    private float originalTextSize;

    public void setMinTextSize(float minTextSize) {this.minTextSize = minTextSize;}

    public AutoFitTextView(Context context) {
        super(context);
        init();
    }

    public AutoFitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        paint = new Paint();
        // A separate copy, so trial sizes during measuring never touch the paint the view draws
        // with.
        paint.set(getPaint());
        originalTextSize = getTextSize();
    }

    @Override
    protected void onTextChanged(final CharSequence text, final int start, final int before, final int after) {
        super.onTextChanged(text, start, before, after);
        // Fit the text in a posted Runnable, so that it runs once the view has its width.
        post(new Runnable() {
            @Override
            public void run() {
                fitTextToWidth(text.toString(), getWidth());
            }
        });
    }

    /**
     * Example: with 300px available and text measuring 320px at 48px, the loop tries 47, 46, and
     * so on until the width is at most 300. Sizes are in pixels, matching getTextSize().
     */
    private void fitTextToWidth(String text, int viewWidth) {
        if (viewWidth > minTextSize) {
            int availableWidth = viewWidth - getPaddingLeft() - getPaddingRight();
            // Start with the original text size
            float trySize = originalTextSize;
            // Set the paint for that size
            paint.setTextSize(trySize);

            float width = paint.measureText(text);
            // Is the width bigger than the text view's width?
            while (width > availableWidth && trySize - 1 >= minTextSize) {
                // Yes, we try with a smaller text size
                trySize -= 1;
                // Set the paint with that size
                paint.setTextSize(trySize);
                // Measure using it
                width = paint.measureText(text);
            }
            // Found it! Set the text view to that size
            setTextSize(TypedValue.COMPLEX_UNIT_PX, trySize);
            // Invalidate to redraw
            invalidate();
        }
    }
}
