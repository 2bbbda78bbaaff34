/*
 * Wraps a Google Mobile Ads object of type i as a BaseInterstitialAd. The b_2 callback in
 * adListener forwards b, c, d and f to notifyAdDisplayed, notifyAdClosed, notifyAdClicked and
 * onImpression. show acts only while the wrapped object is present and its a() returns true.
 * doRelease detaches the listener and drops both references.
 */
package net.vallara.ads.adadapter.AdmobInterstitialAdapter;

import android.app.Activity;

import com.google.android.gms.ads.b_2;

import net.vallara.ads.adadapter.AdmobAdapterHelper;
import net.vallara.ads.base.AdRequest;
import net.vallara.ads.base.BaseInterstitialAd;
import net.vallara.ads.common.utils.Logger;

public class AdmobInterstitialAd extends BaseInterstitialAd {

    protected com.google.android.gms.ads.i interstitial;


    public AdmobInterstitialAd(final AdRequest adRequest, com.google.android.gms.ads.i interstitialAd) {

        super(adRequest);

        this.interstitial = interstitialAd;
        // adListener is already set here, even though it is declared below. Field initializers run
        // after super(adRequest) returns and before the rest of the constructor body.
        this.interstitial.a(adListener);
    }


    private b_2 adListener = new b_2() {

        @Override
        public void b() {
            Logger.debug("AcbAdmobInterstitialAd", "onAdOpened(), Ad display");
            notifyAdDisplayed();
        }

        @Override
        public void c() {
            Logger.debug("AcbAdmobInterstitialAd", "onAdClosed(), user close the Ad");
            notifyAdClosed();
        }


        @Override
        public void d() {
            Logger.debug("AcbAdmobInterstitialAd", "onAdLeftApplication(), user click the Ad");
            notifyAdClicked();
        }

        @Override
        public void f() {
            onImpression();
        }
    };


    @Override
    protected void doRelease() {
        super.doRelease();

        // The guard makes a second release do nothing. After release, show returns early because
        // the field is null.
        if(interstitial != null){
            interstitial.a((b_2) null);
            adListener = null;
            interstitial = null;
        }
    }

    @Override
    public void show(Activity activity) {
        Logger.debug("AcbAdmobInterstitialAd", "show(), interstitialAd = " + interstitial);

        if (interstitial == null) {
            return;
        }

        Logger.debug("AcbAdmobInterstitialAd", "showAd(), interstitialAd.isLoaded() = " + interstitial.a());

        // When a() is false, nothing is shown and no callback fires.
        if (interstitial.a()) {
            AdmobAdapterHelper.onShow(getContext());
            interstitial.b();
        }
    }

}
