/*
 * Shows interstitial and rewarded ads from the ad SDK and logs analytics for each attempt. Every
 * show is gated on per-entry config switches and on minimum gaps since the last interstitial and
 * the last reward, and per-login-day will-show and did-show counters are kept in shared
 * preferences. The static fields lastInterstitialTime, lastRewardTime and lastResult are shared by
 * every call. Show paths set lastResult to "no_response" before a show and to "did_show" after it,
 * a failure may overwrite it with the error message, and a report two seconds later logs whatever
 * value is current then. Instances are made by create, and loadAndShow requests an ad that is
 * either shown at once (autoShow) or kept for showLoaded until release frees it.
 */
package com.talsaria.ad;

import android.app.Activity;
import android.os.Handler;

import com.talsaria.analytics.CgLogger;
import com.talsaria.analytics.LoginTimeUtils;
import com.norsalix.game.colorfy.PixelApplication;
import com.norsalix.game.colorfy.stats.RoundStats;
import com.norsalix.game.colorfy.framework.analytics.EventLogger;
import com.norsalix.game.colorfy.framework.autopilot.AutopilotCache;
import com.norsalix.game.colorfy.framework.utils.SharedPrefsUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.vallara.ads.base.BaseInterstitialAd;
import net.vallara.ads.base.BaseRewardedVideoAd;
import net.vallara.ads.common.utils.AdError;

public class AdDisplay {

    public static long appStartTime = System.currentTimeMillis();
    /**
     * Set by loadAndShow to the wall-clock millis of each load request.
     */
    public static long lastRequestTime;
    /**
     * Outcome read by the delayed show report. It is null until the first show attempt, then
     * "no_response", "did_show", or the message of the last ad error.
     */
    private static String lastResult = null;

    /**
     * Wall-clock millis held as doubles and zero at start, so the first isFrequencyAllowed check
     * sees a gap of the whole epoch time and passes.
     */
    static double lastInterstitialTime;
    static double lastRewardTime;

    String placement;
    String placementName;
    private boolean autoShow;

    static String getResult() {
        return lastResult;
    }

    private AdDisplay(String placement, String placementName, boolean autoShow) {
        this.placement = placement;
        this.placementName = placementName;
        this.autoShow = autoShow;
    }

    /**
     * Request object for this instance's placement. It is only ever assigned, so a second
     * loadAndShow on the same instance reports false at once.
     */
    net.vallara.ads.interstitialad.a_2 interstitialAd;
    /**
     * First ad from the load callback, kept for showLoaded and freed by release.
     */
    private BaseInterstitialAd loadedAd;
    public void release() {
        if (loadedAd != null) {
            loadedAd.release();
        }
    }
    /**
     * Needs a loaded ad, a callback and an activity, otherwise it reports false (when there is a
     * callback). The day counter key includes the login-day count, so a third show on login day 5
     * stores 3 under "key_today_did_prefix_5" and logs "<placementName>_3". lastInterstitialTime
     * is stamped before the show, so isFrequencyAllowed already blocks other interstitials while
     * this one is up.
     */
    public void showLoaded(final Activity activity, final InterstitialCallback callback) {
        if (loadedAd != null && callback != null && activity != null) {
            lastInterstitialTime = System.currentTimeMillis();
            String key = "key_today_did_prefix_" + LoginTimeUtils.getLoginDayCount();
            int did = SharedPrefsUtil.getInt(key, 0) + 1;
            SharedPrefsUtil.putInt(key, did);
            Map<String, String> map = new HashMap<>();
            map.put("didShow", placementName);
            map.put("today_did", placementName + "_" + did);
            com.tormerio.app.analytics.AppAnalytics.logEvent("CGInterstitial", map);
            lastResult = "did_show";
            // The listener is attached before show so that the display, close and failure
            // callbacks reach the caller's callback.
            loadedAd.setListener(createImpressionListener(callback, loadedAd, placementName));
            loadedAd.show(activity, "");
        } else {
            if (callback != null) {
                callback.onResult(false);
            }
        }
    }

