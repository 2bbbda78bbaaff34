/*
 * A horizontal progress bar with a percentage label centred on it. The label is dark over the
 * empty part of the bar and white over the filled part. init sets the bar to determinate, loads
 * the progress drawable, prepares a bold text paint and sets the maximum to 100. onDraw lets the
 * bar draw itself, then draws the label on top.
 */
package com.norsalix.game.colorfy.painting.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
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

public class ThumbnailProgressBar extends ProgressBar {

    private Paint paint;
    private Context context;
    private int percent = 0;

    private PorterDuffXfermode xfermode;

    public ThumbnailProgressBar(Context context) {
        // The one-argument constructor asks for the horizontal progress-bar style. The XML
        // constructor leaves styling to the inflated attributes.
        super(context, null, android.R.attr.progressBarStyleHorizontal);
        this.context = context;
        init();
    }

    public ThumbnailProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawPercent(canvas);
    }

    private void init() {
        setIndeterminate(false);
        setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.progress_thumbnial));

        paint = new Paint();
        paint.setDither(true);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(AppUtil.spToPx(getContext(), 8f));
        paint.setTypeface(ResourcesCompat.getFont(getContext(), R.font.gotham_bold));

        xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
        setMax(100);
    }

    // Draws the text dark, then redraws it white where it overlaps the filled part of the bar.
    private void drawPercent(Canvas canvas) {
        // The division is integer: progress 37 of 100 gives 37%, and progress 50 of a max of 200
        // gives 25%.
        percent = getProgress() * 100 / getMax();
        String text = percent + "%";
        Rect rect = new Rect();
        paint.getTextBounds(text, 0, text.length(), rect);
        paint.setColor(0xff020202);
        // Text bounds are measured from the baseline, so subtracting the bounds' centre from the
        // view's centre centres the glyphs both ways.
        float x = getWidth() / 2f - rect.centerX();
        float y = getHeight() / 2f - rect.centerY();
        canvas.drawText(text, x, y, paint);
        // A view-sized bitmap is created and recycled on every draw to hold the white copy of the
        // label.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas1 = new Canvas(bitmap);
        canvas1.drawText(text, x, y, paint);
        paint.setXfermode(xfermode);
        paint.setColor(Color.WHITE);
        // With SRC_IN, the white rectangle keeps only the pixels where text already exists, so
        // only the text under the filled part turns white; a 200 px bar at progress 37 whitens the
        // first 74 px.
        canvas1.drawRect(new RectF(0, 0, (float) getWidth() * getProgress() / getMax(), getHeight()), paint);
        canvas.drawBitmap(bitmap, 0, 0, null);
        // The xfermode is cleared so that the next dark pass draws normally.
        paint.setXfermode(null);
        if (!bitmap.isRecycled())
            bitmap.recycle();
    }

}
