/*
 * Preloads and periodically refreshes interstitial, banner (express) and reward ads for fixed
 * placement lists, and sends interstitial requests to the splash placement the SDK prices highest.
 * init must run first: it stores the refresh period, subscribes to session start and end events
 * that start and stop a repeating timer, forwards SDK analytics events to Firebase Analytics,
 * preloads and refreshes once, and sets attribution. showColdBootAd builds an autoShow AdDisplay
 * for "Splash", while showInterstitialFor and showAdForPlacement go through
 * AdDisplay.showInterstitial, sometimes after a delay. The static scheduler, refreshTask and
 * adDisplay are shared by all of these.
 */
package com.talsaria.ad;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.talsaria.ad.AdDisplay.InterstitialCallback;
import com.talsaria.util.MessageHandler;
import com.norsalix.game.colorfy.PixelApplication;
import com.norsalix.game.colorfy.activities.MainActivity;
import com.norsalix.game.colorfy.activities.SplashActivity;
import com.norsalix.game.colorfy.dialog.BaseDialog;
import com.norsalix.game.colorfy.dialog.DialogFactory;
import com.norsalix.game.colorfy.framework.analytics.EventLogger;
import com.norsalix.game.colorfy.model.PictureStats;

import net.vallara.ads.expressad.b_2;

import org.json.JSONObject;

/**
 * 不同广告类型，根据广告位支持程度来统一触发预加载和刷新
 */
public class AdLoader {

    /**
     * Holds the refresh timer and also delayed shows from showAdWithFallback.
     */
    private static MessageHandler scheduler;
    private static Runnable refreshTask;
    /**
     * Holds getPreLoadPeriodMs and is passed straight to postDelayed, which takes milliseconds.
     * Zero or less makes isSessionActive false, so session events do nothing.
     */
    private static int refreshIntervalSeconds;
    private static AdDisplay adDisplay;

    /**
     * Besides preload and refresh, these are the candidates that pickBestPlacement prices.
     */
    private static final String[] splashPlacements = {"Splash", "Enter", "homepage"};
    private static final String[] bannerPlacements = {"banner"};
    private static final String[] rewardPlacements = {"reward"};

    /**
     * 启动流程：订阅广告位，刷新中预加载具体广告
     * 运行中，定时器触发刷新广告预缓存
     */

    private static com.tormerio.commons.events.EventObserver sessionStartListener = new com.tormerio.commons.events.EventObserver() {
        @Override
        public void onReceive(String s, com.tormerio.commons.params.EventParams eventParams) {
            // The guard only checks for a positive refresh period; it does not track whether a
            // session is already running.
            if (isSessionActive()) {
                onSessionStart();
            }
        }
    };

    private static com.tormerio.commons.events.EventObserver sessionEndListener = new com.tormerio.commons.events.EventObserver() {
        @Override
        public void onReceive(String s, com.tormerio.commons.params.EventParams eventParams) {
            if (isSessionActive()) {
                onSessionEnd();
            }
        }
    };

    static void onSessionStart() {
        startRefreshTimer();
    }

    static void onSessionEnd() {
        stopRefreshTimer();
    }

    static void onRefreshTick() {
        refreshAds();
    }

    public static void init() {
        // With all ads disabled, this returns before the interval is stored and before the
        // observers are registered, so no timer ever runs.
        if (!AdConfig.getInstance().isAllAdEnabled()) return;
        refreshIntervalSeconds = AdConfig.getInstance().getPreLoadPeriodMs();
        com.tormerio.commons.events.EventManager.addObserver("hs.app.session.SESSION_START", sessionStartListener);
        com.tormerio.commons.events.EventManager.addObserver("hs.app.session.SESSION_END", sessionEndListener);
        net.vallara.a_2.a().a(new net.vallara.a_2.c() {
            @Override
            public void a(String s, Bundle bundle) {
                // Each SDK event is forwarded to Firebase Analytics under the same name and
                // bundle.
                FirebaseAnalytics.getInstance(com.tormerio.app.framework.AppContext.getContext()).logEvent(s, bundle);
            }
        });
        preloadAds();
        refreshAds();
        initAttribution();
        net.vallara.ads.c.a_2.a().a(MainActivity.class);
        net.vallara.ads.c.a_2.a().a(SplashActivity.class);
    }

