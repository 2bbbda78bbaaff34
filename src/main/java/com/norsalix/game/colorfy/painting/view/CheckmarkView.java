/*
 * Draws a checkmark stroke that grows from its start to its end, then fades the view out and hides
 * it. buildPath lays out a three-point path scaled to the smaller measured side and stores its
 * length in pathMeasure. progressAnimator moves progress from 0 to 1 and invalidates on each step;
 * onDraw then draws only the first pathLength * progress of the path. When the animator ends it
 * starts fadeOut, whose end sets the view to GONE. playDraw starts the sequence. Both durations
 * come from ConfigManager, with defaults of 500 ms and 300 ms.
 */
package com.norsalix.game.colorfy.painting.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.tormerio.commons.config.ConfigManager;

public class CheckmarkView extends FrameLayout {

    private Paint paint;

    private ValueAnimator progressAnimator;
    private PathMeasure pathMeasure;
    private float progress;
    private AlphaAnimation fadeOut;

    private Path path;
    private float pathLength;
    private int viewSize;

    public CheckmarkView(Context context) {
        super(context);
        init();
    }

    private void init() {
        pathMeasure = new PathMeasure();
        path = new Path();
        initPaint();
        // viewSize is still 0 here, so this first path has length 0; the path with real
        // coordinates is built in onMeasure.
        buildPath();
        setupProgressAnimator();
        setupFadeOut();
    }

    @Override
    protected void onMeasure(int wSpec, int hSpec) {
        super.onMeasure(wSpec, hSpec);
        // The checkmark fits inside a square of the smaller measured side; for a 200x150 spec
        // viewSize is 150, and the first point is (15, 78).
        viewSize = Math.min(MeasureSpec.getSize(wSpec), MeasureSpec.getSize(hSpec));
        buildPath();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (path == null) {
            return;
        }

        // path is reset on every draw because getSegment adds to the path it is given; passing
        // true starts the segment with a moveTo.
        path.reset();
        // For viewSize 100 the two strokes measure about 39.6 and 77.9, so pathLength is about
        // 117.5. At progress 0.5 the segment is about 58.7, which covers the first stroke and
        // about 19 of the second.
        float length = pathLength * progress;
        pathMeasure.getSegment(0, length, path, true);

        canvas.drawPath(path, paint);
    }

    private void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // The default width of 3 holds until setThickness is called.
        paint.setStrokeWidth(3);
    }

    private void buildPath() {
        Path p = new Path();
        p.moveTo((float) (viewSize * 0.1), (float) (viewSize * 0.52));
        p.lineTo((float) (viewSize * 0.38), (float) (viewSize * 0.8));
        p.lineTo((float) (viewSize * 0.9), (float) (viewSize * 0.22));

        // forceClosed is false, so the length counts only the two strokes and no closing line back
        // to the start.
        pathMeasure.setPath(p, false);
        pathLength = pathMeasure.getLength();
    }

    public void setupProgressAnimator() {
        final int duration = ConfigManager.getInt(500, new String[]{"Application", "animation_time"});
        progressAnimator = ValueAnimator.ofFloat(0, 1);
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        // The fade starts only once the stroke is fully drawn. Because the fade ends with GONE,
        // the view must be made visible again with applyVisibility before a later playDraw can be
        // seen.
        progressAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                startAnimation(fadeOut);
            }
        });
        progressAnimator.setDuration(duration);
        progressAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
    }

    private void setupFadeOut() {
        int duration = ConfigManager.getInt(300, new String[]{"Application", "finished_fade_time"});
        fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setDuration(duration);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation p1) {
            }

            @Override
            public void onAnimationEnd(Animation p1) {
                applyVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animation p1) {
            }
        });
    }

    public void playDraw() {
        progressAnimator.start();
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    public void setThickness(int opacity) {
        // Example: opacity 50 gives 3 + 0.5 * 5 = 5.5, truncated to 5; opacity 0 gives 8 and
        // opacity 100 gives 3.
        paint.setStrokeWidth(thicknessFor(opacity));
    }

    public void applyVisibility(int v) {
        setVisibility(v);
    }

    // Maps 0..100 to a stroke width between 8 and 3.
    private int thicknessFor(int opacity) {
        return (int) (3 + (1 - opacity / 100.0) * 5);
    }
}
