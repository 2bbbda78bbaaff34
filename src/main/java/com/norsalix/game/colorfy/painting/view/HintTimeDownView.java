/*
 * A Lottie view used as a countdown dial: start drives its progress from 0 to 1 over a duration
 * read from config in seconds, then calls TimeUpListener.onTimeUp. pause, resume, cancel and
 * release act on the animator created by the latest start. Cancelling also calls onAnimationEnd,
 * so cancel and release reach onTimeUp as well.
 */
package com.norsalix.game.colorfy.painting.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

import com.airbnb.lottie.LottieAnimationView;
import com.tormerio.commons.config.ConfigManager;

public class HintTimeDownView extends LottieAnimationView {

    public void setListener(TimeUpListener listener) {
        this.listener = listener;
    }

    private TimeUpListener listener;
    private int durationMs;
    private ValueAnimator animator;
    private float progress;

    public interface TimeUpListener {
        void onTimeUp();
    }

    public HintTimeDownView(Context context) {
        super(context);
        initFromConfig(context);
    }

    public HintTimeDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFromConfig(context);
    }

    public HintTimeDownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initFromConfig(context);
    }

    private void initFromConfig(Context context) {
        // The config value is in seconds; 10 becomes 10000 ms.
        durationMs = ConfigManager.getInt(10, "Application", "float_prop", "disappear_time") * 1000;
        progress = 1f;
    }

    public void start() {
        // Each start makes a new animator and replaces the field, so controls act only on the most
        // recent one.
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (Float) animation.getAnimatedValue();
                // The dial's frame follows the elapsed fraction, e.g. 3 s into 10 s shows progress
                // 0.3.
                setProgress(progress);
            }
        });
        animator.addListener(new AnimatorListenerAdapter(){
            @Override
            public void onAnimationEnd(Animator animation) {
                // Android calls onAnimationEnd after a cancel too, so onTimeUp fires for cancel
                // and release, not only for natural completion.
                super.onAnimationEnd(animation);
                if (listener != null) {
                    listener.onTimeUp();
                }
            }
        });
        animator.setDuration(durationMs);
        animator.start();
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void resume() {
        if (animator != null) {
           animator.resume();
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void pause() {
        if (animator != null) {
            animator.pause();
        }
    }

    public void cancel() {
        if (animator != null) {
            animator.cancel();
        }
    }

    public void release() {
        if (animator != null) {
            // The animator is cancelled before the listener is dropped, so a running countdown
            // still reports onTimeUp during release.
            animator.cancel();
            animator = null;
        }
        if (listener != null) {
            listener = null;
        }
    }
}
