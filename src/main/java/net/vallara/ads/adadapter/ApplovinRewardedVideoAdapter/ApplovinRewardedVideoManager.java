/*
 * Keeps one process-wide manager that drives the AppLovin incentivized interstitial API for
 * rewarded videos. Each placement name gets one AppLovinIncentivizedInterstitial, created on first
 * use and reused for later loads and shows. doInit waits for ApplovinSdkHelper and then reports
 * success or failure. loadRewardedAd reports loaded when an ad is already ready; otherwise it
 * preloads only if the availability config allows it. showRewardedAd applies the ad's mute flag
 * and relays playback, display and click events to the base manager by placement name. The release
 * hooks are empty, so cached interstitials stay in the map.
 */
package net.vallara.ads.adadapter.ApplovinRewardedVideoAdapter;

import android.app.Application;
import android.os.Handler;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;
import com.crashlytics.android.core.CrashlyticsCore;

import java.util.HashMap;
import java.util.Map;

import net.vallara.ads.adadapter.ApplovinSdkHelper;
import net.vallara.ads.base.AdAvailability;
import net.vallara.ads.base.AdErrorFactory;
import net.vallara.ads.base.AdRequest;
import net.vallara.ads.base.BaseAd;
import net.vallara.ads.base.BidAdapter;
import net.vallara.ads.base.RewardedVideoManager;
import net.vallara.ads.base.analytics.PerformanceTracker;
import net.vallara.ads.common.utils.AppContext;
import net.vallara.ads.common.utils.Logger;

public class ApplovinRewardedVideoManager extends RewardedVideoManager {
    /**
     * volatile, so the double-checked creation in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile ApplovinRewardedVideoManager instance = null;
    /**
     * Filled by getInterstitial; no method in this class removes entries.
     */
    private Map<String, AppLovinIncentivizedInterstitial> interstitials = new HashMap<String, AppLovinIncentivizedInterstitial>();

    protected ApplovinRewardedVideoManager() {

    }

    public static ApplovinRewardedVideoManager getInstance() {
        // The outer check avoids locking once the instance exists. The inner check, made under the
        // lock, stops two threads that both saw null from each building an instance.
        if (instance == null) {
            synchronized (ApplovinRewardedVideoManager.class) {
                if (instance == null) {
                    instance = new ApplovinRewardedVideoManager();
                }
            }
        }

        return instance;
    }

    private AppLovinIncentivizedInterstitial getInterstitial(String placementName) {
        AppLovinIncentivizedInterstitial interstitial = interstitials.get(placementName);
        if (interstitial == null) {
            // Created with the SDK instance for the application context, not an activity. The same
            // object then serves every later load and show for this placement name.
            interstitial = AppLovinIncentivizedInterstitial.create(placementName, AppLovinSdk.getInstance(AppContext.getContext()));
            interstitials.put(placementName, interstitial);
        }

        return interstitial;
    }

    @Override
    protected void doInit(Application application, final Handler handler, final Runnable runnable) {
        ApplovinSdkHelper.initialize(application, new Runnable() {
            @Override
            public void run() {
                // The callback does not assume success: it asks ApplovinSdkHelper again and picks
                // onInitSucceeded or onInitFailed, passing both the caller's handler and runnable.
                if (ApplovinSdkHelper.isInitialized()) {
                    ApplovinRewardedVideoManager.this.onInitSucceeded(handler, runnable);
                } else {
                    ApplovinRewardedVideoManager.this.onInitFailed(handler, runnable);
                }
            }
        }, handler);
    }

