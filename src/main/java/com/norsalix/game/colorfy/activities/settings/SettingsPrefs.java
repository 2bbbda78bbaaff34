/*
 * Process-wide settings store: both toggles keep booleans under storageKey and fall back to a
 * ConfigManager default when no value has been stored. Changing the prop-items setting also posts
 * "key_props_visibility_change" with the new value. isSettingsEnabled reads only a ConfigManager
 * feature switch, defaulting to false.
 */
package com.norsalix.game.colorfy.activities.settings;

import com.tormerio.commons.config.ConfigManager;
import com.tormerio.commons.events.EventManager;
import com.tormerio.commons.params.EventParams;
import com.norsalix.game.colorfy.framework.utils.SharedPrefsUtil;

public class SettingsPrefs {

    private static final SettingsPrefs instance = new SettingsPrefs();
    private final String storageKey = "Key_Settings_Storage";
    private final String vibrationKey = "Key_Vibration_Enabled";
    private final String propItemsKey = "Key_PropItems_Enabled";

    public SettingsPrefs() {

    }

    public static SettingsPrefs getInstance() {
        return instance;
    }

    public boolean isSettingsEnabled() {
        return ConfigManager.getBoolean(false, new String[]{"Application", "FeatureSwitch", "SettingsEnable"});
    }

    public boolean isVibrationEnabled() {
        // The default is read from Application/SettingsConfig/vibrationDefaultSwitch, or true when
        // that config is absent.
        return SharedPrefsUtil.getBooleanInPrefs(storageKey, vibrationKey, ConfigManager.getBoolean(true, new String[]{"Application", "SettingsConfig", "vibrationDefaultSwitch"}));
    }

    /**
     * synchronized orders writers on the single instance; the getters are not synchronized.
     */
    public synchronized void setVibrationEnabled(boolean value) {
        SharedPrefsUtil.putBooleanInPrefs(storageKey, vibrationKey, value);
    }

    public boolean isPropItemsEnabled() {
        return SharedPrefsUtil.getBooleanInPrefs(storageKey, propItemsKey, ConfigManager.getBoolean(true, new String[]{"Application", "SettingsConfig", "itemsDefaultSwitch"}));
    }

    public synchronized void setPropItemsEnabled(boolean value) {
        SharedPrefsUtil.putBooleanInPrefs(storageKey, propItemsKey, value);
        EventParams params = new EventParams();
        // key_visible carries the new value, so listeners need not read the preference themselves.
        params.putBoolean("key_visible", value);
        EventManager.post("key_props_visibility_change", params);
    }
}
