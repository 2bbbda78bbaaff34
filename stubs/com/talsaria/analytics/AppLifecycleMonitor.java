package com.talsaria.analytics;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.tormerio.commons.events.EventManager;

/**
 * Stand-in for the maker's app lifecycle monitor: once registered it follows the activities and
 * posts "hs.app.session.SESSION_START" when the first one starts and "hs.app.session.SESSION_END"
 * when the last one stops.
 */
public class AppLifecycleMonitor implements Application.ActivityLifecycleCallbacks {

    private static final AppLifecycleMonitor instance = new AppLifecycleMonitor();
    private int startedCount;

    public static AppLifecycleMonitor getInstance() {
        return instance;
    }

    public void register(Application application) {
        startedCount = 0;
        application.registerActivityLifecycleCallbacks(this);
    }

    public void unregister(Application application) {
        application.unregisterActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (startedCount++ == 0) {
            EventManager.post("hs.app.session.SESSION_START");
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (startedCount > 0 && --startedCount == 0) {
            EventManager.post("hs.app.session.SESSION_END");
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
