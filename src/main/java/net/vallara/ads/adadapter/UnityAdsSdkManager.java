/*
 * Starts Unity Ads once per process with a game id from config and the current activity, then
 * writes the app's GDPR consent into Unity's metadata. initialize posts the work to the given
 * worker handler and posts onComplete back to the caller's thread afterward. initialized is set as
 * soon as UnityAds.initialize returns, since no listener is passed. setGdprConsent posts its
 * metadata write to the worker handler from ThreadManager.
 */
package net.vallara.ads.adadapter;

import android.app.Application;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.crashlytics.android.core.CrashlyticsCore;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.metadata.MetaData;

import net.vallara.AppState;
import net.vallara.ads.base.config.AppConfig;
import net.vallara.ads.base.analytics.PerformanceTracker;
import net.vallara.ads.common.utils.AppContext;
import net.vallara.ads.common.utils.Logger;
import net.vallara.ads.common.utils.ThreadManager;

public class UnityAdsSdkManager {

    /**
     * volatile because it is written on a worker thread and read from callers.
     */
    private static volatile boolean initialized = false;

    public synchronized static boolean isInitialized() {
        return initialized;
    }

    /**
     * The metadata write runs later on ThreadManager's worker handler, so the consent does not
     * take effect by the time this method returns.
     */
    public synchronized static void setGdprConsent(final boolean consent) {
        ThreadManager.getInstance().getWorkerHandler().post(new Runnable() {
            @Override
            public void run() {
                MetaData gdprMetaData = new MetaData(AppContext.getContext());
                final String key = PerformanceTracker.startTracking("adapter_init_gdpr", "vendor", "UNITY");
                // The timer covers only the set call; the commit below is not timed.
                try {
                    gdprMetaData.set("gdpr.consent", consent);
                } finally {
                    PerformanceTracker.stopTracking(key);
                }

                try {
                    // A failed commit is handed to Crashlytics, and any exception from that hand-off
                    // is also swallowed.
                    gdprMetaData.commit();
                } catch (Throwable e) {
                    try {
                        CrashlyticsCore.getInstance().logException(e);
                    } catch (Throwable cealble) {
                    }
                }

            }
        });
    }

    /**
     * onComplete runs at once if already initialized; otherwise it is posted to the calling
     * thread's Looper after the worker run, whatever its outcome.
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
                    // Re-checked because several calls can queue worker runs before the first one
                    // sets the flag.
                    if (!initialized) {
                        Logger.debug("UnityAdCommon", "initialize");
                        // Falls back from interstitial to rewarded video game id
                        String initGameId = AppConfig.getString("", "adAdapter", "unityinterstitial", "gameid");

                        // The rewarded video id is read only when the interstitial id is empty.
                        if (TextUtils.isEmpty(initGameId)) {
                            initGameId = AppConfig.getString("", "adAdapter", "unityrewardedvideo", "gameid");
                        }

                        // All three must hold: an id, Unity Ads not yet started, and a current
                        // activity. Otherwise the run does nothing and initialized stays false, so
                        // a call made before any activity is present can succeed later.
                        if (!TextUtils.isEmpty(initGameId) && UnityAds.isInitialized() == false
                                && AppContext.getCurrentActivity() != null) {
                            // With debug logging on, the extra true argument starts Unity Ads in
                            // test mode; the listener is null in both branches.
                            if (Logger.isDebugEnabled()) {
                                String key = PerformanceTracker.startTracking("adapter_init", "vendor", "UNITY");
                                try {
                                    UnityAds.initialize(AppContext.getCurrentActivity(), initGameId, null, true);
                                } finally {
                                    PerformanceTracker.stopTracking(key);
                                }
                            } else {
                                String key = PerformanceTracker.startTracking("adapter_init", "vendor", "UNITY");
                                try {
                                    UnityAds.initialize(AppContext.getCurrentActivity(), initGameId, null);
                                } finally {
                                    PerformanceTracker.stopTracking(key);
                                }
                            }
                            // Consent is written only after Unity Ads has been asked to start.
                            setGdprConsent(AppState.getInstance().isGdprConsent());
                            // Marks only that initialize returned without throwing, not that Unity
                            // Ads has finished starting.
                            initialized = true;
                        }
                    }
                } catch (Throwable t) {
                    Logger.warn("UnityAdCommon", "init exception:  " + Log.getStackTraceString(t));
                    try {
                        CrashlyticsCore.getInstance().logException(t);
                    } catch (Throwable cealbes) {
                    }
                } finally {
                    // Posted in finally so onComplete still runs when config lookup or initialize
                    // throws.
                    if (onComplete != null) {
                        mainHandler.post(onComplete);
                    }
                }
            }
        });

    }
}
