package net.vallara.ads.interstitialad;

import android.os.Handler;
import android.os.Looper;

import java.util.List;

import net.vallara.ads.base.BaseInterstitialAd;
import net.vallara.ads.common.utils.AdError;

/**
 * Stand-in for the maker's interstitial loader of one placement (obfuscated interstitialad.a_2,
 * its only name). No ad is ever loaded: each load answers "no fill" on the main thread.
 */
public class a_2 {
    private final String placement;

    a_2(String placement) {
        this.placement = placement;
    }

    /** How many ads to keep preloaded. */
    public void a(int preloadCount) {
    }

    public void a(int count, final a_3 listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.a(a_2.this, new AdError(0, "no fill: " + placement));
            }
        });
    }

    public interface a_3 {
        void a(a_2 loader, List<BaseInterstitialAd> ads);

        void a(a_2 loader, AdError error);
    }
}
