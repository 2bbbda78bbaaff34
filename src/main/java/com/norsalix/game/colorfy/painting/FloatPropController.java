/*
 * Runs a repeating timer that, once an ad reward can be prepared, shows a floating prop view, and
 * when the player taps the prop's source it plays a rewarded ad that grants hints. The constructor
 * builds the timer and reads the delays from ConfigManager. onResume, the view's hide callback and
 * the ad result arm the timer; the timeout checks the reward; a tap on the source dismisses the
 * view and starts the ad. Every path that arms the timer first cancels pending message 2, so at
 * most one timeout is queued. Each shown prop adds addTimeMs to the next delay until a tap on the
 * prop resets it.
 */
package com.norsalix.game.colorfy.painting;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.talsaria.ad.AdDisplay;
import com.talsaria.util.MessageHandler;
import com.tormerio.commons.config.ConfigManager;
import com.norsalix.game.colorfy.activities.settings.SettingsPrefs;
import com.norsalix.game.colorfy.framework.analytics.EventLogger;
import com.norsalix.game.colorfy.framework.autopilot.SandBoxConfig;
import com.norsalix.game.colorfy.framework.utils.AppUtil;
import com.norsalix.game.colorfy.painting.booster.HintCounter;
import com.norsalix.game.colorfy.painting.booster.ItemType;
import com.norsalix.game.colorfy.painting.view.HintAppearView;
import com.norsalix.game.colorfy.painting.view.HintCollectView;

public class FloatPropController {
    private HintAppearView hintAppearView;
    private HintCollectView hintCollectView;
    /**
     * Queues only message what 2, the timeout that handleTimeout serves.
     */
    private MessageHandler timer;
    private HintCounter toolStats;
    private int pendingCount = 0;
    /**
     * Delay in ms before the next timeout; 0 (float prop off, or a zero config value) keeps
     * scheduleNext from arming the timer.
     */
    private int triggerDelayMs = 0;
    private int addTimeMs = 0;
    /**
     * Number of props shown so far; once above 0, computeTriggerDelay reads the interval time
     * instead of the first-trigger time.
     */
    private int rewardCount = 0;
    private int rewardAmount = 0;
    /**
     * Must be an Activity, since showReward casts it for the ad call.
     */
    private Context context;