    private static void initAttribution() {
        // An empty source becomes "Organic", and missing attribution JSON gives an empty channel.
        // The values are passed to the SDK only inside its init callback.
        com.tormerio.commons.a.a.a_2.a_3 adInfo = com.tormerio.commons.a.a.a_2.b(com.tormerio.app.framework.AppContext.getContext());
        String source = adInfo.e();
        if (TextUtils.isEmpty(source)) {
            source = "Organic";
        }
        JSONObject jo = adInfo.f();
        String channel = jo != null ? jo.optString("af_channel") : "";
        final String finalSource = source;
        final String finalChannel = channel;
        net.vallara.a_2.a().a(com.tormerio.app.framework.AppContext.getContext(), new net.vallara.a_2.a_3() {
            @Override
            public void a() {
                net.vallara.a_2.a().a(finalSource, finalChannel, "", "", "");
            }
        });
    }

    /**
     * The preload calls hand over placement arrays, while the refresh calls below pass 1 with a
     * single placement. Each call is gated by the format switch and by the per-placement format
     * check.
     */
    private static void preloadAds() {
        if (AdConfig.getInstance().isInterstitialAdEnabled()) {
            preloadInterstitials();
        }
        if (AdConfig.getInstance().isExpressAdEnabled()) {
            preloadBanners();
        }
        if (AdConfig.getInstance().isRewardAdEnabled()) {
            preloadRewards();
        }
    }

    private static void refreshAds() {
        if (AdConfig.getInstance().isInterstitialAdEnabled()) {
            refreshInterstitials();
        }
        if (AdConfig.getInstance().isExpressAdEnabled()) {
            refreshBanners();
        }
        if (AdConfig.getInstance().isRewardAdEnabled()) {
            refreshRewards();
        }
    }

    private static void preloadInterstitials() {
        for (String placement : splashPlacements) {
            if (AdConfig.getInstance().isFormatEnabled(placement, AdTypes.Format.Interstitial)) {
                net.vallara.ads.interstitialad.b.a().a(new String[]{placement});
            }
        }
    }

    private static void preloadBanners() {
        for (String placement : bannerPlacements) {
            if (AdConfig.getInstance().isFormatEnabled(placement, AdTypes.Format.Express)) {
                b_2.b().a(new String[]{placement});
            }
        }
    }

    private static void preloadRewards() {
        for (String placement : rewardPlacements) {
            if (AdConfig.getInstance().isFormatEnabled(placement, AdTypes.Format.Reward)) {
                net.vallara.ads.c.a_2.a().a(new String[]{placement});
            }
        }
    }

    private static void refreshInterstitials() {
        for (String placement : splashPlacements) {
            if (AdConfig.getInstance().isFormatEnabled(placement, AdTypes.Format.Interstitial)) {
                net.vallara.ads.interstitialad.b.a().a(1, placement);
            }
        }
    }

    private static void refreshBanners() {
        for (String placement : bannerPlacements) {
            if (AdConfig.getInstance().isFormatEnabled(placement, AdTypes.Format.Express)) {
                b_2.b().a(1, placement);
            }
        }
    }

    private static void refreshRewards() {
        for (String placement : rewardPlacements) {
            if (AdConfig.getInstance().isFormatEnabled(placement, AdTypes.Format.Reward)) {
                net.vallara.ads.c.a_2.a().a(1, placement);
            }
        }
    }


    private static boolean isSessionActive() {
        return refreshIntervalSeconds > 0;
    }

    /**
     * Clearing the old scheduler keeps repeated session starts from stacking timers. It also drops
     * any delayed show queued by showAdWithFallback. The task reposts itself after each tick, so
     * it repeats until stopRefreshTimer clears it.
     */
    private static void startRefreshTimer() {
        if (scheduler != null) {
            scheduler.removeCallbacksAndMessages(null);
        }
        scheduler = new MessageHandler();
        refreshTask = new Runnable() {
            @Override
            public void run() {
                onRefreshTick();
                scheduler.postDelayed(refreshTask, refreshIntervalSeconds);
            }
        };
        scheduler.postDelayed(refreshTask, refreshIntervalSeconds);
    }

