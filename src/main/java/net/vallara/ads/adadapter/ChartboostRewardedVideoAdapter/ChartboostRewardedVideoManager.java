/*
 * Keeps one process-wide manager that connects the Chartboost SDK to the base rewarded video flow.
 * Its constructor registers application-wide activity lifecycle callbacks. For activities that
 * AdActivityFilter allows, each event is forwarded to an a_2 call once the manager is initialized;
 * before that, the event is queued and replayed in arrival order by flushPendingEvents during
 * doInit. doInit reads the app id and signature from AppConfig, needs a current activity, passes
 * them to a_2, flushes the queue and installs the listener. That listener forwards rewards, load
 * results, closes, clicks and displays to the base manager by location name. Loads require GDPR
 * consent and an allowed availability config.
 */
package net.vallara.ads.adadapter.ChartboostRewardedVideoAdapter;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.util.Pair;
import android.text.TextUtils;

import com.chartboost.sdk.a_2;
import com.chartboost.sdk.b_2;
import com.crashlytics.android.core.CrashlyticsCore;

import java.util.ArrayList;
import java.util.List;

import net.vallara.AppState;
import net.vallara.ads.activity.AdActivityFilter;
import net.vallara.ads.base.AdAvailability;
import net.vallara.ads.base.AdErrorFactory;
import net.vallara.ads.base.AdRequest;
import net.vallara.ads.base.BidAdapter;
import net.vallara.ads.base.RewardedVideoManager;
import net.vallara.ads.base.analytics.PerformanceTracker;
import net.vallara.ads.base.config.AppConfig;
import net.vallara.ads.common.utils.AdError;
import net.vallara.ads.common.utils.AppContext;
import net.vallara.ads.common.utils.Logger;
import net.vallara.ads.common.utils.ThreadManager;

public class ChartboostRewardedVideoManager extends RewardedVideoManager {
    /**
     * volatile, so the double-checked creation in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile ChartboostRewardedVideoManager instance = null;
    /**
     * Each callback gets a location string, which is passed on unchanged as the placement name to
     * the base manager's notify methods. The listener is installed in doInit after pending events
     * are flushed.
     */
    private b_2 listener = new b_2() {
        @Override
        public void a(String s, int i) {
            // The int argument is only logged; the reward notification carries the location alone.
            ChartboostRewardedVideoManager.this.notifyRewarded(s);
            Logger.debug("AcbChartboostRewardedVideoManager", "didCompleteRewardedVideo, location = " + s + ", reward = " + i);
        }

        @Override
        public void c(String s, com.chartboost.sdk.b.a_2.b error) {
            // The error's name() becomes the vendor error message.
            ChartboostRewardedVideoManager.this.notifyLoadFailed(s, AdErrorFactory.fromVendor("ChartboostRewardedVideo", error.name()));
            Logger.debug("AcbChartboostRewardedVideoManager", "didFailToLoadRewardedVideo, error = " + error.name());
        }

        @Override
        public boolean i(String s) {
            // Returns true for every location without inspecting it.
            return true;
        }

        @Override
        public void j(String s) {
            // j re-checks a_2.a(s) before reporting. True reports loaded; false reports a load
            // failure with code 0 and a fixed message, so either way a notification is sent.
            if (a_2.a(s)) {
                ChartboostRewardedVideoManager.this.notifyLoaded(s);
            } else {
                ChartboostRewardedVideoManager.this.notifyLoadFailed(s, AdErrorFactory.withMessage(0, "Chartboost.hasRewardedVideo return false"));
            }

            Logger.debug("AcbChartboostRewardedVideoManager", "didCacheRewardedVideo, location = " + s);
        }

        @Override
        public void k(String s) {
            ChartboostRewardedVideoManager.this.notifyClosed(s);
            Logger.debug("AcbChartboostRewardedVideoManager", "didDismissRewardedVideo, location = " + s);
        }

        @Override
        public void l(String s) {
            // l only logs; the close notification comes from k.
            Logger.debug("AcbChartboostRewardedVideoManager", "didCloseRewardedVideo, location = " + s);
        }

        @Override
        public void m(String s) {
            ChartboostRewardedVideoManager.this.notifyClicked(s);
            Logger.debug("AcbChartboostRewardedVideoManager", "didClickRewardedVideo, location = " + s);
        }

        @Override
        public void n(String s) {
            ChartboostRewardedVideoManager.this.notifyDisplayed(s);
            Logger.debug("AcbChartboostRewardedVideoManager", "didDisplayRewardedVideo, location = " + s);
        }
    };

