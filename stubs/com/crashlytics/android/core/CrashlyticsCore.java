// Stand-in for Crashlytics' CrashlyticsCore (not served by any registry; the code also used it
// under the obfuscated name com.crashlytics.android.c.l): logged exceptions go to logcat only.
package com.crashlytics.android.core;

import android.util.Log;

public class CrashlyticsCore {
    private static final CrashlyticsCore INSTANCE = new CrashlyticsCore();

    public static CrashlyticsCore getInstance() {
        return INSTANCE;
    }

    public void logException(Throwable throwable) {
        Log.w("CrashlyticsCore", "logException", throwable);
    }
}
