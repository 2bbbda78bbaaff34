package net.vallara.ads.common.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

/**
 * Stand-in for the ad framework's application holder (common.util.AppContext and
 * common.utils.AppContext). The ads root (net.vallara.a_2) hands it the application when the app
 * sets ads up; from then on it also follows the activity in front.
 */
public class AppContext {
    private static Application application;
    private static Activity currentActivity;

    public static void setApplication(Application app) {
        if (application != null || app == null) {
            return;
        }
        application = app;
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity activity, Bundle state) {
            }

            public void onActivityStarted(Activity activity) {
            }

            public void onActivityResumed(Activity activity) {
                currentActivity = activity;
            }

            public void onActivityPaused(Activity activity) {
            }

            public void onActivityStopped(Activity activity) {
            }

            public void onActivitySaveInstanceState(Activity activity, Bundle state) {
            }

            public void onActivityDestroyed(Activity activity) {
                if (currentActivity == activity) {
                    currentActivity = null;
                }
            }
        });
    }

    public static Context getContext() {
        return application;
    }

    public static Application getApplication() {
        return application;
    }

    /** The resumed activity, or null when none is in front. */
    public static Activity getCurrentActivity() {
        return currentActivity;
    }
}
