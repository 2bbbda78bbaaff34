/*
 * Starts the MoPub SDK once per process with an app id taken from config, pushes the app's GDPR
 * consent into MoPub once startup finishes, and connects bid adapters to a banner or interstitial
 * adapter. initialize runs on the caller's thread, then posts the SDK call to the given worker
 * handler, and finally posts onComplete back to the caller's thread. The static flags initializing
 * and initialized are shared by initialize, its SDK listener and isInitialized. Completion is
 * announced by a local broadcast sent from the listener, which can arrive after onComplete has
 * run.
 */
package net.vallara.ads.adadapter;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.crashlytics.android.core.CrashlyticsCore;
import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.common.privacy.ConsentData;
import com.mopub.common.privacy.PersonalInfoManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.vallara.AppState;
import net.vallara.ads.adadapter.MopubBannerAdapter.MopubBannerAdapter;
import net.vallara.ads.adadapter.MopubInterstitialAdapter.MopubInterstitialAdapter;
import net.vallara.ads.base.AdRequest;
import net.vallara.ads.base.BaseAd;
import net.vallara.ads.base.BidAdapter;
import net.vallara.ads.base.config.AppConfig;
import net.vallara.ads.base.analytics.PerformanceTracker;
import net.vallara.ads.common.notification.LocalBroadcaster;
import net.vallara.ads.common.utils.AdError;
import net.vallara.ads.common.utils.ConfigParser;
import net.vallara.ads.common.utils.Logger;
import net.vallara.ads.common.utils.ThreadManager;

public class MopubSdkManager {
    /**
     * Set true only after MoPub.initializeSdk returns, and cleared by the listener; it stops a
     * second queued worker run from calling initializeSdk while the first is still pending.
     */
    private static boolean initializing = false;
    /**
     * Becomes true only in MoPub's finish callback; once true, initialize runs onComplete at once
     * on the calling thread.
     */
    private static boolean initialized = false;

