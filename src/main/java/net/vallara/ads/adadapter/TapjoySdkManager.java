/*
 * Connects the Tapjoy SDK once per process with an app key from config, on the given worker
 * handler, and passes a GDPR flag to Tapjoy. initialize posts the connect attempt, and Tapjoy's
 * connect listener sets initialized only on success. onComplete is posted back to the caller's
 * thread once the attempt is issued, not once Tapjoy reports a result. A failed or skipped connect
 * leaves initialized false, so a later call tries again.
 */
package net.vallara.ads.adadapter;

import android.app.Application;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.crashlytics.android.core.CrashlyticsCore;
import com.tapjoy.TJConnectListener;
import com.tapjoy.Tapjoy;

import java.util.Hashtable;

import net.vallara.ads.base.analytics.PerformanceTracker;
import net.vallara.ads.base.config.AppConfig;
import net.vallara.ads.common.utils.Logger;

public class TapjoySdkManager {

    /**
     * volatile because Tapjoy's connect callback writes it while the worker and callers read it.
     */
    private static volatile boolean initialized = false;

    /**
     * onComplete runs at once if already connected; otherwise it is posted to the calling thread's
     * Looper after the worker run, even if that run throws.
     */
    public synchronized static void initialize(final Application application, final Runnable onComplete, Handler workerHandler) {
        if (initialized) {
            if (onComplete != null) {
                onComplete.run();
            }
            return;
        }

        final Handler mainHandler = new Handler();

        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Re-checked because several calls can queue worker runs before any connect
                    // succeeds.
                    if (!initialized) {
                        Logger.debug("TapjoyAdCommon", "initialize \uff1aisDebugging \uff1a" + Logger.isDebugEnabled());

                        Tapjoy.setDebugEnabled(Logger.isDebugEnabled());

                        // Falls back from interstitial to rewarded video app key
                        String initAppId = AppConfig.getString("", "adAdapter", "tapjoyinterstitial", "appkey");

                        // The rewarded video key is read only when the interstitial key is empty.
                        if (TextUtils.isEmpty(initAppId)) {
                            initAppId = AppConfig.getString("", "adAdapter", "tapjoyrewardedvideo", "appkey");
                        }

                        // Connect is skipped with no key or when Tapjoy is already connected; in
                        // both cases initialized stays false.
                        if (!TextUtils.isEmpty(initAppId) && !Tapjoy.isConnected()) {
                            Hashtable<String, Object> connectFlags = new Hashtable<String, Object>();
                            connectFlags.put("TJC_OPTION_ENABLE_LOGGING", Logger.isDebugEnabled());

                            // The timer is stopped in whichever callback fires, so it measures the
                            // whole asynchronous connect.
                            final String key = PerformanceTracker.startTracking("adapter_init_async", "vendor", "TAPJOY");

                            Tapjoy.connect(application, initAppId, connectFlags, new TJConnectListener() {
                                @Override
                                public void onConnectSuccess() {
                                    PerformanceTracker.stopTracking(key);

                                    Logger.warn("TapjoyAdCommon", "Tapjoy onConnect Success");
                                    // Only success sets the flag; onConnectFailure leaves it
                                    // false.
                                    initialized = true;
                                }

                                @Override
                                public void onConnectFailure() {
                                    PerformanceTracker.stopTracking(key);

                                    Logger.warn("TapjoyAdCommon", "Tapjoy onConnect Failed");
                                }
                            });
                        }
                    }
                } catch (Throwable t) {
                    Logger.warn("TapjoyAdCommon", "init exception:  " + Log.getStackTraceString(t));
                    try {
                        CrashlyticsCore.getInstance().logException(t);
                    } catch (Throwable cealbes) {
                    }
                } finally {
                    // Posted in finally so callers are released after any outcome, including
                    // exceptions.
                    if (onComplete != null) {
                        mainHandler.post(onComplete);
                    }
                }
            }
        });

    }

    /**
     * Runs synchronously on the caller's thread and passes consent straight to
     * Tapjoy.subjectToGDPR.
     */
    public synchronized static void setGdprConsent(boolean consent) {
        String key = PerformanceTracker.startTracking("adapter_init_gdpr", "vendor", "TAPJOY");
        try {
            Tapjoy.subjectToGDPR(consent);
        } finally {
            PerformanceTracker.stopTracking(key);
        }
    }

    public synchronized static boolean isInitialized() {
        return initialized;
    }

}
