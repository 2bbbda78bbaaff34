/*
 * Extends BaseApplication. In the main process it records the launch time, readable through the
 * static initCore(), and then calls AdLoader.init().
 */
package com.norsalix.game.colorfy;

import com.talsaria.ad.AdLoader;

public class PixelApplication extends BaseApplication {

    private static long launchTime;

    public static long initCore() {
        return launchTime;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Checked again here because the early return in BaseApplication.onCreate only leaves that
        // method, not this one.
        if (!super.isMainProcess()) {
            return;
        }
        launchTime = System.currentTimeMillis();
        initFrameworkServices();
    }

    /**
     * Private, so it does not override BaseApplication's private initFrameworkServices; both run.
     */
    private void initFrameworkServices() {
        AdLoader.init();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }
}
