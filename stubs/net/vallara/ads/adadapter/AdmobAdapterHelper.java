package net.vallara.ads.adadapter;

import android.app.Application;
import android.content.Context;
import android.os.Handler;

/**
 * Stand-in for the maker's AdMob set-up helper: starts nothing (the AdMob stand-in needs no
 * start) and reports done on the handler given.
 */
public class AdmobAdapterHelper {
    /** Whether loads need the user's GDPR consent; not asked for in this build. */
    public static boolean needsGdprConsent = false;
    private static volatile boolean ready;

    public static void initialize(Application application, final Runnable done, Handler handler) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                if (done != null) {
                    done.run();
                }
            }
        });
    }

    public static boolean isReady() {
        return ready;
    }

    /** Told before an interstitial shows. */
    public static void onShow(Context context) {
    }
}
