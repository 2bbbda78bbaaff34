/*
 * Static facade over a swappable ConfigProvider plus three plain maps. Typed getters delegate to
 * the provider and return the caller's default or an empty collection while none is set;
 * getCachedString reads the default config map instead. setProvider notifies registered listeners
 * at once and again on each change the provider reports. Each notification first passes a changed
 * segmentId to TridentLogEventManager, then calls a snapshot of the listeners.
 */
package net.vallara.ads.base.config;

import com.crashlytics.android.core.CrashlyticsCore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.vallara.ads.model.PlacementType;
import net.vallara.ads.base.analytics.TridentLogEventManager;
import net.vallara.ads.common.utils.AppContext;
import net.vallara.ads.common.utils.SystemInfo;
import net.vallara.goldeneye.config.ConfigFactory;
import net.vallara.goldeneye.config.ConfigListener;
import net.vallara.goldeneye.config.ConfigProvider;
import net.vallara.goldeneye.config.ConfigSource;

public class AppConfig {

    /**
     * volatile so a provider set on one thread is seen by getters on other threads.
     */
    private static volatile ConfigProvider provider;
    private static final ArrayList<ConfigListener> listeners = new ArrayList<>();
    /**
     * All three maps start empty and their setters ignore null, so readers never get a null map.
     */
    private static Map<String, ?> configMap = new HashMap();
    private static Map<String, ?> splashConfigMap = new HashMap();
    private static Map<String, ?> defaultConfigMap = new HashMap();
    private static int segmentId = 0;

    public static float getFloat(float def, String... fields) {
        return provider != null ? provider.getFloat(def, fields) : def;
    }

    public static int getInt(int def, String... fields) {
        return provider != null ? provider.getInt(def, fields) : def;
    }

    /**
     * A missing key yields null; a value that is not a String makes the cast throw, which is
     * logged to Crashlytics and returns "".
     */
    public static String getCachedString(String key) {
        try {
            return (String) defaultConfigMap.get(key);
        } catch (Throwable e) {
            try {
                CrashlyticsCore.getInstance().logException(e);
            } catch (Throwable ignored) {
            }
            return "";
        }
    }

    public static String getString(String def, String... fields) {
        if (provider != null) {
            // Only the provider's value is trimmed; the default comes back as given when no
            // provider is set.
            return provider.getString(def, fields).trim();
        }
        return def;
    }

    public static List<?> getList(String... fields) {
        return provider == null ? new ArrayList() : provider.getList(fields);
    }

    public static Map<String, ?> getConfigMap() {
        return configMap;
    }

    public static void setValue(String path, Object v) {
        if (provider != null) {
            provider.setValue(path, v);
        }
    }

    public static void setConfigMap(Map<String, ?> map) {
        if (map != null) {
            configMap = map;
        }
    }

    /**
     * A listener already present is not added again, so it is called once per notification.
     */
    public static void addListener(ConfigListener listener) {
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    /**
     * Passing null clears the provider without notifying anyone. Each non-null call registers a
     * new forwarding listener on the given provider.
     */
    public static void setProvider(ConfigProvider configProvider) {
        provider = configProvider;
        if (provider != null) {
            notifyListeners();
            provider.addListener(new ConfigListener() {
                @Override
                public void onConfigChanged() {
                    AppConfig.onConfigChanged();
                }
            });
        }
    }

    public static void setEnabled(boolean enabled) {
        if (provider != null) {
            provider.setEnabled(enabled);
        }
    }

    public static boolean getBoolean(boolean def, String... fields) {
        return provider != null ? provider.getBoolean(def, fields) : def;
    }

    public static Map<String, ?> getMap(String... fields) {
        return provider == null ? new HashMap() : provider.getMap(fields);
    }

    /**
     * Loads config from the "splash" source; a null result leaves the current splash map in place.
     */
    public static void loadSplashConfig() {
        ConfigSource configSource = ConfigSource.create(AppContext.getContext(), "splash");
        setSplashConfigMap(ConfigFactory.load(AppContext.getContext(), "splash", PlacementType.splash, SystemInfo.getDefault(), configSource));
    }

    public static void setSplashConfigMap(Map<String, ?> splashConfigs) {
        if (splashConfigs != null) {
            splashConfigMap = splashConfigs;
        }
    }

    public static void removeListener(ConfigListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    public static String getAcbAdsSection() {
        return getCachedString("acbads");
    }

    public static void setDefaultConfigMap(Map<String, ?> map) {
        if (map != null) {
            defaultConfigMap = map;
        }
    }

    static void onConfigChanged() {
        notifyListeners();
    }

    /**
     * Does nothing when no provider is set.
     */
    private static void notifyListeners() {
        // The provider is read once so that a concurrent setProvider cannot swap it partway
        // through this method.
        ConfigProvider current = provider;
        if (current == null) {
            return;
        }
        // A missing segmentId reads as 0, the field's start value, so no setUserId call is made
        // until it changes; a change from 0 to 5 calls setUserId("5").
        int newSegmentId = current.getInt(0, "segmentId");
        if (segmentId != newSegmentId) {
            segmentId = newSegmentId;
            TridentLogEventManager.getInstance().setUserId("" + segmentId);
        }
        List<ConfigListener> snapShot;
        // Copying under the lock lets listeners add or remove listeners during their callbacks
        // without holding the lock while they run.
        synchronized (listeners) {
            snapShot = new ArrayList<>(listeners);
        }
        for (ConfigListener listener : snapShot) {
            listener.onConfigChanged();
        }
    }
}