    /**
     * onComplete runs synchronously when already initialized or when no app id is configured;
     * otherwise it is posted to the calling thread after the worker attempt, whether that attempt
     * succeeds or throws.
     */
    public synchronized static void initialize(final Application application, final Runnable onComplete, Handler workerHandler) {
        if (initialized) {
            if (onComplete != null) {
                onComplete.run();
            }
            return;
        }

        // Falls back from native to banner to interstitial app id
        String initAppId = AppConfig.getString("", "adAdapter", "mopubnative", "appid");

        // The banner id is read only when the native id is empty; for example, native "" and
        // banner "x" gives "x", and the interstitial key is never read.
        if (TextUtils.isEmpty(initAppId)) {
            initAppId = AppConfig.getString("", "adAdapter", "mopubbanner", "appid");
        }

        if (TextUtils.isEmpty(initAppId)) {
            initAppId = AppConfig.getString("", "adAdapter", "mopubinterstitial", "appid");
        }

        // With no id anywhere, the SDK is not touched and both flags stay false, so a later call
        // looks up the config again.
        if (TextUtils.isEmpty(initAppId)) {
            if (onComplete != null) {
                onComplete.run();
            }
            return;
        }

        final String finalInitId = initAppId;

        final SdkInitializationListener sdkInitializationListener;
        sdkInitializationListener = new SdkInitializationListener() {
            @Override
            public void onInitializationFinished() {
                // Consent is applied here because setGdprConsent only acts once
                // MoPub.isSdkInitialized() is true.
                setGdprConsent(AppState.getInstance().isGdprConsent());
                initialized = true;
                initializing = false;
                // onComplete is posted as soon as initializeSdk returns, which need not come after
                // this callback; code that needs a finished SDK should wait for this broadcast or
                // check isInitialized.
                LocalBroadcaster.send("net.vallara.ads.adadapter.MOPUB_INITIALIZESDK_FINISH");
            }
        };

        // The no-argument Handler binds to the calling thread's Looper, so this method must be
        // called from a thread that has one, and onComplete is delivered on that thread.
        final Handler mainHandler = new Handler();

        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Re-checked on the worker because several calls can queue runs here before
                    // the first one starts the SDK.
                    if (!initialized && !initializing) {
                        Logger.debug("MopubAdCommon", "initialize");

                        String key = PerformanceTracker.startTracking("adapter_init", "vendor", "MOPUB");
                        try {
                            // The finally block stops the timer even when building the config or
                            // starting the SDK throws.
                            SdkConfiguration sdkConfiguration = new SdkConfiguration.Builder(finalInitId).build();
                            MoPub.initializeSdk(application.getApplicationContext(), sdkConfiguration, sdkInitializationListener);
                        } finally {
                            PerformanceTracker.stopTracking(key);
                        }

                        // If initializeSdk throws, this line is skipped, so initializing stays
                        // false and a later call can try again.
                        initializing = true;
                    }
                } catch (Throwable t) {
                    // Any throwable is logged and reported; the inner empty catch keeps a
                    // reporting failure from skipping the finally block.
                    Logger.warn("MopubAdCommon", "init exception:  " + Log.getStackTraceString(t));
                    try {
                        CrashlyticsCore.getInstance().logException(t);
                    } catch (Throwable cealbes) {
                    }
                } finally {
                    if (onComplete != null) {
                        mainHandler.post(onComplete);
                    }
                }
            }
        });
    }

    /**
     * For each map in the request's "biddingIds" list, the map itself is edited (its "biddingIds"
     * is set to "MOPUB" and the request's first placement id is added to its "ids" list), then
     * turned into an AdRequest and a BidAdapter whose results go to adapter. adapter must be a
     * MopubInterstitialAdapter or a MopubBannerAdapter; any other type fails at the banner cast.
     */
    public static void bindBidding(Context context, AdRequest adRequest, final BidAdapter adapter) {
        List<BidAdapter> bidAdapters = new ArrayList<BidAdapter>();
        List biddingConfig = ConfigParser.parseList(adRequest.getConfigMap(), "biddingIds");
        if (biddingConfig != null && biddingConfig.size() > 0) {
            for (int i = 0; i < biddingConfig.size(); i++) {
                Map config = (Map) biddingConfig.get(i);
                config.put("biddingIds", "MOPUB");
                // Each map must hold an "ids" list, or the contains call below throws.
                List tmpIdList = (List) config.get("ids");
                // For example, ids ["a"] with placement "b" becomes ["a","b"]; if "b" is already
                // present, the list is left as is.
                if (!tmpIdList.contains(adRequest.getPlacementIds()[0])) {
                    tmpIdList.add(adRequest.getPlacementIds()[0]);
                }
                AdRequest mopubAdRequest = AdRequest.create(config, adRequest.getSource(), adRequest.getTimeout());
                mopubAdRequest.setExtras(adRequest.getExtras());
                BidAdapter bidAdapter = BidAdapter.create(context, mopubAdRequest);
                if (bidAdapter != null) {
                    bidAdapter.setBidListener(new BidAdapter.BidListener() {
                        @Override
                        public void onBidResult(BidAdapter bidAdapter, List<BaseAd> ads, AdError error) {
                            // A bid counts as a success only with a non-null list and no error; a
                            // null list with a null error is reported as a failure with a null
                            // error.
                            if (ads != null && error == null) {
                                if (adapter instanceof MopubInterstitialAdapter) {
                                    ((MopubInterstitialAdapter) adapter).onBidSuccess(ads);
                                } else {
                                    ((MopubBannerAdapter) adapter).onBidSuccess(ads);
                                }
                            } else {
                                if (adapter instanceof MopubInterstitialAdapter) {
                                    ((MopubInterstitialAdapter) adapter).onBidFailure(error);
                                } else {
                                    ((MopubBannerAdapter) adapter).onBidFailure(error);
                                }
                            }
                        }
                    });
                    bidAdapters.add(bidAdapter);
                } else {
                    // Adapters that fail to be created are only logged and left out of the list.
                    Logger.error("MopubAdCommon", mopubAdRequest.getDescription() + " create failed!");
                }
            }
        }

        // The list is handed over even when empty, which happens with no bidding config or when
        // every creation failed.
        if (adapter instanceof MopubInterstitialAdapter) {
            ((MopubInterstitialAdapter) adapter).setBidAdapters(bidAdapters);
            Logger.error("MopubAdCommon", "hasBidVendorAdapter: " + ((MopubInterstitialAdapter) adapter).hasBidVendorAdapter());
        } else {
            ((MopubBannerAdapter) adapter).setBidAdapters(bidAdapters);
            Logger.error("MopubAdCommon", "hasBidVendorAdapter: " + ((MopubBannerAdapter) adapter).hasBidVendorAdapter());
        }
    }

    /**
     * Work is posted to the main thread; grant or revoke is chosen from
     * AppState.getGdprConsentStatus(), where 1 grants and any other value revokes.
     */
    public synchronized static void setGdprConsent(boolean consent) {
        ThreadManager.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (MoPub.isSdkInitialized()) {

                    PersonalInfoManager manager = MoPub.getPersonalInformationManager();

                    if (manager != null) {
                        // gdprApplies() returns a Boolean that can be null, so it is checked
                        // before unboxing; consent is changed only when GDPR applies.
                        if (manager.gdprApplies() != null && manager.gdprApplies()) {
                            String key = PerformanceTracker.startTracking("adapter_init_gdpr", "vendor", "MOPUB");
                            try {
                                if (AppState.getInstance().getGdprConsentStatus() == 1) {
                                    manager.grantConsent();
                                } else {
                                    manager.revokeConsent();
                                }
                            } finally {
                                PerformanceTracker.stopTracking(key);
                            }

                            if (AppState.getInstance().getGdprConsentStatus() == 1) {
                                manager.grantConsent();
                            } else {
                                manager.revokeConsent();
                            }
                        }

                        // Consent data is logged whether or not GDPR applies.
                        ConsentData data = manager.getConsentData();
                        Logger.debug("MopubAdCommon", "Mopub is collect " + MoPub.canCollectPersonalInformation());
                        Logger.debug("MopubAdCommon", data.getCurrentPrivacyPolicyLink());
                        Logger.debug("MopubAdCommon", data.getCurrentVendorListLink());
                    } else {
                        Logger.debug("MopubAdCommon", "PersonalInfoManager is empty");
                    }

                } else {
                    Logger.debug("MopubAdCommon", "Mopub is not initialized!!!");
                }
            }
        });
    }

    /**
     * Shares the class lock with initialize, so it never reads the flag while initialize's
     * synchronous part is running.
     */
    public synchronized static boolean isInitialized() {
        return initialized;
    }
}
