/*
 * Shows a loading screen whose icon spins endlessly under a tip text, while a back button and a
 * second hint text appear only after delays read from configuration. Depending on
 * AppUtil.isArtRuntime(), init either starts the spin and schedules both hints or hides all four
 * views. The window callbacks cancel and restart the animation and the pending tasks. Back taps
 * reach the outside through OnBackClickListener.
 */
package com.norsalix.game.colorfy.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.art.color.number.coloring.book.R;
import com.talsaria.localization.LocalizedTextView;
import com.talsaria.util.MessageHandler;
import com.tormerio.commons.config.ConfigManager;
import com.norsalix.game.colorfy.framework.utils.AppUtil;
import com.norsalix.game.colorfy.model.TipsManager;

public class LoadingView extends FrameLayout implements View.OnClickListener {

    private View backView;
    private ImageView loadingIcon;
    private TextView scheduleTips;
    private LocalizedTextView loadingText;
    private OnBackClickListener backClickListener;
    /**
     * Holds the delayed hint tasks; it is emptied on detach so that no task touches a view that
     * has left the window.
     */
    private MessageHandler timer = new MessageHandler();
    /**
     * Stays null when init hides the views, which makes both window callbacks skip the animation.
     */
    private ObjectAnimator rotate;

    public LoadingView(Context context) {
        super(context);
        init();
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.loading_view, this);
        backView = findViewById(R.id.back);
        // Registering a listener makes the root layout clickable, so it absorbs taps even though
        // onClick ignores its id.
        findViewById(R.id.layout).setOnClickListener(this);
        backView.setOnClickListener(this);
        loadingIcon = findViewById(R.id.iv_loading);
        scheduleTips = findViewById(R.id.tv_tips);
        loadingText = findViewById(R.id.tv_loading_text);
        // When this returns false, no animation or timer task is created, so the hidden back
        // button is never shown again.
        if (AppUtil.isArtRuntime()) {
            loadingText.setText(TipsManager.getInstance().nextTip());
            startLoadingAnimation();
            scheduleWeakNetworkHints();

        } else {
            backView.setVisibility(View.GONE);
            loadingIcon.setVisibility(View.GONE);
            scheduleTips.setVisibility(View.GONE);
            loadingText.setVisibility(View.GONE);
        }
    }

    private void startLoadingAnimation() {
        rotate = ObjectAnimator.ofFloat(loadingIcon, "rotation", 0f, 360f);
        // One full turn every 10000 ms, linear and repeated without end, is a steady 36 degrees
        // per second.
        rotate.setDuration(10000);
        rotate.setInterpolator(new LinearInterpolator());
        rotate.setRepeatMode(ObjectAnimator.RESTART);
        rotate.setRepeatCount(ObjectAnimator.INFINITE);
        rotate.start();
    }

    // Shows the back button and the tips text after configured delays (in seconds)
    private void scheduleWeakNetworkHints() {
        // The value read for each key path is multiplied by 1000, so a setting of 12 gives a 12000
        // ms delay before the back button appears.
        int showButtonDelay = ConfigManager.getInt(12,
                new String[]{"Application", "raw_picture_download_config", "weak_internet_button_delay_time"}) * 1000;
        int showWordDelay = ConfigManager.getInt(10,
                new String[]{"Application", "raw_picture_download_config", "weak_internet_word_delay_time"}) * 1000;
        timer.postDelayed(new Runnable() {
            @Override
            public void run() {
                backView.setVisibility(VISIBLE);
            }
        }, showButtonDelay);
        timer.postDelayed(new Runnable() {
            @Override
            public void run() {
                scheduleTips.setVisibility(VISIBLE);
            }
        }, showWordDelay);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // On the first attach the animator started in init is still running, so nothing happens.
        // Only after onDetachedFromWindow has cancelled it does this restart the spin and
        // reschedule both hints with their full delays, clearing the queue first so that no hint
        // is posted twice.
        if (rotate != null && !rotate.isStarted()) {
            rotate.start();
            timer.removeCallbacksAndMessages(null);
            scheduleWeakNetworkHints();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (rotate != null) {
            // Cancelling also resets isStarted, which is what lets onAttachedToWindow restart the
            // animation on the next attach.
            rotate.cancel();
        }
        timer.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            if (backClickListener != null) {
                backClickListener.onBackClick();
            }
        }
    }

    public void setOnBackClickListener(OnBackClickListener listener) {
        backClickListener = listener;
    }

    public interface OnBackClickListener {
        void onBackClick();
    }
}
