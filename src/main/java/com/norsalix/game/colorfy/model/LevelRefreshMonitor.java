/*
 * Detects a level refresh that does not finish in time. start arms a delayed check; unless cancel
 * runs first, the check logs an error carrying the loaded, shown and cancelled flags and then
 * clears all state. Callers set loaded and shown directly.
 */
package com.norsalix.game.colorfy.model;

import android.os.Handler;

import com.talsaria.analytics.ErrorLogger;
import com.tormerio.commons.config.ConfigManager;

public class LevelRefreshMonitor {
    private static volatile LevelRefreshMonitor instance;
    public static LevelRefreshMonitor getInstance() {
        if (instance == null) {
            synchronized (LevelRefreshMonitor.class) {
                if (instance == null) {
                    instance = new LevelRefreshMonitor();
                }
            }
        }
        return instance;
    }

    private LevelRefreshMonitor() {

    }

    /**
     * Handler() binds to the looper of the thread that first calls getInstance, so the check runs
     * on that thread.
     */
    private Handler handler = new Handler();
    public boolean started = false;
    public boolean loaded = false;
    public boolean shown = false;
    public boolean cancelled = false;

    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            if (started && !cancelled) {
                // The delay is appended right after the cancelled flag with no separator, for
                // example level_not_refresh_true_false_false10000.
                ErrorLogger.logException("level_not_refresh_" + loaded + "_" + shown + "_" + cancelled + getRefreshDelay());
            }
            reset();
        }
    };

    public void start() {
        started = true;
        handler.postDelayed(refreshTask, getRefreshDelay());
    }

    private long getRefreshDelay() {
        // Delay in milliseconds, 10000 by default.
        int delay = ConfigManager.getInt(10000, new String[] {"Application", "level_refresh_monitor"});
        return delay;
    }

    public void cancel() {
        cancelled = true;
        // Removes every pending callback on this handler; reset then clears cancelled again, so a
        // later start works normally.
        handler.removeCallbacksAndMessages(null);
        reset();
    }

    private void reset() {
        started = false;
        loaded = false;
        shown = false;
        cancelled = false;
    }
}
