/*
 * Shows a floating hint bulb that slides in from the left edge, tilts and settles, then plays its
 * Lottie animation while HintTimeDownView counts down. When the countdown ends the bulb slides
 * out, and PropsListener.onHintHidden is called once the slide ends. A tap hides it at once,
 * reports onPropTapped and onPropSourceTapped with Hint_AD, and logs the click. The bulb animation
 * style comes from a config value read once at construction. pauseHint, resumeHint and releaseHint
 * pass lifecycle changes to both the countdown and the bulb.
 */
package com.norsalix.game.colorfy.painting.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.constraint.Guideline;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.airbnb.lottie.LottieAnimationView;
import com.art.color.number.coloring.book.R;
import com.tormerio.commons.config.ConfigManager;
import com.norsalix.game.colorfy.framework.analytics.EventLogger;
import com.norsalix.game.colorfy.framework.utils.AppUtil;
import com.norsalix.game.colorfy.painting.booster.ItemType;

public class HintAppearView extends ConstraintLayout {

    private Context context;
    private LottieAnimationView bulbAnimation;
    private Guideline startGuide;
    private Guideline topGuide;
    /**
     * Both durations are fixed at 280 ms in setDurations.
     */
    private int hideDuration;
    private int showDuration;
    /**
     * Read from config at construction; values 1 to 5 pick a bulb animation.
     */
    private int hintStyle;
    private HintTimeDownView timeDownView;

    public void setPropsListener(PropsListener propsListener) {
        this.propsListener = propsListener;
    }

    private PropsListener propsListener;

    public interface PropsListener {
        void onPropTapped();
        void onHintHidden();
        void onPropSourceTapped(ItemType itemType);
    }

    public HintAppearView(Context context) {
        super(context);
        initView(context);
    }