    /**
     * Consumes every message but acts only on what 2; as a field initializer it already exists
     * when the constructor's initTimer reads it.
     */
    Handler.Callback handlerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 2: {
                    handleTimeout();
                }
            }
            return true;
        }
    };

    private Boolean manualEnabled = null;
    private Boolean floatEnabled = null;

    public FloatPropController(Context context) {
        initTimer();
        this.context = context;
        loadConfig();
    }

    public void bindAppearView(HintAppearView view) {
        this.hintAppearView = view;
        if (isFloatEnabled()) {
            this.hintAppearView.setPropsListener(new HintAppearView.PropsListener() {
                @Override
                public void onPropTapped() {
                    // Re-reads the delay; because rewardCount is above 0 once the prop has shown,
                    // this drops any time added in checkAndGrant and returns to
                    // tools_interval_time seconds.
                    triggerDelayMs = computeTriggerDelay();
                }

                @Override
                public void onPropSourceTapped(ItemType itemType) {
                    // Dismisses the prop and cancels the timer before the ad starts; the ad
                    // callback rearms it.
                    showHint();
                    showReward();
                }

                @Override
                public void onHintHidden() {
                    scheduleNext();
                }
            });
        }
    }

    public void bindCollectView(HintCollectView view) {
        this.hintCollectView = view;
    }

    private void initTimer() {
        timer = new MessageHandler(handlerCallback);
    }

    /**
     * Config values are seconds and are stored as ms, e.g. the default 30 becomes 30000. With the
     * float prop off the delay stays 0 and the timer is never armed, but toolStats is still
     * created.
     */
    private void loadConfig() {
        if (isFloatEnabled()) {
            triggerDelayMs = computeTriggerDelay();
            addTimeMs = ConfigManager.getInt(30, new String[]{"Application", "float_prop", "no_watch_add_time"}) * 1000;
            rewardAmount = ConfigManager.getInt(2, new String[]{"Application", "float_prop", "ad_acquire_tools"});
        }
        toolStats = new HintCounter();
    }

    public void onResume() {
        scheduleNext();
    }

    private void scheduleNext() {
        // Cancel before send, so repeated calls from resume, hide and the ad result restart the
        // countdown instead of stacking timeouts.
        if (isFloatEnabled() && triggerDelayMs != 0) {
            timer.cancel(2);
            timer.sendEmptyMessageDelayed(2, triggerDelayMs);
        }
    }

    private void showReward() {
        AdDisplay.showReward((Activity) context, "toolReward", "reward",
                "fall_bomb", new AdDisplay.RewardCallback() {
                    @Override
                    public void onResult(boolean success, boolean finished) {
                        // Hints are granted only when the ad both succeeded and finished; the
                        // timer is rearmed in every case.
                        if (success) {
                            if (finished) {
                                hintCollectView.show(rewardAmount);
                                toolStats.addHints(rewardAmount);
                                trackReward();
                            }
                        }
                        scheduleNext();
                    }
                });
    }

    private void trackReward() {
       EventLogger.logEventPairs("tools_get", "get_number", "fall_bomb");
    }

    private void handleTimeout() {
        checkAndGrant();
    }

    private void checkAndGrant() {
        // On success the timer is not rearmed here; it waits for onHintHidden or the ad result.
        // With defaults the first timeout comes at 30000 ms, then the delay becomes 60000, then
        // 90000 while the prop keeps appearing untapped.
        if (AdDisplay.prepareReward("reward", "fall_bomb")) {
            hintAppearView.show();
            triggerDelayMs += addTimeMs;
            rewardCount++;
        } else {
            // When no reward is ready, the same delay is retried without growing.
            scheduleNext();
        }
    }

    public void pauseHint() {
        if (hintAppearView != null) {
            hintAppearView.pauseHint();
            timer.cancel(2);
        }
    }

    public void showHint() {
        if (hintAppearView != null) {
            hintAppearView.dismiss();
            timer.cancel(2);
        }
    }

    /**
     * Also clears the listener, so a later hide event no longer rearms the timer.
     */
    public void hideHint() {
        if (hintAppearView != null) {
            pauseHint();
            hintAppearView.setVisibility(View.INVISIBLE);
            hintAppearView.setPropsListener(null);
            timer.cancel(2);
        }
    }

    /**
     * Checked in order: isArtRuntime gives false; under isMagicRuntime the settings switch, when
     * on, decides, otherwise readiness of the "bomb" reward; in any other case the result is the
     * inverse of the sandbox flag.
     */
    public static boolean isBombToolAvailable() {
        if (AppUtil.isArtRuntime()) {
            return false;
        }
        if (AppUtil.isMagicRuntime()) {
            if(SettingsPrefs.getInstance().isSettingsEnabled()) {
                return SettingsPrefs.getInstance().isPropItemsEnabled();
            }
            return AdDisplay.isRewardReady("bomb");
        }
        return !SandBoxConfig.isSandBoxEnabled();
    }

    public boolean isManualEnabled() {
        // Read from config once and cached for the life of this instance, so later config changes
        // are not seen.
        if (manualEnabled == null) {
            manualEnabled = ConfigManager.getBoolean(true, new String[]{"Application", "manual_prop", "switch"});
        }
        return manualEnabled;
    }

    public boolean isFloatEnabled() {
        if (floatEnabled == null) {
            floatEnabled = ConfigManager.getBoolean(true, new String[]{"Application", "float_prop", "switch"});
        }
        return floatEnabled;
    }

    /**
     * Assigns triggerDelayMs as well as returning it, so callers that store the result write the
     * same value twice.
     */
    private int computeTriggerDelay() {
        if (rewardCount == 0) {
            triggerDelayMs = ConfigManager.getInt(30, new String[]{"Application", "float_prop", "first_tools_trigger_time"}) * 1000;
        } else {
            triggerDelayMs = ConfigManager.getInt(30, new String[]{"Application", "float_prop", "tools_interval_time"}) * 1000;
        }
        return triggerDelayMs;
    }

    public void flushStats() {
        if(toolStats != null) {
            toolStats.unregister();
        }
    }
}
