package net.vallara.ads.adadapter.MopubBannerAdapter;

import android.content.Context;

import com.mopub.common.MoPub;

import java.util.List;

import net.vallara.ads.base.AdErrorFactory;
import net.vallara.ads.base.AdRequest;
import net.vallara.ads.base.BaseAd;
import net.vallara.ads.base.BidAdapter;
import net.vallara.ads.common.utils.AdError;

/**
 * Stand-in for the maker's MoPub banner adapter, which MopubSdkManager binds
 * bidders to. No ad is ever loaded: a load answers "no fill".
 */
public class MopubBannerAdapter extends BidAdapter {
    private List<BidAdapter> bidAdapters;

    public MopubBannerAdapter(Context context, AdRequest adRequest) {
        super(context, adRequest);
    }

    @Override
    protected boolean isSdkReady() {
        return MoPub.isSdkInitialized();
    }

    @Override
    public void configureCache() {
    }

    /**
     * In this stub every load fails at once with a "no fill" error through onLoadFailure, so a bid
     * listener gets an error and never any ads.
     */
    @Override
    public void loadAd() {
        onLoadFailure(AdErrorFactory.fromVendor("Mopub Banner", "no fill"));
    }

    public void setBidAdapters(List<BidAdapter> adapters) {
        bidAdapters = adapters;
    }

    public boolean hasBidVendorAdapter() {
        return bidAdapters != null && !bidAdapters.isEmpty();
    }

    public void onBidSuccess(List<BaseAd> ads) {
        onLoadSuccess(ads);
    }

    public void onBidFailure(AdError error) {
        onLoadFailure(error);
    }
}
