package net.vallara.ads.base;

import android.content.Context;

import java.util.List;

import net.vallara.ads.common.utils.AdError;

/**
 * Stand-in for the ad framework's bidding adapter: an adapter whose results go to a bid listener.
 * No bidding vendor is bundled, so create() makes none.
 */
public abstract class BidAdapter extends AcbInterstitialAdapter {
    private BidListener bidListener;

    protected BidAdapter(Context context, AdRequest adRequest) {
        super(context, adRequest);
    }

    public static BidAdapter create(Context context, AdRequest adRequest) {
        return null;
    }

    public void setBidListener(BidListener listener) {
        bidListener = listener;
    }

    @Override
    public void onLoadSuccess(List ads) {
        super.onLoadSuccess(ads);
        if (bidListener != null) {
            bidListener.onBidResult(this, ads, null);
        }
    }

    @Override
    public void onLoadFailure(AdError error) {
        super.onLoadFailure(error);
        if (bidListener != null) {
            bidListener.onBidResult(this, null, error);
        }
    }

    public interface BidListener {
        void onBidResult(BidAdapter adapter, List<BaseAd> ads, AdError error);
    }
}
