/*
 * Wraps the SDK express (banner) view for one placement and places it into a caller's FrameLayout.
 * load stores the callback and subscribes to session-start and network-change events, and each of
 * these triggers requestRefresh, which runs at most one load at a time and reports through the
 * callback. showIfReady moves the loaded view into the container. destroy unsubscribes, releases
 * the view and drops both references, after which the instance must not be used again.
 */
package com.talsaria.ad;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.art.color.number.coloring.book.R;
import com.norsalix.game.colorfy.framework.analytics.EventLogger;
import com.norsalix.game.colorfy.framework.autopilot.AutopilotCache;
import com.norsalix.game.colorfy.framework.network.util.NetworkUtil;

import java.util.HashMap;
import java.util.Map;

import net.vallara.ads.base.ContainerView;
import net.vallara.ads.expressad.c;

public class BannerAd {

    private FrameLayout bannerContainer;
    private c bannerView;
    private com.tormerio.commons.events.EventObserver networkChangedListener;
    private com.tormerio.commons.events.EventObserver sessionStartListener;
    /**
     * Changes only while com.tormerio.app.framework.AppContext.isDebugBuild is true; the constructor and destroy() must
     * stay paired for the count to hold.
     */
    public static int activeCount;
    /**
     * reportClosed logs only when all three are non-empty.
     */
    private String eventCategory, eventAction, eventLabel;

    private void increaseActiveCount() {
        if (com.tormerio.app.framework.AppContext.isDebugBuild) {
            activeCount++;
        }
    }

    private void decreaseActiveCount() {
        if (com.tormerio.app.framework.AppContext.isDebugBuild) {
            activeCount--;
        }
    }

    /**
     * 初始化banner广告
     *
     * @param placement 广告位
     * @param container 容纳banner广告的布局容器
     */
    public BannerAd(String placement, FrameLayout container) {
        this(placement, container, 0);
    }

    /**
     * A layoutId of 0 selects the default layout. Title, action, icon, content, choice and primary
     * views are mapped by id into the SDK's custom layout.
     */
    public BannerAd(String placement, FrameLayout container, int layoutId) {
        increaseActiveCount();
        bannerContainer = container;
        bannerView = new c(com.tormerio.app.framework.AppContext.getContext(), placement, "");
        bannerView.setAutoSwitchAd(3);
        bannerView.setBackgroundColor(Color.TRANSPARENT);
        if (layoutId == 0) {
            layoutId = R.layout.acb_express_ad_custom_layout_1;
        }
        bannerView.setCustomLayout(new ContainerView.a_2(layoutId).a(R.id.title).b(R.id.action).d(R.id.icon).f(R.id.content).c(R.id.choice).e(R.id.primary));
        bannerView.setExpressAdViewListener(new c.a_2() {
            @Override
            public void a(c cVar) {
                // Runs on the listener's first callback, which logs the banner as shown and clears
                // the "ad_banner_impression" cache entry.
                Map<String, String> map = new HashMap<>();
                map.put("banner", "onAdShown");
                com.tormerio.app.analytics.AppAnalytics.logEvent("CG_AD_Banner", map);
                AutopilotCache.removeGlobal("ad_banner_impression");
            }

            @Override
            public void b(c cVar) {
                reportClosed();
            }
        });
    }

    private void reportClosed() {
        if (!TextUtils.isEmpty(eventCategory) && !TextUtils.isEmpty(eventAction) && !TextUtils.isEmpty(eventLabel)) {
            EventLogger.logEventWithParam(eventCategory, eventAction, eventLabel);
        }
    }

    /**
     * 显示banner广告到容器内
     *
     * @return 是否显示成功
     */
    public boolean showIfReady() {
        // Returns false after destroy (null container) or while no ad is loaded.
        // removeBannerFromParent clears every child of the view's current parent, not only the
        // banner, and -1 is MATCH_PARENT for both sides.
        if (bannerContainer == null) {
            return false;
        }
        if (bannerView.a()) {
            removeBannerFromParent();
            bannerContainer.removeAllViews();
            bannerContainer.addView(bannerView, -1, -1);
            return true;
        } else {
            return false;
        }
    }

    private BannerCallback callback;

    /**
     * 加载广告，动态更新
     *
     * @param listener 加载结果回调
     */
    public void load(BannerCallback listener) {
        // The session observer is added again on each load call, but the network observer is
        // registered only when it is first created.
        callback = listener;
        if (sessionStartListener == null) {
            sessionStartListener = new com.tormerio.commons.events.EventObserver() {
                @Override
                public void onReceive(String s, com.tormerio.commons.params.EventParams eventParams) {
                    requestRefresh();
                }
            };
        }
        com.tormerio.commons.events.EventManager.addObserver("hs.app.session.SESSION_START", sessionStartListener);
        if (networkChangedListener == null) {
            networkChangedListener = new com.tormerio.commons.events.EventObserver() {
                @Override
                public void onReceive(String s, com.tormerio.commons.params.EventParams eventParams) {
                    // Network changes trigger a refresh only when some connection is present.
                    if (NetworkUtil.getNetworkType() != NetworkUtil.NetworkType.NETWORK_NO) {
                        requestRefresh();
                    }
                }
            };
            com.tormerio.commons.events.EventManager.addObserver("cg_network_changed", networkChangedListener);
        }
        requestRefresh();
    }

    private void removeBannerFromParent() {
        if (bannerView == null) {
            return;
        }
        ViewGroup container = (ViewGroup) bannerView.getParent();
        if (container != null) {
            container.removeAllViews();
        }
    }

    private c.c_2 refreshListener;

    /**
     * Nothing is requested when an ad is already loaded or a request is pending. refreshListener
     * doubles as the in-flight flag and is cleared in both result callbacks, so a later trigger
     * can request again. callback is the one stored by load.
     */
    private void requestRefresh() {
        if (bannerView.a()) {
            return;
        }
        if (refreshListener != null) {
            return;
        }
        refreshListener = new c.c_2() {
            @Override
            public void a(c cVar, float ecpm) {
                callback.onResult(true);
                refreshListener = null;
            }

            @Override
            public void a(c cVar, net.vallara.ads.common.utils.AdError adError) {
                callback.onResult(false);
                refreshListener = null;
            }
        };
        bannerView.a(refreshListener);
    }

    /**
     * 销毁广告
     */
    public void destroy() {
        if (sessionStartListener != null) {
            com.tormerio.commons.events.EventManager.removeObserver("hs.app.session.SESSION_START", sessionStartListener);
            sessionStartListener = null;
        }
        if (networkChangedListener != null) {
            com.tormerio.commons.events.EventManager.removeObserver("cg_network_changed", networkChangedListener);
            networkChangedListener = null;
        }
        if (bannerView != null) {
            // Releases the SDK view before the container is emptied and both references are
            // dropped.
            bannerView.b();
        }
        if (bannerContainer != null) {
            bannerContainer.removeAllViews();
        }
        bannerView = null;
        bannerContainer = null;
        // Runs on every call, so calling destroy twice lowers the debug count twice.
        decreaseActiveCount();
    }

    public interface BannerCallback {
        void onResult(boolean success);
    }
}