    // Lifecycle events seen before the SDK was initialized, replayed after init
    private static List<Pair<String, Activity>> pendingActivities = new ArrayList<Pair<String, Activity>>();

    private ChartboostRewardedVideoManager() {
        // Lifecycle events are observed only from the first getInstance call onward, because the
        // callbacks are registered here.
        AppContext.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
                onActivityEvent(activity, "onCreate");
            }

            @Override
            public void onActivityStarted(Activity activity) {
                onActivityEvent(activity, "onStarted");
            }

            @Override
            public void onActivityStopped(Activity activity) {
                onActivityEvent(activity, "onStopped");
            }

            @Override
            public void onActivityPaused(Activity activity) {
                onActivityEvent(activity, "onPaused");
            }

            @Override
            public void onActivityResumed(Activity activity) {
                onActivityEvent(activity, "onResumed");
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                onActivityEvent(activity, "onDestroy");
            }

            // Saved-state events are ignored, so they are neither forwarded nor queued.
            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

            }
        });
    }

    public static ChartboostRewardedVideoManager getInstance() {
        if (instance == null) {
            synchronized (ChartboostRewardedVideoManager.class) {
                if (instance == null) {
                    instance = new ChartboostRewardedVideoManager();
                }
            }
        }
        return instance;
    }

    private void onActivityEvent(Activity activity, String event) {
        // Activities rejected by AdActivityFilter are dropped entirely, including before init, so
        // they are never queued.
        if (AdActivityFilter.getInstance().isAllowed(activity.getComponentName().getClassName())) {
            if (isInitialized()) {
                // Each of the six event strings maps to one a_2 call. A string outside these
                // matches no branch and is ignored.
                if (event.equals("onCreate")) {
                    a_2.a(activity);
                } else if (event.equals("onStarted")) {
                    a_2.b(activity);
                } else if (event.equals("onResumed")) {
                    a_2.c(activity);
                } else if (event.equals("onPaused")) {
                    a_2.d(activity);
                } else if (event.equals("onStopped")) {
                    a_2.e(activity);
                } else if (event.equals("onDestroy")) {
                    a_2.f(activity);
                }
            } else {
                // Before init, the event name and activity are appended, keeping arrival order for
                // the replay.
                Pair<String, Activity> pair = new Pair<String, Activity>(event, activity);
                pendingActivities.add(pair);
            }
        }
    }

    private void flushPendingEvents() {
        // The branch order differs from onActivityEvent, but each string matches exactly one
        // branch, so every event maps to the same call. For example, a queued onCreate, onStarted,
        // onResumed sequence replays as a, b, c.
        for (Pair<String, Activity> activityPair : pendingActivities) {
            if (activityPair.first.equals("onCreate")) {
                a_2.a(activityPair.second);
            } else if (activityPair.first.equals("onResumed")) {
                a_2.c(activityPair.second);
            } else if (activityPair.first.equals("onStarted")) {
                a_2.b(activityPair.second);
            } else if (activityPair.first.equals("onPaused")) {
                a_2.d(activityPair.second);
            } else if (activityPair.first.equals("onStopped")) {
                a_2.e(activityPair.second);
            } else if (activityPair.first.equals("onDestroy")) {
                a_2.f(activityPair.second);
            }
        }
        // Cleared after the replay, so a later flush does not send the same events twice.
        pendingActivities.clear();
    }

    @Override
    protected void doInit(Application application, Handler handler, Runnable runnable) {
        String appid = AppConfig.getString("", new String[]{"adAdapter", "chartboostrewardedvideo", "appid"});
        String appsignature = AppConfig.getString("", new String[]{"adAdapter", "chartboostrewardedvideo", "appsignature"});

        Activity acbMainActivity = AppContext.getCurrentActivity();

        // Sent before the checks below, so it is queued even when init then fails. setGdprConsent
        // only posts the work, so the SDK call happens later on the main handler.
        setGdprConsent(AppState.getInstance().isGdprConsent());

        // A missing app id or signature, or no current activity, ends init with onInitFailed
        // before any a_2 call.
        if (TextUtils.isEmpty(appid) || TextUtils.isEmpty(appsignature) || acbMainActivity == null) {
            onInitFailed(handler, runnable);
            return;
        }

        // Tracking stops in the finally block, so the trace is closed even if the call throws and
        // the exception propagates.
        String chartboostinitTrackId = PerformanceTracker.startTracking("adapter_init", "vendor", "CHARTBOOST");
        try {
            a_2.a(acbMainActivity, appid, appsignature);
        } finally {
            PerformanceTracker.stopTracking(chartboostinitTrackId);
        }

        a_2.a(com.chartboost.sdk.a.a_2.a_3.ALL);

        // Replayed after the a_2 call with the app id and signature, and before the listener is
        // installed.
        flushPendingEvents();

        a_2.a(listener);

        a_2.a(false);

        // Success is reported only after every setup call above has returned without throwing.
        onInitSucceeded(handler, runnable);
    }

    @Override
    protected void showRewardedAd(String placementName, RewardedVideoManager.RewardedAd rewardedAd) {
        // If a_2.a returns false, nothing is shown and no failure is reported from here.
        if (a_2.a(placementName)) {
            a_2.c(placementName);
        }
    }

    @Override
    protected void loadRewardedAd(String placementName, RewardedVideoManager.RewardedAdapter rewardedAdapter) {
        AdError loadingError;
        // Without GDPR consent the load fails at once with a vendor error, and neither
        // onRequestStarted nor any a_2 call runs.
        if (AppState.getInstance().isGdprConsent()) {
            // ChartboostRewardedVideoAdapter extends BidAdapter, so this cast holds for it. Any
            // Throwable is logged to Crashlytics, and the load goes on.
            try {
                ((BidAdapter) rewardedAdapter).onRequestStarted();
            } catch (Throwable e) {
                try {
                    CrashlyticsCore.getInstance().logException(e);
                } catch (Throwable tr) {
                    // Noop
                }
            }

            // A location for which a_2.a is already true is reported loaded immediately, before
            // the availability check.
            if (a_2.a(placementName)) {
                notifyLoaded(placementName);
                return;
            }

            AdRequest adRequest = ((ChartboostRewardedVideoAdapter) rewardedAdapter).getAdRequest();
            if (AdAvailability.isAllowed(AppContext.getContext(), adRequest.getAvailabilityConfig())) {
                // No notification is sent here; the listener's c and j callbacks are the code that
                // reports load results.
                a_2.b(placementName);
                return;
            } else {
                loadingError = AdErrorFactory.fromCode(14);
            }
        } else {
            loadingError = AdErrorFactory.fromVendor("chartboost rewardedvideo", "custom is disagree GDPR!!!");
        }

        // Single exit for both failure cases: refused availability (code 14) and missing consent.
        notifyLoadFailed(placementName, loadingError);
    }

    /**
     * Runs later on the main handler, after work already posted there. The SDK receives the
     * negation of the flag, so consent true passes false.
     */
    public void setGdprConsent(final boolean gdprConsent){
        ThreadManager.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                String chartboostinitTrackId = PerformanceTracker.startTracking("adapter_init_gdpr", "vendor", "CHARTBOOST");
                try {
                    // Uses the application context, so unlike the init call it does not depend on
                    // a current activity.
                    a_2.a(AppContext.getContext(), !gdprConsent);
                } finally {
                    PerformanceTracker.stopTracking(chartboostinitTrackId);
                }
            }
        });
    }

    /**
     * Empty; this manager holds nothing per ad or per adapter to free.
     */
    @Override
    protected void releaseAd(String placementName, RewardedVideoManager.RewardedAd rewardedAd) {

    }

    @Override
    protected void releaseAdapter(String placementName, RewardedVideoManager.RewardedAdapter rewardedAdapter) {

    }
}
