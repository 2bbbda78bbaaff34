package net.vallara.ads.base;

import android.content.Context;

import java.util.List;

import net.vallara.ads.common.utils.AdError;
import net.vallara.ads.common.utils.Logger;

/**
 * Stand-in for the ad framework's vendor adapter, the base of every adapter (formerly also
 * AcbRewardAdapter, and its hooks under the names isReady/isSdkInitialized,
 * configureRequest/setDefaultLimits, load/onLoad, onDestroy, and the results
 * onLoaded/onLoadFailed/finishWithError, markRequestStarted/startLoadTimer). An adapter loads the
 * ads of one request; no framework drives adapters in this build, so a result is only logged.
 */
public abstract class AcbInterstitialAdapter {
    protected final Context context;
    protected final AdRequest adRequest;

    protected AcbInterstitialAdapter(Context context, AdRequest adRequest) {
        this.context = context;
        this.adRequest = adRequest;
    }

    public AdRequest getAdRequest() {
        return adRequest;
    }

    protected abstract boolean isSdkReady();

    public abstract void configureCache();

    public abstract void loadAd();

    public void release() {
    }

    public void onRequestStarted() {
        Logger.debug("AcbAdapter", "request started: " + adRequest.getDescription());
    }

    public void onLoadSuccess(List ads) {
        Logger.debug("AcbAdapter", "loaded " + ads.size() + ": " + adRequest.getDescription());
    }

    public void onLoadFailure(AdError error) {
        Logger.debug("AcbAdapter", "load failed, " + error + ": " + adRequest.getDescription());
    }
}
