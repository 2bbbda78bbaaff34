/*
 * Sends Firebase Analytics events through the application context. logConversion records a
 * Page_Conversion event on every call, while logEvent sends only when
 * GameConfig.isAnalyticsEnabled() allows it.
 */
package com.norsalix.game.colorfy.framework.utils;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.tormerio.app.framework.AppContext;
import com.norsalix.game.colorfy.GameConfig;

public class AnalyticsLogger {


    public static void logConversion(String key, String layout) {
        Bundle bundle = new Bundle();
        // With key "home" and layout "grid", conversion becomes "grid-home" and page becomes
        // "home". A null or empty layout leaves conversion out.
        if (!TextUtils.isEmpty(layout)) {
            bundle.putString("conversion", layout + "-" + key);
        }
        bundle.putString("page", key);
        FirebaseAnalytics.getInstance(AppContext.getContext()).logEvent("Page_Conversion", bundle);
    }

    public static void logEvent(String key, String conversion, String paletteLayout) {
        if (GameConfig.isAnalyticsEnabled()) {
            Bundle bundle = new Bundle();
            bundle.putString(conversion, paletteLayout);
            FirebaseAnalytics.getInstance(AppContext.getContext()).logEvent(key, bundle);
        }
    }
}