    public HintAppearView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public HintAppearView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.hint_view_layout, this);
        bindViews();
        loadConfig();
    }

    private void bindViews() {
        bulbAnimation = findViewById(R.id.bulb_appear);
        startGuide = findViewById(R.id.hint_start_line);
        topGuide = findViewById(R.id.hint_top_line);
        timeDownView = findViewById(R.id.hint_time_down);
        timeDownView.setListener(new HintTimeDownView.TimeUpListener(){

            @Override
            public void onTimeUp() {
                if (bulbAnimation != null) {
                    bulbAnimation.cancelAnimation();
                }
                // The slide-out runs only while visible, so a countdown that ends after a tap or
                // dismiss has already hidden the view does not animate it.
                if(getVisibility()==VISIBLE){
                    hide();
                }
            }
        });

        findViewById(R.id.hint_main_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps do nothing without a listener. With one, the view is hidden without
                // animation and the countdown keeps running, so its later end takes the invisible
                // branch of onTimeUp.
                if (propsListener != null) {
                    setVisibility(INVISIBLE);
                    propsListener.onPropTapped();
                    propsListener.onPropSourceTapped(ItemType.Hint_AD);
                    reportClick();
                }
            }
        });
    }

    private void loadConfig() {
        setDurations();
        hintStyle = ConfigManager.getInt(2, "Application", "float_prop", "ad_acquire_tools");

        selectAnimation();
    }

    private void setDurations() {
        hideDuration = 280;
        showDuration = 280;
    }

    private void selectAnimation() {
        switch (hintStyle) {
            case 1:
                bulbAnimation.setAnimation(R.raw.hint_appear_1);
                break;
            case 2:
                bulbAnimation.setAnimation(R.raw.hint_appear_2);
                break;
            case 3:
                bulbAnimation.setAnimation(R.raw.hint_appear_3);
                break;
            case 4:
                bulbAnimation.setAnimation(R.raw.hint_appear_4);
                break;
            case 5:
                bulbAnimation.setAnimation(R.raw.hint_appear_5);
                break;
            // Any value outside 1 to 5 uses the first style.
            default:
                bulbAnimation.setAnimation(R.raw.hint_appear_1);
                break;
        }
    }

    public void show() {
        setVisibility(VISIBLE);
        // The parent must be a ConstraintLayout; the constraints are rebuilt on every show from
        // the view's current width and height.
        ConstraintLayout parent = (ConstraintLayout)getParent();
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.constrainWidth(getId(), getWidth());
        constraintSet.constrainHeight(getId(), getHeight());
        // 6 = start side, 3 = top side
        constraintSet.connect(getId(), 6, 0, 6, -getWidth());
        LayoutParams topParams = (LayoutParams) topGuide.getLayoutParams();
        // Top offset is screen height times the top guideline's guidePercent, e.g. 0.3 × 2000 px = 600 px.
        constraintSet.connect(getId(), 3, 0, 3, (int)(AppUtil.getScreenHeight() * topParams.guidePercent));
        constraintSet.applyTo(parent);
        LayoutParams lineParams = (LayoutParams)startGuide.getLayoutParams();
        // startX is screen width × the start guideline's guidePercent, so 0.1 on a 1080 px screen
        // gives 108.
        int startX = (int)(AppUtil.getScreenWidth() * lineParams.guidePercent);
        // Slides from fully off the left edge (-width) to startX, screen width times the start
        // guideline's guidePercent.
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "translationX", -getWidth(),startX);
        animator.setDuration(showDuration);
        animator.setInterpolator(new android.support.v4.view.animation.LinearOutSlowInInterpolator());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // The countdown dial is reset to empty when the slide begins.
                timeDownView.setProgress(0f);
                playBounce();
            }
        });

        animator.start();
        reportShow();
    }

    private void playBounce() {
        // Pivot at bottom centre, so the rotation tilts the bulb about its base.
        setPivotX(getWidth() / 2f);
        setPivotY(getHeight());
        ObjectAnimator rotate1 = ObjectAnimator.ofFloat(this, "rotation", 0f, 15f);
        // The 15° tilt is applied at once, held for showDuration, then eased back to 0 over
        // showDuration, ending 560 ms after show starts.
        rotate1.setDuration(0);
        ObjectAnimator rotate2 = ObjectAnimator.ofFloat(this, "rotation", 15f, 0f);
        rotate2.setDuration(showDuration);
        rotate2.setStartDelay(showDuration);
        rotate2.setInterpolator(new android.support.v4.view.animation.LinearOutSlowInInterpolator());
        AnimatorSet set = new AnimatorSet();
        set.playSequentially(rotate1, rotate2);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The bulb animation and countdown start only after the tilt settles.
                bulbAnimation.playAnimation();
                timeDownView.start();
            }
        });
        set.start();
    }

    public void hide() {
        LayoutParams lineParams = (LayoutParams)startGuide.getLayoutParams();
        int startX = (int)(AppUtil.getScreenWidth() * lineParams.guidePercent);
        // Reverses show's slide, from startX back to minus the width, using the same
        // guideline-based startX.
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "translationX", startX, -getWidth());
        animator.setDuration(hideDuration);
        animator.setInterpolator(new android.support.v4.view.animation.FastOutLinearInInterpolator());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                bulbAnimation.cancelAnimation();
                setVisibility(INVISIBLE);
                if (propsListener != null) {
                    propsListener.onHintHidden();
                }
            }
        });
        animator.start();
    }


    public void dismiss() {
        // Hides at once with no slide and stops the countdown; because the view is already
        // invisible, the countdown's end callback skips hide.
        setVisibility(INVISIBLE);
        if (timeDownView != null) {
            timeDownView.cancel();
        }
    }

    private void reportShow() {
        EventLogger.logEventPairs("float_tools_show", "float_show_number", "1");
    }

    private void reportClick() {
        EventLogger.logEventPairs("tools_click", "click_number", "fall_bomb");
    }

    public void resumeHint() {
        if (timeDownView != null) {
            timeDownView.resume();
        }
        // The bulb is paused or resumed only while it reports that it is animating.
        if (bulbAnimation != null && bulbAnimation.isAnimating()) {
            bulbAnimation.resumeAnimation();
        }
    }

    public void pauseHint() {
        if (timeDownView != null) {
            timeDownView.pause();
        }
        if (bulbAnimation != null && bulbAnimation.isAnimating()) {
            bulbAnimation.pauseAnimation();
        }
    }

    /**
     * Cancels the bulb and releases the countdown, which cancels its animator and drops its
     * listener.
     */
    public void releaseHint() {
        if (bulbAnimation != null) {
            bulbAnimation.cancelAnimation();
        }
        if (timeDownView != null) {
            timeDownView.release();
        }
    }
}
