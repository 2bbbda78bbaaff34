package net.vallara.ads.base;

import android.app.Activity;
import android.content.Context;

import net.vallara.ads.common.utils.AdError;
import net.vallara.ads.common.utils.AppContext;

/**
 * Stand-in for the ad framework's ad object, the root of the interstitial and rewarded ads that
 * adapters make (formerly also AdItem). It passes the show events of one ad to its listener. No
 * ad is ever loaded in this build, so none is ever shown.
 */
public abstract class BaseAd {
    protected final AdRequest adRequest;
    private Listener listener;
    private boolean released;

    protected BaseAd(AdRequest adRequest) {
        this.adRequest = adRequest;
    }

    public boolean isMuted() {
        return false;
    }

    public Context getContext() {
        return AppContext.getContext();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    Listener getListener() {
        return listener;
    }

    /** Shows the ad for a named ad chance. */
    public void show(Activity activity, String adChance) {
        show(activity);
    }

    public abstract void show(Activity activity);

    /** Drops the listener and lets the adapter free the vendor's object, once. */
    public void release() {
        if (!released) {
            released = true;
            doRelease();
            listener = null;
        }
    }

    protected void doRelease() {
    }

    protected void notifyAdDisplayed() {
        if (listener != null) {
            listener.onAdDisplayed();
        }
    }

    protected void notifyAdClicked() {
        if (listener != null) {
            listener.onAdClicked();
        }
    }

    protected void notifyAdClosed() {
        if (listener != null) {
            listener.onAdClosed();
        }
    }

    protected void notifyShowFailed(AdError error) {
        if (listener != null) {
            listener.onAdFailed(error);
        }
    }

    /** A vendor's impression count; the listener has no callback for it. */
    protected void onImpression() {
    }

    public interface Listener {
        void onAdDisplayed();

        void onAdClicked();

        void onAdClosed();

        void onAdFailed(AdError error);
    }
}