    public void loadAndShow(final Activity activity, InterstitialCallback block, int preloadCount) {
        if (block == null) {
            block = new InterstitialCallback() {
                @Override
                public void onResult(boolean success) {

                }
            };
        }
        // A disabled entry or a missing activity ends here, before any SDK request or counter
        // change.
        if (!isPlacementAllowed(placementName) || activity == null) {
            block.onResult(false);
            return;
        }
        if (interstitialAd != null) {
            block.onResult(false);
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("call", placementName);
        com.tormerio.app.analytics.AppAnalytics.logEvent("CGInterstitial", map);
        // The request is asked to preload preloadCount ads. The will-show counter below is raised
        // before the load result is known, so a failed load still counts.
        interstitialAd = net.vallara.ads.interstitialad.b.a().a(placement);
        interstitialAd.a(preloadCount);
        String key = "key_today_will_prefix_" + LoginTimeUtils.getLoginDayCount();
        int will = SharedPrefsUtil.getInt(key, 0) + 1;
        SharedPrefsUtil.putInt(key, will);
        Map<String, String> map1 = new HashMap<>();
        map1.put("willShow", placementName);
        map1.put("today_will", placementName + "_" + will);
        com.tormerio.app.analytics.AppAnalytics.logEvent("CGInterstitial", map1);
        AutopilotCache.removeGlobal("ad_fullscreen_will_show");
        // The delayed report fires two seconds from now. If the load has not yet shown an ad by
        // then, it logs "no_response".
        lastResult = "no_response";
        reportShowDelayed(placement, this.placementName);
        EventLogger.logInterstitialTime();
        lastRequestTime = System.currentTimeMillis();
        final InterstitialCallback finalBlock = block;
        interstitialAd.a(1, new net.vallara.ads.interstitialad.a_2.a_3() {
            // Set once an ad list arrives, so the error callback can tell whether anything was
            // loaded.
            boolean loaded = false;
            @Override
            public void a(net.vallara.ads.interstitialad.a_2 interstitialAd, List<BaseInterstitialAd> loadedAds) {
                // A null or empty list leaves loaded false, so a later error callback reports
                // false.
                if (loadedAds != null && loadedAds.size() > 0) {
                    loadedAd = loadedAds.get(0);
                    if (autoShow) {
                        showLoaded(activity, finalBlock);
                    }
                    loaded = true;
                }
            }

            @Override
            public void a(net.vallara.ads.interstitialad.a_2 interstitialAd, AdError adError) {
                // With autoShow, a loaded ad already reports through its impression listener, so
                // the error path notifies only when nothing was loaded. Without autoShow, the
                // error callback reports the loaded flag as is.
                if (autoShow) {
                    if (!loaded) {
                        finalBlock.onResult(loaded);
                    }
                } else {
                    finalBlock.onResult(loaded);
                }
            }
        });
    }

    /**
     * The constructor is private, so this is the only way to build an instance.
     */
    public static AdDisplay create(String placement, String placementName, boolean autoShow) {
        return new AdDisplay(placement, placementName, autoShow);
    }

    /**
     * Both outcome callbacks report to the listener and release the ad. onAdClosed also refreshes
     * lastInterstitialTime, so the interval counts from there as well.
     */
    public static BaseInterstitialAd.Listener createImpressionListener(final InterstitialCallback listener, final BaseInterstitialAd ad, final String source) {
        return new BaseInterstitialAd.Listener() {
            @Override
            public void onAdDisplayed() {
                AutopilotCache.removeGlobal("ad_fullscreen_impression");
            }

            @Override
            public void onAdClosed() {
                lastInterstitialTime = System.currentTimeMillis();
                listener.onResult(true);
                ad.release();
            }

            @Override
            public void onAdFailed(AdError adError) {
                // A null error keeps the previous lastResult, so the delayed report may still read
                // "no_response" or "did_show".
                if (adError != null) {
                    lastResult = adError.getMessage();
                }
                listener.onResult(false);
                ad.release();
            }

            @Override
            public void onAdClicked() {

            }
        };
    }

    /**
     * placement picks the SDK pool to fetch from, adPlacement is used only in the delayed report,
     * and source drives the config checks and analytics. The checks run in order: null arguments,
     * then entry switch, then frequency. A request blocked by frequency therefore still logs
     * "call" but never "willShow".
     */
    public static void showInterstitial(final Activity activity, String placement, String adPlacement, String source, InterstitialCallback listener) {
        if (listener == null) {
            listener = new InterstitialCallback() {
                @Override
                public void onResult(boolean success) {

                }
            };
        }
        if (adPlacement == null || source == null || activity == null) {
            listener.onResult(false);
            return;
        }
        if (!isPlacementAllowed(source)) {
            listener.onResult(false);
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("call", source);
        com.tormerio.app.analytics.AppAnalytics.logEvent("CGInterstitial", map);
        if (!isFrequencyAllowed(source)) {
            listener.onResult(false);
            return;
        }
        String key = "key_today_will_prefix_" + LoginTimeUtils.getLoginDayCount();
        int will = SharedPrefsUtil.getInt(key, 0) + 1;
        SharedPrefsUtil.putInt(key, will);
        Map<String, String> map1 = new HashMap<>();
        map1.put("willShow", source);
        map1.put("today_will", source + "_" + will);
        com.tormerio.app.analytics.AppAnalytics.logEvent("CGInterstitial", map1);
        lastResult = "no_response";
        reportShowDelayed(adPlacement, source);
        EventLogger.logInterstitialTime();
        AutopilotCache.removeGlobal("ad_fullscreen_will_show");
        // The fetch size is reported before the empty check, so failed fetches also show up in the
        // interval analytics.
        List<BaseInterstitialAd> interstitials = net.vallara.ads.interstitialad.b.a().a(placement, 1);
        reportFetch(interstitials == null ? 0 : interstitials.size());
        if (interstitials == null || interstitials.size() == 0) {
            // Only the source "before" logs the fetch failure.
            logBeforeShow(source);
            listener.onResult(false);
            return;
        }
        BaseInterstitialAd ad = interstitials.get(0);
        ad.setListener(createImpressionListener(listener, ad, source));
        // As in showLoaded, the time is stamped before show. The did-show counter is raised right
        // after the show call, not on a display callback.
        lastInterstitialTime = System.currentTimeMillis();
        ad.show(activity, "");
        String key1 = "key_today_did_prefix_" + LoginTimeUtils.getLoginDayCount();
        int did = SharedPrefsUtil.getInt(key1, 0) + 1;
        SharedPrefsUtil.putInt(key1, did);
        Map<String, String> map2 = new HashMap<>();
        map2.put("didShow", source);
        map2.put("today_did", source + "_" + did);
        com.tormerio.app.analytics.AppAnalytics.logEvent("CGInterstitial", map2);
        lastResult = "did_show";
    }

    /**
     * Both checks run on every call, and both must pass.
     */
    static boolean canShow(String adSource) {
        boolean placement = isPlacementAllowed(adSource);
        boolean freq = isFrequencyAllowed(adSource);
        return placement && freq;
    }

    /**
     * This only reads the config switch for entryName; it does not check whether a reward ad is
     * loaded.
     */
    public static boolean isRewardReady(String entryName) {
        return AdConfig.getInstance().isSwitchOn(entryName);
    }

    private static boolean isPlacementAllowed(String entryName) {
        return AdConfig.getInstance().isEntryEnabled(entryName);
    }

    /**
     * With the default 60 s interstitial interval and a last interstitial at time t, a check at
     * t+45 s gives 45 > 60, false, and blocks; at t+61 s it passes. The reward gap (default 3 s)
     * also applies, so an interstitial is refused within 3 s of a reward show or close. Both
     * comparisons are strict.
     */
    private static boolean isFrequencyAllowed(String entryName) {
        float interstitialInterval = AdConfig.getInstance().getInterval(entryName, AdTypes.Format.Interstitial, 60f);
        float rewardInterval = AdConfig.getInstance().getInterval(entryName, AdTypes.Format.Reward, 3f);
        return (System.currentTimeMillis() - lastInterstitialTime) / 1000 > interstitialInterval
                && (System.currentTimeMillis() - lastRewardTime) / 1000 > rewardInterval;
    }

    private static void logBeforeShow(String source) {
        if (source.equals("before")) {
            // lastInterstitialTime is truncated to long millis for the logger.
            EventLogger.logFetchFailed(PixelApplication.initCore(), (long) lastInterstitialTime);
        }
    }

    public interface InterstitialCallback {
        void onResult(boolean did);
    }

    /**
     * createRewardListener reports (true, rewarded) on close and (false, false) on failure.
     * showReward reports (false, false) when it cannot show.
     */
    public interface RewardCallback {
        void onResult(boolean will, boolean did);
    }

    /**
     * Holds the listener from the most recent createRewardListener call; each call overwrites it,
     * and closeFacebookAd reads and clears it.
     */
    private static BaseRewardedVideoAd.RewardListener activeRewardCallback = null;

    /**
     * When the given activity is the Audience Network activity, this invokes onAdClosed() on the
     * stored reward listener and drops it. Thanks to the reported flag, that does not report twice.
     */
    public static void closeFacebookAd(Activity activity) {
        if (activity.getComponentName().getClassName().equals("com.facebook.ads.AudienceNetworkActivity")) {
            if (activeRewardCallback != null) {
                activeRewardCallback.onAdClosed();
                activeRewardCallback = null;
            }
        }
    }

    /**
     * rewarded is set by onRewarded and passed as the second result flag. onAdClosed reports at
     * most once, but it schedules the reload on every call. The error path calls the listener
     * without checking reported.
     */
    public static BaseRewardedVideoAd.RewardListener createRewardListener(final RewardCallback listener, final BaseRewardedVideoAd mediaAd, final String adPlacement, final String source) {
        activeRewardCallback = new BaseRewardedVideoAd.RewardListener() {
            boolean rewarded = false;
            boolean reported = false;
            @Override
            public void onRewarded(int i) {
                rewarded = true;
                Map<String, String> map = new HashMap<>();
                map.put("reward", source);
                // Counts a finished reward ad in round stats before logging the "reward" event.
                RoundStats.incrementBombAdFinished();
                com.tormerio.app.analytics.AppAnalytics.logEvent("CGReward", map);
            }

            @Override
            public void onAdClosed() {
                if (!reported) {
                    listener.onResult(true, rewarded);
                    mediaAd.release();
                    lastRewardTime = System.currentTimeMillis();
                    reported = true;
                }
                // new Handler() binds to the calling thread's Looper, so this callback must arrive
                // on a thread that has one. The reload is requested 500 ms after every close.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        net.vallara.ads.c.a_2.a().a(1, adPlacement);
                    }
                }, 500);
            }

            @Override
            public void onAdDisplayed() {
                AutopilotCache.removeGlobal("ad_reward_impression");
            }

            @Override
            public void onAdClicked() {

            }

            @Override
            public void onAdFailed(AdError adError) {
                listener.onResult(false, false);
                mediaAd.release();
            }
        };
        return activeRewardCallback;
    }

    /**
     * A null listener becomes a no-op, unless com.tormerio.app.framework.AppContext.isDebugBuild is true, in which case it
     * throws.
     */
    public static void showReward(final Activity activity, String eventName, String adPlacement, final String source, RewardCallback listener) {
        if (listener == null) {
            listener = new RewardCallback() {
                @Override
                public void onResult(boolean will, boolean did) {

                }
            };
            if (com.tormerio.app.framework.AppContext.isDebugBuild) {
                throw new AssertionError("Reward listener can't be null");
            }
        }
        // Unlike showInterstitial, no frequency check applies here; only the reward switch below
        // gates the show.
        if (adPlacement == null || source == null || activity == null) {
            listener.onResult(false, false);
            return;
        }
        if (!isRewardReady(source)) {
            listener.onResult(false, false);
            return;
        }
        // Will-show is counted and logged before ad availability is known, so empty fetches still
        // count as will-show.
        RoundStats.incrementBombAdWillShow();
        Map<String, String> willShow = new HashMap<>();
        willShow.put("willShow", source);
        com.tormerio.app.analytics.AppAnalytics.logEvent(eventName, willShow);
        lastResult = "no_response";
        reportShowDelayed(adPlacement, source);
        List<BaseRewardedVideoAd> videos = net.vallara.ads.c.a_2.a().a(adPlacement, 1);
        // A refill of the placement is requested right after the fetch, whether or not the fetch
        // returned an ad.
        net.vallara.ads.c.a_2.a().a(1, adPlacement);
        if (videos == null || videos.size() == 0) {
            listener.onResult(false, false);
            return;
        }
        BaseRewardedVideoAd ad = videos.get(0);
        ad.setListener(createRewardListener(listener, ad, adPlacement, source));
        // lastRewardTime is stamped at show and again at close, so the interstitial gap in
        // isFrequencyAllowed counts from both.
        lastRewardTime = System.currentTimeMillis();
        net.vallara.ads.c.a_2.a().a(ad, "");
        ad.show(activity, "");
        Map<String, String> params = new HashMap<>();
        params.put("didShow", source);
        RoundStats.incrementBombAdDidShow();
        com.tormerio.app.analytics.AppAnalytics.logEvent(eventName, params);
        lastResult = "did_show";
    }

    /**
     * Returns whether the count that the reward manager gives for adPlacement is positive. It logs
     * "preparesuccess" or "preparefail" with the event name either way.
     */
    public static boolean prepareReward(String adPlacement, String event) {
        HashMap<String, String> map = new HashMap<>();
        int count = net.vallara.ads.c.a_2.a().d(adPlacement);
        if (count > 0) {
            map.put("preparesuccess", event);
            com.tormerio.app.analytics.AppAnalytics.logEvent("CGReward", map);
        } else {
            map.put("preparefail", event);
            com.tormerio.app.analytics.AppAnalytics.logEvent("CGReward", map);
        }
        return count > 0;
    }

    /**
     * After 2000 ms on the calling thread's Looper, this logs "fullscreen_ad_show". The
     * today-count is read at report time, so it includes any show started in between, and a null
     * lastResult is turned into "no_response" before it is logged.
     */
    private static void reportShowDelayed(final String adPlacement, final String source) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                String key1 = "key_today_will_prefix_" + LoginTimeUtils.getLoginDayCount();
                int will = SharedPrefsUtil.getInt(key1, 0);
                Map<String, Object> params = new HashMap<>();
                params.put("ad_placement", adPlacement);
                params.put("source", source);
                final String result = getResult();
                if (result == null) {
                    lastResult = "no_response";
                }
                params.put("result", getResult());
                params.put("ad_count_today", will);
                CgLogger.logEventMap("fullscreen_ad_show", params);
            }
        }, 2000);
    }

    /**
     * Zero means no fetch yet. The first fetch then reports the time since class load, and every
     * later fetch reports the time since the previous one.
     */
    private static double lastFetchTime = 0;
    private static double classLoadTime = System.currentTimeMillis();
    private static void reportFetch(int size) {
        Map<String, String> params = new HashMap<>();
        if (lastFetchTime != 0) {
            params.put("interval_per_fetch", formatInterval((System.currentTimeMillis() - lastFetchTime) / 1000));
        } else {
            params.put("interval_first_session_to_fetch", formatInterval((System.currentTimeMillis() - classLoadTime) / 1000));
        }
        params.put("fetch_num", "" + size);
        com.tormerio.app.analytics.AppAnalytics.logEvent("CGInterstitial", params);
        lastFetchTime = System.currentTimeMillis();
    }

    /**
     * Buckets a duration in seconds. Between 5 and 10 s it uses Math.floor and Math.ceil, which
     * return doubles, so 6.4 gives "6.0-7.0s" and exactly 7.0 gives "7.0-7.0s". Values of 1 or
     * less, including negatives, give "0-1s".
     */
    private static String formatInterval(double fetch_time) {
        if (fetch_time <= 1) {
            return "0-1s";
        }
        if (fetch_time <= 2) {
            return "1-2s";
        }
        if (fetch_time <= 2.5) {
            return "2-2.5s";
        }
        if (fetch_time <= 3) {
            return "2.5-3s";
        }
        if (fetch_time <= 3.5) {
            return "3-3.5s";
        }
        if (fetch_time <= 4) {
            return "3.5-4s";
        }
        if (fetch_time <= 4.5) {
            return "4-4.5s";
        }
        if (fetch_time <= 5) {
            return "4.5-5s";
        }
        if (fetch_time <= 10) {
            return Math.floor(fetch_time) + "-" + Math.ceil(fetch_time) + "s";
        }
        if (fetch_time <= 15) {
            return "10-15s";
        }
        if (fetch_time <= 30) {
            return "15-30s";
        }
        return "30s+";
    }

}
