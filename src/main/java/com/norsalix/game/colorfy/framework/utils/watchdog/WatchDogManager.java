/*
 * Gates the ANR watchdog behind a config flag and manages a single AnrWatchDog instance. start
 * creates it on first use and begins monitoring; stop ends monitoring and discards it, so the next
 * start builds fresh threads. ticks is the shared heartbeat counter, incremented on the main
 * thread and read by the watchdog thread.
 */
package com.norsalix.game.colorfy.framework.utils.watchdog;

import com.tormerio.commons.config.ConfigManager;

public class WatchDogManager {
    private static AnrWatchDog watchDog;
    private static Boolean enabled;
    public static volatile int ticks = 0;

    private static void createWatchDog() {
        watchDog = new AnrWatchDog();
        watchDog.initThreads();
    }

    private static boolean isEnabled() {
        // Read once and cached, so later config changes have no effect in this process.
        if (enabled == null) {
            enabled = ConfigManager.getBoolean(false, new String[]{"Application", "watch_dog_enable"});
        }
        return enabled;
    }

    public static void start() {
        if(!isEnabled()) {
            return ;
        }
        if(watchDog == null) {
            createWatchDog();
        }
        watchDog.startMonitoring();
    }

    public static void stop() {
        if(watchDog == null || !watchDog.isRunning()) {
            return ;
        }
        watchDog.stopMonitoring();
        watchDog = null;
    }
}
