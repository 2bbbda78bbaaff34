package net.vallara.ads.adadapter;

import android.app.Application;
import android.os.Handler;

import com.applovin.sdk.AppLovinSdk;

/**
 * Stand-in for the maker's AppLovin set-up helper: takes the AppLovin stand-in's instance and
 * reports done on the handler given.
 */
public class ApplovinSdkHelper {
    private static volatile boolean initialized;

    public static void initialize(Application application, final Runnable done, Handler handler) {
        AppLovinSdk.getInstance(application);
        initialized = true;
        handler.post(done);
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /** The text of an AppLovin error code (204 is "no fill"). */
    public static String errorMessage(int code) {
        return code == 204 ? "no fill" : "error " + code;
    }
}
