/*
 * Horizontal progress bar that prints "progress/max" centered over the bar. The text is near-black
 * over the unfilled part and white over the filled part. onDraw lets the base class draw the bar
 * first, then drawProgressText draws the text once in dark. The text is then drawn again into an
 * offscreen bitmap, where SRC_IN paints white only where the text and the filled width overlap,
 * and that bitmap is composited on top.
 */
package com.norsalix.game.colorfy.activities.level;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.art.color.number.coloring.book.R;
import com.norsalix.game.colorfy.framework.utils.AppUtil;

public class CustomProgressBar extends ProgressBar {
    private Paint textPaint;
    private Context mContext;
    private PorterDuffXfermode mXfermode;

    public CustomProgressBar(Context context) {
        // This constructor forces the horizontal style; the attrs constructor uses the default
        // style.
        super(context, null, android.R.attr.progressBarStyleHorizontal);
        this.mContext = context;
        initPaint();
    }

    public CustomProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initPaint();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        drawProgressText(canvas);
    }

    private void initPaint() {
        setIndeterminate(false);
        setIndeterminateDrawable(ContextCompat.getDrawable(mContext, android.R.drawable.progress_indeterminate_horizontal));
        setProgressDrawable(ContextCompat.getDrawable(mContext, R.drawable.exp_bg));

        textPaint = new Paint();
        textPaint.setDither(true);
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setTextSize(AppUtil.spToPx(mContext, 12));
        textPaint.setTypeface(ResourcesCompat.getFont(getContext(), R.font.gotham_book));

        // SRC_IN keeps only the pixels where the later fill meets pixels already drawn, which here
        // are the text glyphs in the bitmap.
        mXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
    }

    private void drawProgressText(Canvas canvas) {
        String text = getText();
        Rect targetRect = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), targetRect);

        textPaint.setColor(0xFF020202);
        // Centers the text bounds on the view. With a width of 200 and a bounds centerX of 20, x
        // is 80. Both width/2 and height/2 use integer division.
        float x = getWidth() / 2 - targetRect.centerX();
        float y = getHeight() / 2 - targetRect.centerY();
        canvas.drawText(text, x, y, textPaint);

        // redraw the text in white where the progress bar is filled
        Bitmap bmp = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        c.drawText(text, x, y, textPaint);

        textPaint.setXfermode(mXfermode);
        textPaint.setColor(0xFFFFFFFF);
        // The filled width uses integer math: width 200, progress 30 and max 100 give 200*30/100 =
        // 60 px, so only glyph pixels left of x = 60 turn white.
        c.drawRect(new RectF(0, 0, getWidth() * getProgress() / getMax(), getHeight()), textPaint);
        canvas.drawBitmap(bmp, 0, 0, null);
        // The xfermode is cleared so that the dark pass of the next frame draws normally.
        textPaint.setXfermode(null);

        // A new bitmap is created on every frame and released right after it is composited.
        if (!bmp.isRecycled()) {
            bmp.recycle();
        }
    }

    /**
     * For example, a progress of 30 with a max of 100 gives "30/100".
     */
    private String getText() {
        return getProgress() + "/" + getMax();
    }
}