    /**
     * The scheduler object is kept; the next startRefreshTimer replaces it.
     */
    private static void stopRefreshTimer() {
        if (scheduler != null) {
            scheduler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * 全局直接控制是否要显示冷启动
     * 若用户未升级等则不显示
     */
    public static void showColdBootAd(Activity activity, InterstitialCallback listener, int preloadCount) {
        if (shouldShowColdBoot()) {
            // Any previous cold-boot ad is released before a new one is built. autoShow makes the
            // ad appear as soon as it loads.
            if (adDisplay != null) {
                adDisplay.release();
                adDisplay = null;
            }
            adDisplay = (AdDisplay.create("Splash", "ad_cold_boot", true));
            adDisplay.loadAndShow(activity, listener, preloadCount);
        } else {
            listener.onResult(false);
        }
    }

    /**
     * If no splash placement has a price above zero, source itself is used as the SDK placement.
     * source is also the report placement, and entryName is what the config checks use.
     */
    public static void showInterstitialFor(Activity activity, String source, String entryName, InterstitialCallback listener) {
        String placement = pickBestPlacement(source);
        AdDisplay.showInterstitial(activity, placement, source, entryName, listener);
        EventLogger.logPlacementMatch(source, placement);
    }

    public static void showAdForPlacement(final Activity activity, FragmentManager manager, String adPlacement, String entryName, InterstitialCallback listener) {
        // The fallback is "", so when no placement is priced above zero, isPlacementReady fails
        // and the request goes to showInterstitialFor instead.
        String placement = pickBestPlacement("");
        if (isPlacementReady(placement, entryName)) {
            showAdWithFallback(activity, manager, adPlacement, placement, entryName, listener);
        } else {
            showInterstitialFor(activity, adPlacement, entryName, listener);
        }
    }

    private static void showAdWithFallback(final Activity activity, FragmentManager manager, final String adPlacement, final String placement, final String entryName, final InterstitialCallback listener) {
        // getLimit is used both as the dialog's limit and, when there is no dialog, as the show
        // delay in milliseconds.
        final int waiting = AdConfig.getInstance().getLimit(entryName);
        final BaseDialog dialog = DialogFactory.create(AdConfig.getInstance().getCount(entryName), waiting);
        if (dialog == null) {
            // scheduler is normally created by startRefreshTimer. It is created here when the
            // session timer has not started, and kept in the field because MessageHandler keeps a
            // posted runnable only while the handler itself is reachable. The show is delayed by
            // getLimit milliseconds.
            if (scheduler == null) {
                scheduler = new MessageHandler();
            }
            scheduler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    AdDisplay.showInterstitial(activity, placement, adPlacement, entryName, listener);
                    EventLogger.logPlacementMatch(adPlacement, placement);
                }
            }, waiting);
        } else {
            final InterstitialCallback finalListener = new InterstitialCallback() {
                @Override
                public void onResult(boolean did) {
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onResult(did);
                    }
                }
            };
            dialog.setListener(new BaseDialog.Listener() {
            });
            dialog.show(manager, "");
        }
    }

    private static boolean isPlacementReady(String placement, String entryName) {
        boolean canShow = AdDisplay.canShow(entryName);
        // canShow is evaluated even when the placement is empty.
        return !TextUtils.isEmpty(placement) && canShow;
    }

    /**
     * Keeps the first placement whose price is strictly highest and above zero. For prices 0.5,
     * 1.2 and 1.2 it returns "Enter". A placement that throws is skipped.
     */
    private static String pickBestPlacement(String source) {
        String result = source;
        float bestPrice = 0;
        for (String placement : splashPlacements) {
            try {
                float price = net.vallara.ads.interstitialad.b.a().c(placement);
                if (price > bestPrice) {
                    bestPrice = price;
                    result = placement;
                }
            } catch (Exception e) {
            }
        }
        return result;
    }

    public static boolean shouldShowColdBoot() {
        // True only with exactly one live activity and at least one picture shown.
        return PixelApplication.getAliveActivityCount() == 1 && hasPlayedLevel();
    }

    public static boolean hasPlayedLevel() {
        return PictureStats.getInstance().getShowTotal() >= 1;
    }

    public static void releaseAd() {
        // The reference is kept; showColdBootAd releases it again before replacing it.
        if (adDisplay != null) {
            adDisplay.release();
        }
    }
}
