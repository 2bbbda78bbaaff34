/*
 * Requests Google Mobile Ads interstitials for the first placement id of an AdRequest and hands
 * each loaded one to an AdmobInterstitialAd. loadAd runs its checks on the calling thread, then
 * builds a new i and its request on the worker handler. The shared adListener receives the outcome
 * and stops the timing whose token loadAd stored in requestId. SDK setup and readiness are
 * delegated to AdmobAdapterHelper.
 */
package net.vallara.ads.adadapter.AdmobInterstitialAdapter;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.b_2;
import com.google.android.gms.ads.d_2;
import com.google.android.gms.ads.i;

import java.util.ArrayList;

import net.vallara.AppState;
import net.vallara.ads.adadapter.AdmobAdapterHelper;
import net.vallara.ads.base.AcbInterstitialAdapter;
import net.vallara.ads.base.AdAvailability;
import net.vallara.ads.base.AdErrorFactory;
import net.vallara.ads.base.AdRequest;
import net.vallara.ads.base.analytics.PerformanceTracker;
import net.vallara.ads.common.utils.AdError;
import net.vallara.ads.common.utils.Logger;
import net.vallara.ads.common.utils.ThreadManager;

public class AdmobInterstitialAdapter extends AcbInterstitialAdapter {
    /**
     * Holds only the object for the load in flight. loadAd replaces it on each call, and the
     * success callback nulls it after handing it over.
     */
    protected i interstitial;
    private String requestId;

    public AdmobInterstitialAdapter(Context context, AdRequest adRequest) {
        super(context, adRequest);

    }

    protected b_2 adListener = new b_2() {

        @Override
        public void a() {
            Logger.debug("AdmobInterstitialAdapter", "onAdLoaded()");
            PerformanceTracker.stopTracking(requestId);
            // The ad's constructor passes its own listener to this same i. The field is then
            // cleared so the adapter no longer holds an object the ad now uses.
            AdmobInterstitialAd admobInterstitialAd = new AdmobInterstitialAd(adRequest, interstitial);

            ArrayList resultAds = new ArrayList<>();
            resultAds.add(admobInterstitialAd);
            interstitial = null;
            onLoadSuccess(resultAds);
        }

        @Override
        public void a(int errorCode) {
            PerformanceTracker.stopTracking(requestId);
            AdError error = AdErrorFactory.fromVendor("Admob Interstitial", errorCode);
            onLoadFailure(error);
        }
    };


    public static boolean initSDK(Context context) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            Logger.debug("AdmobInterstitialAdapter", "create Ad, ADMOB, SDK_INT < GINGERBREAD, Return false!");
            return false;
        }

        if(initialized && AdmobAdapterHelper.needsGdprConsent && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return false;
        }

        return true;
    }

    public static void initializeSDK(Application application, Runnable callback) {

        AdmobAdapterHelper.initialize(application, callback, ThreadManager.getInstance().getMainHandler());

    }

    private static boolean initialized;

    @Override
    protected boolean isSdkReady() {
        return AdmobAdapterHelper.isReady();
    }

    @Override
    public void configureCache() {
        adRequest.setCachePolicy(3600, 100, 5);
    }

    @Override
    public void loadAd() {
        if (adRequest.getPlacementIds().length <= 0) {
            Logger.warn("Admob Interstitial Adapter onLoad() must have plamentId");
            onLoadFailure(AdErrorFactory.fromCode(15));
            return;
        }
        // The load is refused when the helper says consent is required and the user has not given
        // it. This failure passes the source id where the other failures pass a numeric code.
        if(AdmobAdapterHelper.needsGdprConsent && !AppState.getInstance().isGdprConsent()){
            Logger.error("AdmobInterstitialAdapter", "GDPR NOT CONSENT HUWEI User can't onLoad ");
            onLoadFailure(AdErrorFactory.withMessage(adRequest.getSourceId(),"GDPR NOT CONSENT HUWEI User can't onLoad "));
            return;
        }
        if (!AdAvailability.isAllowed(context, adRequest.getAvailabilityConfig())) {
            onLoadFailure(AdErrorFactory.fromCode(14));
            return;
        }

        // Everything from creating the i onward runs on the worker handler. Any Throwable there
        // becomes a load failure with code 9 instead of escaping the worker thread.
        ThreadManager.getInstance().getWorkerHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    interstitial = new i(context);
                    interstitial.a(adRequest.getPlacementIds()[0]);
                    interstitial.a(adListener);

                    Logger.debug("AdmobInterstitialAdapter", "onLoad(), Start Load AdmobInterstitialAd, interstitialAd = " + interstitial);

                    d_2.a_2 build = new d_2.a_2();
                    if(!TextUtils.isEmpty(adRequest.getContentUrl())) {
                        build.c(adRequest.getContentUrl());
                    }
                    Bundle extras = new Bundle();
                    // Without consent the request carries npa=1. The content rating is added
                    // unless AppState reports the literal "unknow".
                    if (!AppState.getInstance().isGdprConsent()) {
                        extras.putString("npa", "1");
                    }
                    if (!AppState.getInstance().getContentRating().equals("unknow")) {
                        extras.putString("max_ad_content_rating", AppState.getInstance().getContentRating());
                    }

                    build.a(AdMobAdapter.class, extras);
                    // This local shadows the adRequest field for the rest of the block, so later
                    // uses of adRequest mean the built d_2.
                    d_2 adRequest = build.a();

                    // Called only after the request is fully built, so an exception while building
                    // reports a failure without counting a started request. requestId is set
                    // before the load call so the listener can stop the timing.
                    onRequestStarted();
                    requestId = PerformanceTracker.startTracking("adapter_request_async", "vendor","ADMOBINTERSTITIAL");
                    interstitial.a(adRequest);

                } catch (Throwable e) {
                    onLoadFailure(AdErrorFactory.withMessage(9, "Unexpected exception " + Log.getStackTraceString(e)));
                }
            }
        });
    }
}
