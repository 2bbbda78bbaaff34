/*
 * Loads Tapjoy rewarded-video content for the first placement ID in the request and returns it as
 * a TapjoyRewardedVideoAd, using the same load flow and base class as the interstitial adapter.
 * initSDK checks that the Tapjoy class loads and the OS level, and initializeSDK then hands
 * initialization to TapjoySdkManager, which isSdkReady queries. loadAd builds the placement with
 * placementListener, starts a timer tagged for rewarded video, and calls requestContent; the
 * listener's callbacks then end the load and forward later show, dismiss and click events to the
 * ad. The ad, placement and requestId fields are shared between loadAd and those callbacks.
 */
package net.vallara.ads.adadapter.TapjoyRewardedVideoAdapter;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.crashlytics.android.core.CrashlyticsCore;
import com.tapjoy.TJActionRequest;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.Tapjoy;

import java.util.ArrayList;
import java.util.List;

import net.vallara.ads.adadapter.TapjoySdkManager;
import net.vallara.ads.base.AcbInterstitialAdapter;
import net.vallara.ads.base.AdAvailability;
import net.vallara.ads.base.AdErrorFactory;
import net.vallara.ads.base.AdRequest;
import net.vallara.ads.base.analytics.PerformanceTracker;
import net.vallara.ads.common.utils.AppContext;
import net.vallara.ads.common.utils.Logger;
import net.vallara.ads.common.utils.ThreadManager;

public class TapjoyRewardedVideoAdapter extends AcbInterstitialAdapter {

    /**
     * Null until onContentReady succeeds; the event callbacks skip forwarding until then.
     */
    private TapjoyRewardedVideoAd ad;
    private TJPlacement placement;
    /**
     * Returned by startTracking in loadAd and passed to stopTracking in the failure and ready
     * callbacks.
     */
    private String requestId;

    public static void setDebugMode(boolean isDebug) {
        Tapjoy.setDebugEnabled(isDebug);
    }


    public static boolean initSDK(Context context) {
        // Touching the Tapjoy class throws an Error when the SDK is not bundled.
        try {
            Tapjoy.class.getSimpleName();
        } catch (Error e) {
            // The Crashlytics report has its own catch so a missing Crashlytics library cannot
            // make the check throw; the method still returns false.
            try {
                CrashlyticsCore.getInstance().logException(e);
            } catch (Throwable e1) {

            }
            return false;
        }
        // Devices below API level 14 are refused with a logged warning.
        if (Build.VERSION.SDK_INT < 14) {
            Logger.warn("TapjoyRewardedVideoAdapter", "Failed to init Tapjoy RewardedVideo SDK, Android must be GINGERBREAD or later.");
            return false;
        }
        return true;
    }

    public static void initializeSDK(Application application, Runnable callback) {
        // If initSDK returns false the callback is never invoked.
        if (!initSDK(application)) return;

        TapjoySdkManager.initialize(application, callback, ThreadManager.getInstance().getHandler());
    }

    @Override
    protected boolean isSdkReady() {
        return TapjoySdkManager.isInitialized();
    }

    public TapjoyRewardedVideoAdapter(Context context, AdRequest request) {
        super(context, request);
    }

    @Override
    public void configureCache() {
        adRequest.setCachePolicy(86400, 0, 5, 0);
    }

    @Override
    public void release() {
        super.release();

    }