    @Override
    protected void showRewardedAd(final String placementName, RewardedVideoManager.RewardedAd rewardedAd) {
        if (getInterstitial(placementName).isAdReadyToDisplay()) {
            // The cast requires the RewardedAd passed in to be a BaseAd.
            boolean mute = ((BaseAd) rewardedAd).isMuted();

            // Muting is set in both branches so that a mute from an earlier show does not carry
            // over to the next one.
            if (mute) {
                AppLovinSdk.getInstance(AppContext.getContext()).getSettings().setMuted(true);
            } else {
                AppLovinSdk.getInstance(AppContext.getContext()).getSettings().setMuted(false);
            }

            // Shown with the application context and a null first listener; the reward is derived
            // from playback completion below instead.
            getInterstitial(placementName).show(AppContext.getContext(), null, new AppLovinAdVideoPlaybackListener() {
                @Override
                public void videoPlaybackBegan(AppLovinAd appLovinAd) {
                    Logger.verbose("AcbApplovinRewardedVideoManager", "videoPlaybackBegan");
                }

                @Override
                public void videoPlaybackEnded(AppLovinAd appLovinAd, double percentViewed, boolean fullyWatched) {
                    Logger.verbose("AcbApplovinRewardedVideoManager", "videoPlaybackEnded, " + "percent = " + percentViewed);
                    // Reward is granted only on a full view. For example, percentViewed 80 with
                    // fullyWatched false is logged but grants nothing.
                    if (fullyWatched) {
                        notifyRewarded(placementName);
                    }
                }
            }, new AppLovinAdDisplayListener() {
                @Override
                public void adDisplayed(AppLovinAd appLovinAd) {
                    Logger.verbose("AcbApplovinRewardedVideoManager", "adDisplayed");
                    notifyDisplayed(placementName);
                }

                @Override
                public void adHidden(AppLovinAd appLovinAd) {
                    Logger.verbose("AcbApplovinRewardedVideoManager", "adHidden");
                    // adHidden is the only path to notifyClosed.
                    notifyClosed(placementName);
                }
            }, new AppLovinAdClickListener() {
                @Override
                public void adClicked(AppLovinAd appLovinAd) {
                    Logger.verbose("AcbApplovinRewardedVideoManager", "adClicked");
                    notifyClicked(placementName);
                }
            });
        }
    }

    @Override
    protected void loadRewardedAd(final String placementName, RewardedVideoManager.RewardedAdapter rewardedAdapter) {
        // The cast requires an ApplovinRewardedVideoAdapter, which supplies the AdRequest for the
        // availability check.
        final AdRequest adRequest = ((ApplovinRewardedVideoAdapter) rewardedAdapter).getAdRequest();

        // An ad that is already ready is reported loaded at once, skipping the availability check,
        // onRequestStarted and tracking.
        if (getInterstitial(placementName).isAdReadyToDisplay()) {
            notifyLoaded(placementName);
        } else if (AdAvailability.isAllowed(AppContext.getContext(), adRequest.getAvailabilityConfig())) {
            // onRequestStarted is reached through a BidAdapter cast. Any Throwable, including a
            // failed cast, is logged to Crashlytics and the load continues; an error from the
            // logging itself is swallowed.
            try {
                ((BidAdapter) rewardedAdapter).onRequestStarted();
            } catch (Throwable e) {
                try {
                    CrashlyticsCore.getInstance().logException(e);
                } catch (Throwable tr) {
                    // Noop
                }
            }

            // The trace id is kept per request and ended by whichever preload callback fires.
            final String trackId = PerformanceTracker.startTracking("adapter_request_async", "vendor", "APPLOVINREWARD");

            getInterstitial(placementName).preload(new AppLovinAdLoadListener() {
                @Override
                public void adReceived(AppLovinAd appLovinAd) {
                    Logger.debug("AcbApplovinRewardedVideoManager", "AppLovin Rewarded Video Ad received");

                    // Each preload callback stops the trace before notifying, so the measured time
                    // excludes listener work.
                    PerformanceTracker.stopTracking(trackId);

                    notifyLoaded(placementName);
                }

                @Override
                public void failedToReceiveAd(int i) {
                    PerformanceTracker.stopTracking(trackId);

                    // The vendor code i is turned into text by ApplovinSdkHelper.errorMessage
                    // before the error is built.
                    notifyLoadFailed(placementName, AdErrorFactory.fromVendor("ApplovinRewardedVideo", ApplovinSdkHelper.errorMessage(i)));
                }
            });
        } else {
            // When availability is refused, the load fails with code 14 without contacting the
            // SDK.
            notifyLoadFailed(placementName, AdErrorFactory.fromCode(14));
        }
    }

    /**
     * Nothing is done per ad; the placement's interstitial stays cached in the map.
     */
    @Override
    protected void releaseAd(String placementName, RewardedVideoManager.RewardedAd rewardedAd) {

    }

    @Override
    protected void releaseAdapter(String placementName, RewardedVideoManager.RewardedAdapter rewardedAdapter) {

    }
}
