/*
 * Plays a hint collection effect: after a 15 ms delay it centres itself in the parent, plays a
 * Lottie animation in one of five styles, then flies toward the view_use_item view while shrinking
 * and fading. It calls that item's showHint when the flight ends. The offsets to the target are
 * computed from positions on first use and reused by later shows. release cancels pending posts
 * and drops the animation view, after which show does nothing.
 */
package com.norsalix.game.colorfy.painting.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.airbnb.lottie.LottieAnimationView;
import com.art.color.number.coloring.book.R;
import com.talsaria.util.MessageHandler;

/**
 *   collect animation
 */

public class HintCollectView extends ConstraintLayout {
    private LottieAnimationView animation;
    private MessageHandler delayer;
    /**
     * Used for every child of the flight set.
     */
    private int durationMs;
    /**
     * The first non-zero width and height seen are cached, so later re-layouts do not change the
     * constraints or offsets.
     */
    private int cachedWidth;
    private int cachedHeight;
    /**
     * Stay 0 until playCollect measures the target; a measured value of exactly 0 on either axis
     * makes the next show measure again.
     */
    private float offsetX;
    private float offsetY;
    private ViewUseItem targetItem;

    public HintCollectView(Context context) {
        super(context);
        init(context);
    }

    public HintCollectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HintCollectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.hint_collect_view, this);
        animation = findViewById(R.id.hint_collect);
        delayer = new MessageHandler();
        durationMs = 800;
        offsetX = 0f;
        offsetY = 0f;
    }

    public void show(final int hintStyle) {
        delayer.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Running 15 ms later lets a pending layout settle before getWidth, getHeight and
                // getX are read.
                playCollect(hintStyle);
            }
        }, 15);
    }

    private void playCollect(int style) {
        if (animation == null) {
            // After release the animation is null, so delayed or later shows end here.
            return;
        }
        selectAnimation(style);
        if (cachedWidth == 0 || cachedHeight == 0) {
            cachedWidth = getWidth();
            cachedHeight = getHeight();
        }

        ConstraintLayout parent = (ConstraintLayout)getParent();
        if (offsetX == 0f || offsetY == 0f) {
            targetItem = parent.findViewById(R.id.view_use_item);
            // Horizontal distance from this view to the target minus 0.341 of the width; target x
            // 900, own x 100 and width 400 give 900 − 100 − 136.4 = 663.6.
            offsetX = targetItem.getX() - getX() - cachedWidth * 0.341f;
            // Measured upward (own y minus target y) plus 0.368 of the height, and applied negated
            // as translationY so the view rises toward a target above it.
            offsetY = getY() - targetItem.getY() + cachedHeight * 0.368f;
        }
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.constrainWidth(getId(), cachedWidth);
        constraintSet.constrainHeight(getId(), cachedHeight);
        // pin start (6), top (3), bottom (4) and end (7) to the parent
        constraintSet.connect(getId(), 6, 0, 6, 0);
        constraintSet.connect(getId(), 3, 0, 3, 0);
        constraintSet.connect(getId(), 4, 0, 4, 0);
        constraintSet.connect(getId(), 7, 0, 7, 0);
        constraintSet.applyTo(parent);

        setVisibility(VISIBLE);
        setAlpha(1f);
        animation.playAnimation();
        // The listener is added after playAnimation starts and removes itself on end, so repeated
        // shows do not pile up listeners.
        animation.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                HintCollectView.this.animation.removeAnimatorListener(this);
                HintCollectView.this.animation.cancelAnimation();
                flyToTarget();
            }
        });

    }

    private void selectAnimation(int style) {
        switch (style) {
            case 1:
                animation.setAnimation(R.raw.hint_collect_1);
                break;
            case 2:
                animation.setAnimation(R.raw.hint_collect_2);
                break;
            case 3:
                animation.setAnimation(R.raw.hint_collect_3);
                break;
            case 4:
                animation.setAnimation(R.raw.hint_collect_4);
                break;
            case 5:
                animation.setAnimation(R.raw.hint_collect_5);
                break;
            default:
                animation.setAnimation(R.raw.hint_collect_1);
                break;
        }
    }

    private void flyToTarget() {
        // Translations start from 0, which assumes the previous flight's translation was undone or
        // the view is at its laid-out spot.
        ObjectAnimator objectXAnimator = ObjectAnimator.ofFloat(this, "translationX", 0, offsetX);
        ObjectAnimator objectYAnimator = ObjectAnimator.ofFloat(this, "translationY", 0, -offsetY);

        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(this, "alpha", 1, 0);
        // With the set's 800 ms applied to each child, the fade runs from 560 ms to 1360 ms, after
        // the move and scale finish at 800 ms.
        alphaAnimator.setStartDelay(560L);

        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(this, "scaleX", 1, 0.3f);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(this, "scaleY", 1, 0.3f);

        AnimatorSet set = new AnimatorSet();
        set.setDuration(durationMs);
        set.setInterpolator(new android.support.v4.view.animation.FastOutSlowInInterpolator());

        set.playTogether(objectXAnimator, objectYAnimator, alphaAnimator, scaleXAnimator, scaleYAnimator);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                setVisibility(INVISIBLE);
                if (targetItem != null) {
                    // targetItem is set only by the offset measurement in playCollect.
                    targetItem.showHint();
                }
            }
        });
        set.start();
    }

    public void release() {
        if (delayer != null) {
            // Passing null clears every pending callback and message on the delayer, including a
            // queued playCollect.
            delayer.removeCallbacksAndMessages(null);
        }
        if (animation != null) {
            animation.cancelAnimation();
            animation = null;
        }
    }

}
