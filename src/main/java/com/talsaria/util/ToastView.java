/*
 * A text view that shows a message by fading in, holding for a configured time and fading out.
 * Setup reads the hold time and applies the default look once. Each show resets alpha, sets the
 * text and starts one shared AnimatorSet that is built on first use.
 */
package com.talsaria.util;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;

import com.talsaria.localization.LocalizationManager;
import com.talsaria.localization.LocalizedTextView;
import com.tormerio.commons.config.ConfigManager;
import com.norsalix.game.colorfy.framework.utils.AppUtil;

/**
 * A lightweight toast view.
 */
public class ToastView extends LocalizedTextView {

    private ObjectAnimator fadeIn;
    private ObjectAnimator fadeOut;
    private AnimatorSet animatorSet;
    private int displayDuration;

    // ************************************* Initialization **************************************

    public ToastView(Context context) {
        super(context);
        setup();
    }

    public ToastView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    private void setup() {
        readConfigDuration();
        applyStyle();
    }

    private void readConfigDuration() {
        displayDuration = ConfigManager.getInt(3,
                "Application", "tips_duration");
        // The value becomes a start delay in milliseconds, so it is read as seconds: 3 becomes
        // 3000 ms.
        displayDuration *= 1000;
    }

    private void applyStyle() {
        // A background given in XML is kept, and only a view without one gets the default color.
        if (getBackground() == null) {
            setBackgroundColor(0xcc000000);
        }
        setGravity(Gravity.CENTER_HORIZONTAL);
        setLineSpacing(AppUtil.spToPx(getContext(), 2.7f), 1f);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.5f);
        setVisibility(GONE);
        int horizontalPadding = (int) AppUtil.dpToPx(14);
        int verticalPadding = (int) AppUtil.dpToPx(12);
        setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
    }

    // ************************************** Visibility Change **************************************

    public void show(String text) {
        // Null or empty text is ignored, and any toast already showing is left as it is.
        if (TextUtils.isEmpty(text)) {
            return;
        }

        // Alpha is set to zero before the view becomes visible, so the text does not flash at full
        // opacity before the fade-in.
        setAlpha(0);
        setText(text);
        setVisibility(VISIBLE);

        startAnimation();
    }

    public void showMessage(String key, String fallback) {
        show(LocalizationManager.getInstance().translate(key, fallback));
    }

    //*************************************** Animation *****************************************

    private void startAnimation() {
        // The animators are built only once, so the hold time read at construction stays fixed.
        // With 3000 ms the full cycle takes 300 + 3000 + 300 = 3600 ms and leaves the view visible
        // at alpha 0.
        if (fadeIn == null) {
            fadeIn = ObjectAnimator.ofFloat(this, "alpha", 0, 1);
            fadeIn.setDuration(300);
            fadeOut = ObjectAnimator.ofFloat(this, "alpha", 1, 0);
            fadeOut.setDuration(300);
            fadeOut.setStartDelay(displayDuration);
            animatorSet = new AnimatorSet();
            animatorSet.playSequentially(fadeIn, fadeOut);
        }
        animatorSet.start();
    }

    private void cancelAnimator(Animator animator) {
        // Animators exist only after the first show, so cancel can be called before then.
        if (animator == null) {
            return;
        }
        // end() moves the animator to its final value first, so alpha is not left partway through.
        animator.end();
        animator.cancel();
    }

    public void cancel() {
        cancelAnimator(fadeIn);
        cancelAnimator(fadeOut);
        cancelAnimator(animatorSet);
    }

}
