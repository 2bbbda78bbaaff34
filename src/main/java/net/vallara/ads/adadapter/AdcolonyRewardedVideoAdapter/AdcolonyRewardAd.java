/*
 * Adapts an AdColony object of type g, passed in by the caller, to the BaseRewardedVideoAd
 * lifecycle. The constructor attaches an h callback whose b, c and f overrides log and then call
 * notifyAdDisplayed, notifyAdClosed and notifyAdClicked. Its other overrides only defer to super
 * or do nothing. show registers a reward listener through a_2 before calling ad.a(). The close
 * path and doRelease both hand null to that same a_2.a call.
 */
package net.vallara.ads.adadapter.AdcolonyRewardedVideoAdapter;

import android.app.Activity;

import com.adcolony.sdk.g;
import com.adcolony.sdk.h;
import com.adcolony.sdk.k;

import net.vallara.ads.base.AdRequest;
import net.vallara.ads.base.BaseRewardedVideoAd;
import net.vallara.ads.common.utils.Logger;

public class AdcolonyRewardAd extends BaseRewardedVideoAd {
    /**
     * Kept so that show can call its a() once the reward listener has been registered.
     */
    private g ad;

    public AdcolonyRewardAd(AdRequest adRequest, g ad) {
        super(adRequest);

        this.ad = ad;

        ad.a(new h() {
            @Override
            public void a(g adColonyInterstitial) {
            }

            @Override
            public void a(g adColonyInterstitial, String s, int i) {
                super.a(adColonyInterstitial, s, i);
            }

            @Override
            public void b(g adColonyInterstitial) {
                super.b(adColonyInterstitial);
                Logger.info("AcbAdcolonyRewardAd", "on ad display");
                notifyAdDisplayed();
            }

            @Override
            public void c(g adColonyInterstitial) {
                super.c(adColonyInterstitial);
                Logger.info("AcbAdcolonyRewardAd", "on ad close");
                notifyAdClosed();
            }

            @Override
            public void d(g adColonyInterstitial) {
                super.d(adColonyInterstitial);
            }

            @Override
            public void e(g adColonyInterstitial) {
                super.e(adColonyInterstitial);
            }

            @Override
            public void f(g adColonyInterstitial) {
                super.f(adColonyInterstitial);
                Logger.info("AcbAdcolonyRewardAd", "on ad clicked");
                notifyAdClicked();
            }


            @Override
            public void g(g adColonyInterstitial) {
                super.g(adColonyInterstitial);
            }

            @Override
            public void h(g adColonyInterstitial) {
                super.h(adColonyInterstitial);
            }
        });
    }

    @Override
    protected void doRelease() {
        super.doRelease();

        Logger.info("AcbAdcolonyRewardAd", "do release");
        com.adcolony.sdk.a_2.a((com.adcolony.sdk.l) null);
    }

    @Override
    public void show(Activity activity) {

        Logger.info("AcbAdcolonyRewardAd", "on show");

        // Registered before ad.a() so that a reward reported during or after that call reaches
        // onRewarded. The listener calls onRewarded each time its a(k) fires.
        com.adcolony.sdk.a_2.a(new com.adcolony.sdk.l() {
            @Override
            public void a(k adColonyReward) {
                Logger.info("AcbAdcolonyRewardAd", "on ad reward");
                onRewarded();
            }
        });

        ad.a();
    }

    @Override
    protected void notifyAdClosed() {
        super.notifyAdClosed();

        Logger.info("AcbAdcolonyRewardAd", "on close");
        // Runs after super has reported the close, then hands null to the same a_2.a call that
        // show used to register the reward listener.
        com.adcolony.sdk.a_2.a((com.adcolony.sdk.l) null);
    }
}
