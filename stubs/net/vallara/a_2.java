package net.vallara;

import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import net.vallara.ads.common.utils.AppContext;

/**
 * Stand-in for the maker's ads root (obfuscated net.vallara.a_2, its only name): set up with the
 * application, told the install attribution, and given a listener for the ad SDKs' analytics
 * events. No ad SDK runs here, so no such event is ever sent.
 */
public class a_2 {
    private static final a_2 INSTANCE = new a_2();

    private c eventListener;
    private String[] attribution;

    public static a_2 a() {
        return INSTANCE;
    }

    public void a(c listener) {
        eventListener = listener;
    }

    /** Sets ads up for the application; ready runs on the main thread once that is done. */
    public void a(Application application, final a_3 ready) {
        AppContext.setApplication(application);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ready.a();
            }
        });
    }

    public void a(String mediaSource, String channel, String campaign, String adSet, String ad) {
        attribution = new String[]{mediaSource, channel, campaign, adSet, ad};
    }

    /** Receives the ad SDKs' analytics events. */
    public interface c {
        void a(String event, Bundle params);
    }

    /** Runs once ads are set up. */
    public interface a_3 {
        void a();
    }
}
