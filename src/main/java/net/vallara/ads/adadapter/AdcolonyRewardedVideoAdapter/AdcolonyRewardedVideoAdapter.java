/*
 * Sets up the AdColony SDK once per process and requests a rewarded video for a placement,
 * wrapping each fill in an AdcolonyRewardAd. The static initialized and initializing flags are
 * shared by every adapter instance. initializeSDK sets initialized on the main thread after a_2.a
 * accepts the app id and zone ids read from AppConfig. isSdkReady and loadAd both read that flag,
 * so loadAd fails until setup has succeeded. setGdprConsent writes the consent string and user id
 * into the c object from a_2.b(), or into a new c when that is null, and passes it to a_2.a.
 */
package net.vallara.ads.adadapter.AdcolonyRewardedVideoAdapter;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.adcolony.sdk.c;
import com.adcolony.sdk.h;
import com.adcolony.sdk.m;
import com.crashlytics.android.core.CrashlyticsCore;

import java.util.ArrayList;
import java.util.List;

import net.vallara.AppState;
import net.vallara.ads.base.AcbInterstitialAdapter;
import net.vallara.ads.base.AdAvailability;
import net.vallara.ads.base.AdErrorFactory;
import net.vallara.ads.base.AdRequest;
import net.vallara.ads.base.analytics.PerformanceTracker;
import net.vallara.ads.base.config.AppConfig;
import net.vallara.ads.common.utils.AdError;
import net.vallara.ads.common.utils.AppContext;
import net.vallara.ads.common.utils.Logger;
import net.vallara.ads.common.utils.ThreadManager;

public class AdcolonyRewardedVideoAdapter extends AcbInterstitialAdapter {
    /**
     * Set only after a_2.a returns without throwing inside initializeSDK's main-thread task, and
     * never reset in this class.
     */
    private static boolean initialized = false;
    /**
     * True only while that task is inside the a_2.a call. The finally block clears it whether or
     * not the call throws.
     */
    private static boolean initializing = false;

    public AdcolonyRewardedVideoAdapter(Context context, AdRequest adRequest) {
        super(context, adRequest);
    }

    public static void setGdprConsent(boolean consent) {
        c appOptions = com.adcolony.sdk.a_2.b();
        if (appOptions == null) {
            appOptions = new c();
        }
        // Consent goes in as the string "1" when true and "0" when false, followed by the user id
        // from AppState.
        appOptions.a(consent ? "1" : "0").a(AppState.getInstance().getUserId());
        String initAdColonyGdprPtId = PerformanceTracker.startTracking("adapter_init_gdpr", "vendor", "ADCOLONY");
        // stopTracking sits in finally so the timing is closed even when a_2.a throws. The
        // exception itself still reaches the caller.
        try {
            com.adcolony.sdk.a_2.a(appOptions);
        } finally {
            PerformanceTracker.stopTracking(initAdColonyGdprPtId);
        }
    }

    public static boolean initSDK(Context context) {

        try {
            // Throws an Error when the AdColony SDK is not available
            com.adcolony.sdk.a_2.class.getSimpleName();
        } catch (Error e) {
            // Reporting the Error is best effort: any Throwable from Crashlytics is swallowed, so
            // initSDK still returns false.
            try {
                CrashlyticsCore.getInstance().logException(e);
            } catch (Throwable t) {
            }
            return false;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            Logger.debug("AdcolonyRewardedVideoAdapter", "create Ad, adcolony, SDK_INT < GINGERBREAD, Return false!");
            return false;
        }
        return true;
    }

