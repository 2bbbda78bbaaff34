/*
 * A text view that scales down to 0.9 while pressed and back to 1 on release, and calls
 * performClick when the release animation ends unless the gesture was cancelled. The idle and
 * released flags link the two animations: a lift that comes during the press animation is held
 * until the press animation ends and then played. onTouch consumes every event, so clicks come
 * only from performClick after the release animation.
 */
package com.norsalix.game.colorfy.painting.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.talsaria.localization.LocalizedTextView;

/**
 * Button that shrinks while pressed and clicks when released.
 */
public class CustomButton extends LocalizedTextView implements View.OnTouchListener {
    /**
     * Becomes true when the press animation ends; the release animation needs it.
     */
    private boolean idle;
    /**
     * True from a lift or cancel until the release animation ends.
     */
    private boolean released;
    /**
     * Set by ACTION_CANCEL and cleared by the next ACTION_DOWN; it stops the click.
     */
    private boolean cancelled;


    public CustomButton(Context context) {
        super(context);
        init();
    }

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    private void init() {

        bindTouch();
    }

    private void bindTouch() {
        setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                cancelled = false;
                animatePress();
                break;
            }
            case MotionEvent.ACTION_UP: {
                released = true;
                animateRelease();
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                cancelled = true;
                released = true;
                animateRelease();
                break;
            }
            default:
                break;
        }
        // Returning true for every action keeps the button receiving the whole gesture.
        return true;
    }

    private void animatePress() {
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator objectAnimatorScaleX = ObjectAnimator.ofFloat(this, "scaleX", 1f, 0.9f);
        ObjectAnimator objectAnimatorScaleY = ObjectAnimator.ofFloat(this, "scaleY", 1f, 0.9f);
        animatorSet.setDuration(120);
        animatorSet.setInterpolator(new android.support.v4.view.animation.FastOutSlowInInterpolator());
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                idle = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                idle = true;
                // A lift during the press animation was skipped by animateRelease's idle check, so
                // it is played here. For example, a lift 60 ms into the 120 ms press shrinks, then
                // springs back.
                if (released) {
                    animateRelease();
                }
            }
        });
        animatorSet.playTogether(objectAnimatorScaleX, objectAnimatorScaleY);
        animatorSet.start();
    }

    private void animateRelease() {
        if (!idle) {
            // Before any press animation has finished, a release does nothing now and is picked up
            // at the press animation's end.
            return;
        }
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator objectAnimatorScaleX = ObjectAnimator.ofFloat(this, "scaleX", 0.9f, 1f);
        ObjectAnimator objectAnimatorScaleY = ObjectAnimator.ofFloat(this, "scaleY", 0.9f, 1f);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                released = false;
                if (!cancelled) {
                    // A cancelled gesture still springs back but skips the click.
                    performClick();
                }
            }
        });

        animatorSet.setInterpolator(new android.support.v4.view.animation.FastOutSlowInInterpolator());
        animatorSet.setDuration(120);
        animatorSet.playTogether(objectAnimatorScaleX, objectAnimatorScaleY);
        animatorSet.start();
    }
}