    @Override
    public void loadAd() {
        Context appContext = AppContext.getContext();
        // Checked outside the try block, so a denied request fails with code 14 before Tapjoy is
        // touched.
        if (!AdAvailability.isAllowed(appContext, adRequest.getAvailabilityConfig())) {
            onLoadFailure(AdErrorFactory.fromCode(14));
            return;
        }

        try {

            // An empty placement ID array fails with code 15; otherwise only index 0 is used.
            if (adRequest.getPlacementIds().length <= 0) {
                Logger.error("Tapjoy RewardedVideo Adapter onLoad() must have plamentId");
                onLoadFailure(AdErrorFactory.fromCode(15));
                return;
            }
            Logger.debug("TapjoyRewardedVideoAdapter", "Tapjoy RewardedVideo Adapter onLoad() plamentId ："+ adRequest.getPlacementIds()[0]);
            placement = Tapjoy.getPlacement(adRequest.getPlacementIds()[0], placementListener);
            onRequestStarted();
            // requestId must be set before requestContent, because the listener's stopTracking
            // calls read it.
            requestId = PerformanceTracker.startTracking("adapter_request_async", "vendor", "TAPJOYREWARD");
            placement.requestContent();

        } catch (Throwable e) {
            // Errors as well as exceptions from the SDK calls become a code 9 load failure that
            // includes the stack trace.
            onLoadFailure(AdErrorFactory.withMessage(9, "Unexpected exception " + Log.getStackTraceString(e)));
        }
    }

    /**
     * Created when the adapter is constructed and reused for each placement that loadAd requests.
     */
    private TJPlacementListener placementListener = new TJPlacementListener() {
        @Override
        public void onRequestSuccess(TJPlacement tjPlacement) {
            Logger.debug("TapjoyRewardedVideoAdapter", "Tapjoy Request Success，tjPlacement ："+ tjPlacement.getName());
           Logger.debug("TapjoyRewardedVideoAdapter", "Tapjoy Request Success，contentAvailable ："+ tjPlacement.isContentAvailable());
            // A request that succeeds but has no content fails here without stopping the timer;
            // with content, loading finishes in onContentReady.
            if (!tjPlacement.isContentAvailable())
            {
                onLoadFailure(AdErrorFactory.fromVendor("Tapjoy RewardedVideo", "Tapjoy placement isContentAvailable : " + tjPlacement.isContentAvailable()));
            }
        }

        @Override
        public void onRequestFailure(TJPlacement tjPlacement, TJError tjError) {
            // Stops the timer before failing the load with Tapjoy's error message.
            PerformanceTracker.stopTracking(requestId);
            onLoadFailure(AdErrorFactory.fromVendor("Tapjoy RewardedVideo", tjError.message));
        }

        @Override
        public void onContentReady(TJPlacement tjPlacement) {
            PerformanceTracker.stopTracking(requestId);
            Logger.debug("TapjoyRewardedVideoAdapter", "Tapjoy Request Ready，tjPlacement ："+ placement.getName());
            if (placement != null && tjPlacement.isContentAvailable()) {
                Logger.debug("TapjoyRewardedVideoAdapter", "Tapjoy Request，tjPlacement ："+ placement.getName());
                // The ad is built from the callback's tjPlacement, and the placement field is left
                // set after success.
                ad = new TapjoyRewardedVideoAd(adRequest, tjPlacement);
                List ads = new ArrayList<>();
                ads.add(ad);
                onLoadSuccess(ads);
            } else {
                Logger.debug("TapjoyRewardedVideoAdapter", "Tapjoy Request Ready，，tjPlacement fail:"+ placement.getName());
                onLoadFailure(AdErrorFactory.fromVendor("Tapjoy RewardedVideo", "Tapjoy placement failed!"));
            }
        }

        @Override
        public void onContentShow(TJPlacement tjPlacement) {
            if (ad != null){
                ad.onAdDisplayed();
            }
        }

        @Override
        public void onContentDismiss(TJPlacement tjPlacement) {
            if (ad != null){
                ad.onAdClosed();
            }
        }

        @Override
        public void onPurchaseRequest(TJPlacement tjPlacement, TJActionRequest tjActionRequest, String productId) {

        }

        // Reward requests are not handled, so no reward is reported from here.
        @Override
        public void onRewardRequest(TJPlacement tjPlacement, TJActionRequest tjActionRequest, String itemId, int quantity) {

        }

        @Override
        public void onClick(TJPlacement tjPlacement) {
            // Forwarded only once the ad exists, since clicks before onContentReady have no ad to
            // notify.
            if (ad != null){
                ad.onAdClicked();
            }
        }
    };

}