    public static void initializeSDK(final Application application, final Runnable runnable) {

        // When setup is already done, the callback runs at once on the calling thread instead of
        // being posted.
        if (initialized) {
            if (runnable != null) {
                runnable.run();
            }
            return;
        }
        // When initSDK refuses, the callback is never run.
        if (!initSDK(application)) {
            return;
        }

        // Bound to the calling thread's Looper, so later callbacks are posted back to the thread
        // that called initializeSDK. Calling from a thread with no Looper throws here.
        final Handler callBackHandler = new Handler();

        if (!initialized) {

            final Runnable initTask = new Runnable() {

                @Override
                public void run() {

                    // Checked again because a task posted earlier may have finished setup by the
                    // time this one runs.
                    if (initialized) {
                        if (runnable != null) {
                            callBackHandler.post(runnable);
                        }
                    } else {
                        String appId = AppConfig.getString("", new String[]{"adAdapter", "adcolonyrewardedvideo", "appid"});
                        List<?> zoneIds = AppConfig.getList(new String[]{"adAdapter", "adcolonyrewardedvideo", "zoneids"});
                        // Setup is tried only when no attempt is running, a context exists, the
                        // app id is non-empty and at least one zone id is configured. Otherwise
                        // the else branch still posts the callback, so the caller hears back
                        // either way.
                        if (!initializing && AppContext.getContext() != null && !TextUtils.isEmpty(appId) && zoneIds != null && zoneIds.size() > 0) {

                            initializing = true;

                            String[] zoneIdsArray = new String[zoneIds.size()];
                            zoneIds.toArray(zoneIdsArray);

                            try {
                                c appOptions = new c().a(AppState.getInstance().isGdprConsent() ? "1" : "0").a(AppState.getInstance().getUserId());

                                String pId = PerformanceTracker.startTracking("adapter_init", "vendor", "ADCOLONY");
                                try {
                                    com.adcolony.sdk.a_2.a(AppContext.getContext(), appOptions, appId, zoneIdsArray);
                                } finally {
                                    PerformanceTracker.stopTracking(pId);
                                }
                                initialized = true;
                                Logger.info("AdcolonyRewardedVideoAdapter", "adcolony reward has init");
                            } catch (Exception e) {
                                try {
                                    CrashlyticsCore.getInstance().logException(e);
                                } catch (Throwable t) {
                                }
                            } finally {
                                // Runs on success and on failure, so a later initializeSDK call
                                // can retry after a failed attempt, and the callback is posted in
                                // both cases.
                                initializing = false;
                                if (runnable != null) {
                                    callBackHandler.post(runnable);
                                }
                            }

                        } else {
                            if (runnable != null) {
                                callBackHandler.post(runnable);
                            }
                        }
                    }
                }
            };
            // Posting to the main handler keeps all of initTask's flag checks and writes on one
            // thread.
            ThreadManager.getInstance().getMainHandler().post(initTask);
        }
    }

    @Override
    protected boolean isSdkReady() {
        return initialized;
    }

    @Override
    public void configureCache() {
        adRequest.setCachePolicy(1800, 180, 1);
    }

    @Override
    public void loadAd() {

        // Each check below reports through onLoadFailure and returns before onRequestStarted, so a
        // rejected load never counts as a started request.
        if (!initialized) {
            Logger.info("AdcolonyRewardedVideoAdapter", "adcolony reward has not init");
            onLoadFailure(AdErrorFactory.withMessage(0, "adcolony reward has not init"));
            return;
        }
        if (adRequest.getPlacementIds().length <= 0) {
            Logger.info("AdcolonyRewardedVideoAdapter", "adcolony reward no placement");
            onLoadFailure(AdErrorFactory.fromCode(15));
            return;
        }

        Logger.info("AdcolonyRewardedVideoAdapter", "adcolony reward on loading");

        if (!AdAvailability.isAllowed(context, adRequest.getAvailabilityConfig())) {
            onLoadFailure(AdErrorFactory.fromCode(14));
            return;
        }

        onRequestStarted();

        final String requestToken = PerformanceTracker.startTracking("adapter_request_async", "vendor", "ADCOLONYREWARD");
        // Only the first placement id is requested. The tracking token is stopped in both the fill
        // callback and the no-fill callback.
        com.adcolony.sdk.a_2.a(adRequest.getPlacementIds()[0], new h() {
            @Override
            public void a(com.adcolony.sdk.g g) {
                PerformanceTracker.stopTracking(requestToken);
                Logger.info("AdcolonyRewardedVideoAdapter", "on request filled");
                // A fill yields a list of exactly one ad, which wraps the returned g.
                List resultAds = new ArrayList<>();
                resultAds.add(new AdcolonyRewardAd(adRequest, g));
                onLoadSuccess(resultAds);
            }

            @Override
            public void a(m m) {
                super.a(m);
                PerformanceTracker.stopTracking(requestToken);
                Logger.info("AdcolonyRewardedVideoAdapter", "on request not filled");
                AdError err = AdErrorFactory.fromVendor("Adcolony RewardedVideo", "Request Not Filled");
                onLoadFailure(err);
            }
        });
    }
}
