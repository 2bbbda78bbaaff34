/*
 * An image view that turns on bitmap filtering when drawing, except on the Art runtime, and
 * carries a version counter for asynchronous image loads. A caller takes nextVersion before
 * starting a load and passes it to setImageDrawableIfCurrent. The drawable is set only if no newer
 * version was issued in between.
 */
package com.norsalix.game.colorfy.activities.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.norsalix.game.colorfy.framework.utils.AppUtil;

public class ScaledImageView extends AppCompatImageView {

    /**
     * Stays null on the Art runtime; onDraw checks the same condition, so it is only applied when
     * created.
     */
    private DrawFilter drawFilter;

    // use this version to stop stale image setter
    private long imageVersion = 0;

    public ScaledImageView(Context context) {
        super(context);
        initDrawFilter();
    }

    public ScaledImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDrawFilter();
    }

    public ScaledImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initDrawFilter();
    }

    private void initDrawFilter() {
        if (!AppUtil.isArtRuntime()) {
            drawFilter = new PaintFlagsDrawFilter(Paint.FILTER_BITMAP_FLAG, 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {

        if (!AppUtil.isArtRuntime()) {
            // bitmap filtering for smoother scaled images
            canvas.setDrawFilter(drawFilter);
        }

        super.onDraw(canvas);
    }

    /**
     * Each call invalidates every earlier token: if load A takes 1 and load B takes 2, A finishing
     * with 1 is rejected.
     */
    public long nextVersion() {
        imageVersion++;
        return imageVersion;
    }

    public boolean setImageDrawableIfCurrent(Drawable d, long version) {
        // A stale version returns false and leaves the current image untouched.
        if (version != imageVersion) {
            return false;
        }
        super.setImageDrawable(d);
        return true;
    }

}
