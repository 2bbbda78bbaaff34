/*
 * Sends ad-funnel events, general analytics events and user and consent settings to a content
 * provider through ProviderCaller, packing each call's data into a Bundle of string or boolean
 * extras. Instance methods use the context given to the constructor: every ad event passes through
 * logAdEvent, which gathers the non-empty ad fields into one JSON string, while logEvent builds
 * its own Bundle for free-form events. Static setters instead read their context from AppContext,
 * which initialize hands the application to. initialize also turns activity start and stop into
 * provider calls.
 */
package net.vallara.trident;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.JsonObject;

import net.vallara.logevent.inner.AppContext;
import net.vallara.logevent.inner.TridentProvider;
import net.vallara.logevent.util.AcbLogger;
import net.vallara.logevent.util.DebugChecker;
import net.vallara.logevent.util.ProviderCaller;

public class AdEventLogger {
    /**
     * Set once in the constructor and used by logAdEvent and logEvent both to build the provider
     * URI and to make the call.
     */
    private Context context;

    /**
     * Instance logging calls go through this context. The static setters use the context held by
     * AppContext instead.
     */
    public AdEventLogger(Context context) {
        this.context = context;
    }

    /**
     * A null application is ignored. Debug logging with pretty-printed JSON is switched on before
     * the repeat check, so it runs on every call from a debuggable app. When
     * AppContext.setApplication returns false, the method returns before registering callbacks, so
     * a second call does not add a second listener that would send each start and stop twice.
     */
    public static void initialize(final Application application) {
        if (application == null) {
            return;
        }
        if (DebugChecker.isDebuggable(application)) {
            AcbLogger.setEnabled(true);
            AcbLogger.prettyJson = true;
        }
        if (!AppContext.setApplication(application)) {
            AcbLogger.debugMessage(" already initialize");
            return;
        }

        // Only start and stop are forwarded; the other hooks are empty. These use callProvider
        // with getProviderUri, while the logging methods use callProviderAsync with getContentUri.
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {
                ProviderCaller.callProvider(application, TridentProvider.getProviderUri(application), "CALL_ON_ACTIVITY_START", null, null);
            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
                ProviderCaller.callProvider(application, TridentProvider.getProviderUri(application), "CALL_ON_ACTIVITY_STOP", null, null);
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }


    /* 广告流程打点 */

    public void logAdChance(String adType, String adChance, JsonObject adMeta, JsonObject extraEventMeta) {
        // An ad chance has no vendor, placement or ad id, and adChance is sent as ad_chance_name.
        logAdEvent("ad_chance", adType, null, null, adChance, null, adMeta, extraEventMeta);
    }

    public void logAdCanShow(String adType, String adVendor, String adPlacementName, String adChanceName, String adId, JsonObject adMeta, JsonObject extraEventMeta) {
        logAdEvent("ad_can_show", adType, adVendor, adPlacementName, adChanceName, adId, adMeta, extraEventMeta);
    }

    public void logAdWaterfallCancel(String adType, String adVendor, String adPlacementName, String adId, JsonObject adMeta, JsonObject extraEventMeta) {
        // Waterfall cancel and request send no chance name, so ad_chance_name never appears in
        // their JSON.
        logAdEvent("ad_waterfall_cancel", adType, adVendor, adPlacementName, null, adId, adMeta, extraEventMeta);
    }

    public void logAdRequest(String adType, String adVendor, String adPlacementName, String adId, JsonObject adMeta, JsonObject extraEventMeta) {
        logAdEvent("ad_request", adType, adVendor, adPlacementName, null, adId, adMeta, extraEventMeta);
    }

    public void logAdClick(String adType, String adVendor, String adPlacementName, String adChanceName, String adId, JsonObject adMeta, JsonObject extraEventMeta) {
        logAdEvent("ad_click", adType, adVendor, adPlacementName, adChanceName, adId, adMeta, extraEventMeta);
    }


    public void logAdShow(String adType, String adVendor, String adPlacementName, String adChanceName, String adId, JsonObject adMeta, JsonObject extraEventMeta) {
        logAdEvent("ad_show", adType, adVendor, adPlacementName, adChanceName, adId, adMeta, extraEventMeta);
    }


    public static void setCustomerUserId(String customerUserId) {
        Context context = AppContext.getContext();
        // With no context from AppContext, the value is dropped, not kept for a later
        // call. The same holds for the other static setters.
        if (context == null ) {
            return;
        }
        Bundle bundleCallArgs = new Bundle();
        // A null customerUserId is still put and sent; the Bundle just holds null under this key.
        bundleCallArgs.putString("EXTRA_KEY_CUSTOMER_USERID_VALUE", customerUserId);
        ProviderCaller.callProviderAsync(context, TridentProvider.getContentUri(context), "CALL_SET_CUSTOMER_USERID", null, bundleCallArgs);
    }

    public static void setAdSegmentId(String adSegmentId) {
        Context context = AppContext.getContext();
        if (context == null) {
            return;
        }
        Bundle bundleCallArgs = new Bundle();
        bundleCallArgs.putString("EXTRA_KEY_AD_SEGMENT_ID_VALUE", adSegmentId);
        ProviderCaller.callProviderAsync(context, TridentProvider.getContentUri(context), "CALL_SET_AD_SEGMENT_ID", null, bundleCallArgs);
    }
    
    public static void setGdprState(boolean value) {
        Context context = AppContext.getContext();
        if (context == null) {
            return;
        }
        Bundle bundle = new Bundle();
        // The consent flag travels as a boolean extra, unlike the string values of the other
        // setters.
        bundle.putBoolean("EXTRA_KEY_GDPR_STATE_VALUE", value);
        ProviderCaller.callProviderAsync(context, TridentProvider.getContentUri(context), "CALL_SET_GDPR", null, bundle);
    }


    /*
    日志
     */
    private void logAdEvent(String eventName, String adType, String adVendor, String adPlacementName, String adChanceName, String adId, JsonObject adMeta, JsonObject extraEventMeta) {
        // Each ad field is added only when non-empty, so null and "" give the same result; for
        // example logAdChance("banner", "home", null, null) produces
        // {"ad_type":"banner","ad_chance_name":"home"}.
        JsonObject extraJson = new JsonObject();
        if (!TextUtils.isEmpty(adType)) {
            extraJson.addProperty("ad_type", adType);
        }
        if (!TextUtils.isEmpty(adVendor)) {
            extraJson.addProperty("ad_vendor", adVendor);
        }
        if (!TextUtils.isEmpty(adPlacementName)) {
            extraJson.addProperty("ad_placement_name", adPlacementName);
        }
        if (!TextUtils.isEmpty(adChanceName)) {
            extraJson.addProperty("ad_chance_name", adChanceName);
        }
        if (!TextUtils.isEmpty(adId)) {
            // adId goes out under the key ad_unit_id, not ad_id.
            extraJson.addProperty("ad_unit_id", adId);
        }
        Bundle bundleCallAgrs = new Bundle();
        bundleCallAgrs.putString("EXTRA_KEY_EVENT_NAME", eventName);
        // adMeta and extraEventMeta are sent as JSON strings and left out when null or empty.
        if (adMeta != null && adMeta.size() > 0) {
            bundleCallAgrs.putString("EXTRA_KEY_AD_META", adMeta.toString());
        }
        if (extraEventMeta != null && extraEventMeta.size() > 0) {
            bundleCallAgrs.putString("EXTRA_KEY_EVENT_META", extraEventMeta.toString());
        }
        // Put even when no ad field was set, in which case the value is {}.
        bundleCallAgrs.putString("EXTRA_KEY_EXTRA_JSON", extraJson.toString());
        ProviderCaller.callProviderAsync(context, TridentProvider.getContentUri(context), "CALL_LOG_EVENT", null, bundleCallAgrs);
    }


    /*通用日志事件打点
    eventName 事件名称
    eventMeta 次事件的Meta数据
    usage 事件使用目的，比如说“分页”，“等待转菊花”等 非必填
     */
    public void logEvent(String eventName, JsonObject eventMeta, String usage) {
        final JsonObject extraJson = new JsonObject();
        if (!TextUtils.isEmpty(usage)) {
            extraJson.addProperty("usage", usage);
        }
        Bundle bundleCallAgrs = new Bundle();
        bundleCallAgrs.putString("EXTRA_KEY_EVENT_NAME", eventName);
        // Unlike logAdEvent, the extra JSON is sent only when usage is non-empty, so with no usage
        // the Bundle holds just the event name and any non-empty eventMeta.
        if (extraJson.size() > 0) {
            bundleCallAgrs.putString("EXTRA_KEY_EXTRA_JSON", extraJson.toString());
        }
        if (eventMeta != null && eventMeta.size() > 0) {
            bundleCallAgrs.putString("EXTRA_KEY_EVENT_META", eventMeta.toString());
        }
        // The same CALL_LOG_EVENT method as the ad events; only the keys put in the Bundle differ.
        ProviderCaller.callProviderAsync(context, TridentProvider.getContentUri(context), "CALL_LOG_EVENT", null, bundleCallAgrs);
    }
}
