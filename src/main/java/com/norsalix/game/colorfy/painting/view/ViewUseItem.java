/*
 * A button that shows how many consumable props remain, backed by HintCounter, and falls back to a
 * rewarded ad when none are left. A tap with props left only notifies onUse; the owner consumes
 * one through refresh, as DrawingView does after centring. A tap with none left shows the ad if
 * one is ready, or else reports empty and polls for an ad every 15 seconds. A completed ad adds
 * rewardAmount props and notifies onReward. The text switcher shows the count, "AD" when an ad is
 * ready, or "0".
 */
package com.norsalix.game.colorfy.painting.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextSwitcher;
import android.widget.ViewSwitcher;

import com.airbnb.lottie.LottieAnimationView;
import com.art.color.number.coloring.book.R;
import com.talsaria.ad.AdDisplay;
import com.talsaria.util.MessageHandler;
import com.tormerio.commons.config.ConfigManager;
import com.norsalix.game.colorfy.framework.analytics.EventLogger;
import com.norsalix.game.colorfy.framework.utils.SharedPrefsUtil;
import com.norsalix.game.colorfy.painting.booster.HintCounter;

public class ViewUseItem extends FrameLayout implements View.OnClickListener {

    public interface PropsListener {

        void onUse();

        void onEmpty();

        void onReward();

        void onAdNeeded();
    }

    private Context context;
    private LottieAnimationView animView;
    private TextSwitcher hintSwitcher;
    private PropsListener propsListener;

    private HintCounter inventory;
    private MessageHandler handler;
    private int rewardAmount;

    public void setPropsListener(PropsListener listener) {
        this.propsListener = listener;
    }

    public ViewUseItem(Context context) {
        super(context);
        initView(context);
    }

    public ViewUseItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ViewUseItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        LayoutInflater.from(getContext()).inflate(R.layout.view_use_item, this);
        initData();
        findViews();
        setupHint();
    }

    private void initData() {
        inventory = new HintCounter();
        handler = new MessageHandler();
        // The config value is read here, with a default of 1, and granted after each completed ad.
        rewardAmount = ConfigManager.getInt(1, new String[]{"Application", "manual_prop", "ad_acquire_tools"});
    }

    private void findViews() {
        animView = findViewById(R.id.anim_use_item);
        hintSwitcher = findViewById(R.id.text_switcher);
        findViewById(R.id.layout).setOnClickListener(this);
    }

    private void setupHint() {
        hintSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                return LayoutInflater.from(getContext()).inflate(R.layout.use_item_text_view, null);
            }
        });

        int count = getHintNumber();
        // At startup an empty counter only changes the label to "AD" or "0"; no ad is shown.
        if (count > 0) {
            hintSwitcher.setText(String.valueOf(count));
        } else {
            updateState(false);
        }
    }

    // Grants the initial number of props the first time the view is shown.
    private int getHintNumber() {
        // The prefs flag makes the initial grant, default 3, happen only while the flag is unset,
        // then sets it.
        boolean f = SharedPrefsUtil.getBooleanInPrefs("art_props", "art_props_display", false);
        if (!f) {
            int number = ConfigManager.getInt(3, new String[]{"Application", "manual_prop", "initial_number"});
            inventory.addHints(number);
            SharedPrefsUtil.putBooleanInPrefs("art_props", "art_props_display", true);
        }
        return inventory.getHintCount();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.layout) {
            // A tap with props left only notifies the listener; the count is lowered later, in
            // refresh.
            if (inventory.getHintCount() > 0) {
                notifyUse();
            } else {
                updateState(true);
                trackClick();
            }
        }
    }

    public void refresh() {
        useItem();
    }

    /**
     * The push-down animations suit a falling count. For example, a count of 1 becomes 0, and the
     * label then switches to the empty state through updateState(false).
     */
    private void useItem() {
        hintSwitcher.setInAnimation(context, R.anim.push_down_in);
        hintSwitcher.setOutAnimation(context, R.anim.push_down_out);
        animView.playAnimation();
        inventory.useHint();
        trackUse();
        int count = inventory.getHintCount();
        if (count > 0) {
            hintSwitcher.setText(String.valueOf(count));
        } else {
            updateState(false);
        }
    }

    /**
     * needAd is true only for a tap on an empty button. When an ad is ready, that tap notifies
     * onAdNeeded and shows it; a passive update only shows "AD". When none is ready, the label
     * reads "0", a tap also reports onEmpty, and polling starts.
     */
    private void updateState(boolean needAd) {
        if (AdDisplay.prepareReward("reward", "bomb")) {
            if (needAd) {
                notifyAdNeeded();
                requestReward();
            } else {
                hintSwitcher.setText("AD");
            }
        } else {
            hintSwitcher.setText("0");
            if (needAd) {
                notifyEmpty();
            }
            scheduleAdCheck();
        }
    }

    public void showHint() {
        // The push-up animations mirror useItem, for a rising count.
        hintSwitcher.setInAnimation(context, R.anim.push_up_in);
        hintSwitcher.setOutAnimation(context, R.anim.push_up_out);
        int count = inventory.getHintCount();
        hintSwitcher.setText(String.valueOf(count));
        animView.playAnimation();
    }

    // Checks again every 15 seconds until a reward ad becomes available.
    private void scheduleAdCheck() {
        // Polling stops once props are available. Clearing the handler first keeps at most one
        // check pending, 15000 ms out.
        if (inventory == null || inventory.getHintCount() > 0) {
            return;
        }

        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (AdDisplay.prepareReward("reward", "bomb")) {
                    // "AD" is shown only if the counter is still empty when the ad becomes ready;
                    // otherwise the next check is scheduled.
                    if (inventory.getHintCount() <= 0) {
                        hintSwitcher.setText("AD");
                    }
                } else {
                    scheduleAdCheck();
                }
            }
        }, 15000l);
    }

    private void requestReward() {
        AdDisplay.showReward((Activity) context, "toolReward", "reward", "bomb", new AdDisplay.RewardCallback() {
            @Override
            public void onResult(boolean success, boolean completed) {
                // Props are granted only when the ad both succeeded and was watched to the end.
                if (success && completed) {
                    inventory.addHints(rewardAmount);
                    trackReward();
                    if (propsListener != null) {
                        propsListener.onReward();
                    }
                }
            }
        });
    }

    private void notifyUse() {
        if (propsListener != null) {
            propsListener.onUse();
        }
    }

    private void notifyEmpty() {
        if (propsListener != null) {
            propsListener.onEmpty();
        }
    }

    private void notifyAdNeeded() {
        if (propsListener != null) {
            propsListener.onAdNeeded();
        }
    }

    private void trackUse() {
        EventLogger.logEventPairs("tools_use", "use_number", "1");
    }

    private void trackReward() {
        EventLogger.logEventPairs("tools_get", "get_number", "bomb");
    }

    private void trackClick() {
        EventLogger.logEventPairs("tools_click", "click_number", "bomb");
    }

    /**
     * DrawingView calls this on resume and cancelAdCheck on pause, so polling runs only while the
     * screen is active.
     */
    public void recheckAd() {
        scheduleAdCheck();
    }

    public void cancelAdCheck() {
        handler.removeCallbacksAndMessages(null);
    }

    public void release() {
        // Pending checks are dropped and the listener cleared, so no callback reaches the owner
        // after release.
        handler.removeCallbacksAndMessages(null);
        inventory.unregister();
        propsListener = null;
    }
}
