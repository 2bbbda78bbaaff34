/*
 * Forwards ad lifecycle events to an AdEventLogger from a lazily created singleton. Callers pass
 * postEvent an event name, a string map of ad fields and an optional JsonObject of extra metadata.
 * postEvent hands the work first to the ThreadManager handler and then to a background task, where
 * logEvent adds config values to the metadata and picks the logger call for that event name. The
 * constructor reads the sampling and enable flags from AppConfig on a background task, so events
 * handled before that task finishes see the field defaults. Ad chance names are remembered so
 * that, with debug logging on, shows, clicks or can-show checks with no earlier ad chance are
 * reported.
 */
package net.vallara.ads.base.analytics;

import android.text.TextUtils;
import android.util.Pair;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.vallara.AcbAdsProvider;
import net.vallara.ads.base.AdapterInfo;
import net.vallara.ads.base.config.AppConfig;
import net.vallara.ads.common.utils.AppContext;
import net.vallara.ads.common.utils.Logger;
import net.vallara.ads.common.utils.ThreadManager;
import net.vallara.ads.common.utils.ThreadUtils;
import net.vallara.trident.AdEventLogger;

public class TridentLogEventManager {

    /**
     * Set once by the constructor task and false until then; it gates the adapter and strategy
     * events.
     */
    private boolean sampled;
    /**
     * Read from config and reset to 0.1 when outside 0 to 1; sampled events carry it as
     * sample_rate.
     */
    private float samplingRate;
    /**
     * Starts true so events handled before config is read are not dropped; once config sets it
     * false, logEvent returns without logging anything.
     */
    private boolean totalEnabled = true;

    private AdEventLogger tridentLogger;
    /**
     * Holds ad chance names logged through "ad_chance"; only clearLoggedAdChances empties it.
     */
    private Set<String> loggedAdChances = new HashSet<>();

