package net.vallara.ads.base;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.vallara.ads.common.utils.AdError;

/**
 * Stand-in for the ad framework's manager of a vendor's rewarded videos, which a vendor reports on
 * by placement name. It starts the vendor SDK once, keeps the adapters waiting for a placement and
 * the ads shown for it, and hands them what the vendor reports.
 */
public abstract class RewardedVideoManager {
    private volatile boolean initialized;
    private final Map<String, List<RewardedAdapter>> adapters = new HashMap<>();
    private final Map<String, List<RewardedAd>> ads = new HashMap<>();

    /** Starts the SDK on sdkHandler; done runs on delegateHandler when the start has ended. */
    public void init(final Application application, Handler sdkHandler, final Handler delegateHandler, final Runnable done) {
        // After a successful start, a repeat call skips doInit and only posts done to
        // delegateHandler.
        if (initialized) {
            if (done != null) {
                delegateHandler.post(done);
            }
            return;
        }
        sdkHandler.post(new Runnable() {
            @Override
            public void run() {
                doInit(application, delegateHandler, done);
            }
        });
    }

    public boolean isInitialized() {
        return initialized;
    }

    protected void onInitSucceeded(Handler handler, Runnable done) {
        initialized = true;
        if (done != null) {
            handler.post(done);
        }
    }

    /**
     * initialized stays false here, so a later init call posts doInit again.
     */
    protected void onInitFailed(Handler handler, Runnable done) {
        if (done != null) {
            handler.post(done);
        }
    }

    public void requestLoad(String placement, RewardedAdapter adapter) {
        add(adapters, placement, adapter);
        loadRewardedAd(placement, adapter);
    }

    public void requestShow(String placement, RewardedAd ad) {
        add(ads, placement, ad);
        showRewardedAd(placement, ad);
    }

    public void removeAd(String placement, RewardedAd ad) {
        remove(ads, placement, ad);
        releaseAd(placement, ad);
    }

    public void removeAdapter(String placement, RewardedAdapter adapter) {
        remove(adapters, placement, adapter);
        releaseAdapter(placement, adapter);
    }

    protected void notifyLoaded(String placement) {
        // Waiting adapters are removed from the placement, so each one hears one result and must
        // call requestLoad again to load more. Ads stay registered until removeAd.
        for (RewardedAdapter adapter : take(adapters, placement)) {
            adapter.onLoadSuccess(Collections.singletonList(adapter.createAd(adapter.getAdRequest())));
        }
        for (RewardedAd ad : copy(ads, placement)) {
            ad.onAdLoaded();
        }
    }

    protected void notifyLoadFailed(String placement, AdError error) {
        for (RewardedAdapter adapter : take(adapters, placement)) {
            adapter.onLoadFailure(error);
        }
        for (RewardedAd ad : copy(ads, placement)) {
            ad.onFailed(error);
        }
    }

    protected void notifyDisplayed(String placement) {
        for (RewardedAd ad : copy(ads, placement)) {
            ad.onAdDisplayed();
        }
    }

    protected void notifyClosed(String placement) {
        for (RewardedAd ad : copy(ads, placement)) {
            ad.onAdClosed();
        }
    }

    protected void notifyClicked(String placement) {
        for (RewardedAd ad : copy(ads, placement)) {
            ad.onAdClicked();
        }
    }

    protected void notifyRewarded(String placement) {
        for (RewardedAd ad : copy(ads, placement)) {
            ad.onRewarded();
        }
    }

    protected abstract void doInit(Application application, Handler handler, Runnable done);

    protected abstract void loadRewardedAd(String placement, RewardedAdapter adapter);

    protected abstract void showRewardedAd(String placement, RewardedAd ad);

    protected abstract void releaseAd(String placement, RewardedAd ad);

    protected abstract void releaseAdapter(String placement, RewardedAdapter adapter);

    /**
     * These helpers are static synchronized, so every manager instance shares one lock on the
     * class; an item already listed for a placement is not added twice.
     */
    private static synchronized <T> void add(Map<String, List<T>> map, String placement, T item) {
        List<T> list = map.get(placement);
        if (list == null) {
            list = new ArrayList<>();
            map.put(placement, list);
        }
        if (!list.contains(item)) {
            list.add(item);
        }
    }

    private static synchronized <T> void remove(Map<String, List<T>> map, String placement, T item) {
        List<T> list = map.get(placement);
        if (list != null) {
            list.remove(item);
        }
    }

    private static synchronized <T> List<T> take(Map<String, List<T>> map, String placement) {
        List<T> list = map.remove(placement);
        return list == null ? Collections.<T>emptyList() : list;
    }

    private static synchronized <T> List<T> copy(Map<String, List<T>> map, String placement) {
        List<T> list = map.get(placement);
        return list == null ? Collections.<T>emptyList() : new ArrayList<>(list);
    }

    /** A rewarded ad that waits for its placement's events. */
    public interface RewardedAd {
        void onFailed(AdError error);

        void onAdLoaded();

        void onAdDisplayed();

        void onAdClicked();

        void onAdClosed();

        void onRewarded();

        void show(Activity activity);
    }

    /** An adapter that waits for its placement's load result. */
    public interface RewardedAdapter {
        AdRequest getAdRequest();

        RewardedAd createAd(AdRequest adRequest);

        void onLoadSuccess(List ads);

        void onLoadFailure(AdError error);
    }
}