    private TridentLogEventManager() {
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                // tridentLogger stays null until this line has run on the background task.
                tridentLogger = new AdEventLogger(AppContext.getContext());
                float localSamplingRate = AcbAdsProvider.getSamplingRate();
                samplingRate = AppConfig.getFloat(0.1f, "app", "trident", "requestSamplingRate");
                totalEnabled = AppConfig.getBoolean(true, "app", "trident", "totalEnabled");
                Logger.info("tridentsampling","sampling   "+localSamplingRate+"  configSampling  "+samplingRate);
                // Out-of-range config values such as 1.5 or -0.2 fall back to 0.1; the log line
                // above still shows the raw value. With the rate at 0.1, a local rate of 0.05
                // makes this client sampled and 0.3 does not.
                if (samplingRate < 0 || samplingRate > 1) {
                    samplingRate = 0.1f;
                }
                // Adapter and strategy events are only reported by the sampled share of clients
                sampled = localSamplingRate < samplingRate;
                AdEventLogger.initialize(AppContext.getApplication());
            }
        }, "AcbTridentLogEventManager");
    }

    /**
     * Joins id0 with id1 and id2 using underscores and skips an empty or missing id1 or id2, so
     * id0 "a", empty id1 and id2 "t" give "a_t". A missing id0 is appended by StringBuilder as the
     * text "null".
     */
    private static String buildAdId(Map<String, String> map) {
        String cidStr = map.get("id0");
        String acidStr = map.get("id1");
        String tagStr = map.get("id2");
        StringBuilder builder = new StringBuilder();
        builder.append(cidStr);
        if (!TextUtils.isEmpty(acidStr)) {
            builder.append("_").append(acidStr);
        }
        if (!TextUtils.isEmpty(tagStr)) {
            builder.append("_").append(tagStr);
        }
        return builder.toString();
    }

    public static TridentLogEventManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * The holder defers construction, and with it the background config read, until the first
     * getInstance call; class initialization runs it once.
     */
    private static class InstanceHolder {
        private static final TridentLogEventManager INSTANCE = new TridentLogEventManager();
    }

    /**
     * Returns an empty object for null or empty params. Otherwise it copies each non-empty
     * channel_ field into a nested object and stores that object serialized as a string under
     * channel_info, so channel_info is present as "{}" even when all five fields are empty.
     */
    private JsonObject buildChannelInfo(Map<String, String> params) {
        JsonObject eventInfo = new JsonObject();
        if (params == null || params.isEmpty()) return eventInfo;
        JsonObject channelInfo = new JsonObject();
        String media = params.get("channel_media");
        String channel = params.get("channel_sub_channel");
        String store = params.get("channel_store");
        String agency = params.get("channel_agency");
        String customId = params.get("channel_customId");
        if (!TextUtils.isEmpty(media)) {
            channelInfo.addProperty("media", media);
        }
        if (!TextUtils.isEmpty(channel)) {
            channelInfo.addProperty("channel", channel);
        }
        if (!TextUtils.isEmpty(store)) {
            channelInfo.addProperty("store", store);
        }
        if (!TextUtils.isEmpty(agency)) {
            channelInfo.addProperty("agency", agency);
        }
        if (!TextUtils.isEmpty(customId)) {
            channelInfo.addProperty("customId", customId);
        }
        eventInfo.addProperty("channel_info", channelInfo.toString());
        return eventInfo;
    }

    /**
     * Null params and meta are replaced with empty ones so the lookups below return null instead
     * of throwing; a meta passed in by the caller is changed in place by the addProperty calls.
     */
    private void logEvent(final String eventName, Map<String, String> params, JsonObject meta) {
        if(!totalEnabled){
            return;
        }
        if (params == null) params = new HashMap<>();
        if (meta == null) meta = new JsonObject();
        // The version value comes from the cached default config map, not from the provider.
        meta.addProperty("acbadsversion", AppConfig.getAcbAdsSection());

        String adType = params.get("ad_type");
        String adChance = params.get("ad_chance");
        String vendor = params.get("vendor");
        String adPlacement = params.get("placement_name");

        String id = buildAdId(params);
        String adapterVersion = "";

        // The adapter version is built only when a vendor is given: a version pair ("7", "1")
        // gives "7_1", and the meta value adds the cached config string for the lower-cased
        // vendor. Without a vendor, adapterVersion stays empty.
        if (!TextUtils.isEmpty(vendor)) {
            Pair<String, String> versionPair = AdapterInfo.getVersion(vendor);
            adapterVersion = versionPair.first + "_" + versionPair.second;
            meta.addProperty("adapterversion", adapterVersion + "_" + AppConfig.getCachedString(vendor.toLowerCase(Locale.ENGLISH)));
        }
        // Event names without a case here fall through the switch and log nothing.
        switch (eventName) {
            case "ad_chance":
                if (Logger.isDebugEnabled()) {
                    Logger.debug("AcbTridentLogEventManager", "eventName ====>" + eventName + "; placementType====>" + adType
                            + "; adChance====>" + adChance + "; meta====>" + meta);
                }
                // The name is recorded before logging so that later show, click and can-show
                // checks find it.
                loggedAdChances.add(adChance);
                tridentLogger.logAdChance(adType, adChance, meta, null);
                break;

            case "ad_show_success":
                if (Logger.isDebugEnabled()) {
                    Logger.debug("AcbTridentLogEventManager",
                            "eventName ====>" + eventName + "; placementType====>" + adType + "; vendor====>" + adapterVersion + "; placement====>" + adPlacement
                                    + "; adChance====>" + adChance
                                    + "; adid====>" + id + "; meta====>" + meta);
                    // This check runs only when debug logging is on, and it reports a show whose
                    // ad chance was never logged.
                    if (!loggedAdChances.contains(adChance)) {
                        ErrorReporter.report("没有调用 logAdChance 或 logAdChanceStart / End 报告展示机会就展示了广告！Ad chance ==> " + adChance);
                    }
                }
                tridentLogger.logAdShow(adType, adapterVersion, adPlacement, adChance, id, meta, null);
                break;
            case "ad_click":
                if (Logger.isDebugEnabled()) {
                    Logger.debug("AcbTridentLogEventManager",
                            "eventName ====>" + eventName + "; placementType====>" + adType + "; vendor====>" + adapterVersion + "; placement====>" + adPlacement
                                    + "; adChance====>" + adChance
                                    + "; adid====>" + id + "; meta====>" + meta);
                    if (!loggedAdChances.contains(adChance)) {
                        ErrorReporter.report("没有调用 logAdChance 或 logAdChanceStart / End 报告展示机会就点击了广告！Ad chance ==> " + adChance);
                    }
                }
                tridentLogger.logAdClick(adType, adapterVersion, adPlacement, adChance, id, meta, null);
                break;
            case "rewarded_video_can_show":
                if (Logger.isDebugEnabled()) {
                    Logger.debug("AcbTridentLogEventManager", "eventName ====>" + eventName + "; placementType====>" + adType
                            + "; adChance====>" + adChance + "; meta====>" + meta);
                    if (!loggedAdChances.contains(adChance)) {
                        ErrorReporter.report("没有调用 logAdChance 或 logAdChanceStart / End 报告展示机会，就调用 logAdCanShow(ad, \"AdChanceName\") Ad chance ==> " + adChance);
                    }
                }
                tridentLogger.logAdCanShow(adType, adapterVersion, adPlacement, adChance, id, meta, null);
                break;
            // All three adapter events go to logAdRequest; the event name itself reaches only the
            // debug log.
            case "adapter_success":
            case "adapter_request":
            case "adapter_failed":
                if (sampled) {
                    if (Logger.isDebugEnabled()) {
                        Logger.debug("AcbTridentLogEventManager",
                                "eventName ====>" + eventName + "; placementType====>" + adType + "; vendor====>" + adapterVersion
                                        + "; placement====>" + adPlacement
                                        + "; adid====>" + id + "; meta====>" + meta);
                    }
                    // Each sampled record carries the rate under which it was kept.
                    meta.addProperty("sample_rate",samplingRate);
                    tridentLogger.logAdRequest(adType, adapterVersion, adPlacement, id, meta, null);
                }
                break;
            case "strategy_cancel":
                if (sampled) {
                    if (Logger.isDebugEnabled()) {
                        Logger.debug("AcbTridentLogEventManager",
                                "eventName ====>" + eventName + "; placementType====>" + adType  + "; vendor====>" + adapterVersion
                                        + "; placement====>" + adPlacement
                                        + "; adid====>" + id + "; meta====>" + meta);
                    }
                    meta.addProperty("sample_rate",samplingRate);
                    tridentLogger.logAdWaterfallCancel(adType, adapterVersion, adPlacement, id, meta, null);
                }
                break;
            case "channel_report":
                if (Logger.isDebugEnabled()) {
                    Logger.debug("AcbTridentLogEventManager", "eventName ====>" + eventName + "; placementType====>" + adType
                            + "; adChance====>" + adChance + "; meta====>" + meta);
                }
                // Only the channel_ params are sent for this event; meta and the other fields are
                // not passed.
                tridentLogger.logEvent("channel_report", buildChannelInfo(params), "");
                break;
        }
    }

    /**
     * AppConfig calls this when the configured segmentId changes; the id is set statically on
     * AdEventLogger.
     */
    public void setUserId(String id) {
            AdEventLogger.setAdSegmentId(id);
    }

    /**
     * The handler post decides when the work is scheduled, and the logging itself runs on a
     * ThreadUtils task. params and meta are captured by reference, so changes the caller makes
     * after this call can appear in the logged event.
     */
    public void postEvent(final String eventName, final Map<String, String> params, final JsonObject meta) {
        ThreadManager.getInstance().getHandler().post(
                new Runnable() {
                    public void run() {
                        ThreadUtils.execute(new Runnable() {
                            @Override
                            public void run() {
                                logEvent(eventName, params, meta);
                            }
                        }, "AcbTridentLogEventManager");
                    }
                });
    }

    /**
     * Passes the flag to AdEventLogger as its GDPR state on a background task; totalEnabled is
     * left unchanged.
     */
    public void setEnabled(final boolean enabled) {
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                AdEventLogger.setGdprState(enabled);
            }
        }, "AcbTridentLogEventManager");

    }

    /**
     * The clear is posted to the same handler that postEvent uses first, rather than done on the
     * caller's thread.
     */
    public void clearLoggedAdChances() {
        ThreadManager.getInstance().getHandler().post(
                new Runnable() {
                    public void run() {
                        loggedAdChances.clear();
                    }
                });
    }
}
