/*
 * Holds ad settings read once from AutopilotCache when the singleton is first built. loadDefaults
 * fills one map with named ad entries, each parsed from an underscore-separated string, and
 * another with boolean switches. The maps are filled only during construction and are not changed
 * later. A lookup returns the stored field, or false, 0 or the caller's default when the key is
 * absent.
 */
package com.talsaria.ad;

import com.norsalix.game.colorfy.framework.autopilot.AutopilotCache;

import java.util.HashMap;
import java.util.Map;

class AdConfigCache {

  private static volatile AdConfigCache instance;

  private final Map<String, ConfigEntry> entries = new HashMap<>();
  private final Map<String, Boolean> switches = new HashMap<>();

  private AdConfigCache() {
    loadDefaults();
  }

  static AdConfigCache getInstance() {
    if (instance == null) {
      synchronized (AdConfigCache.class) {
        if (instance == null) {
          instance = new AdConfigCache();
        }
      }
    }
    return instance;
  }

  boolean isSwitchOn(String key) {
    if (switches.containsKey(key)) {
      // Stored values come from readSwitch's primitive result, so unboxing never meets null.
      return switches.get(key);
    } else {
      return false;
    }
  }

  boolean isEntryEnabled(String key) {
    if (entries.containsKey(key) && entries.get(key) != null) {
      return entries.get(key).enabled;
    } else {
      return false;
    }
  }

  float getFloatValue(String key, AdTypes.Format format, float defaultValue) {
    // The entry's int value widens to float, so an Interstitial entry read from "30_60_3_50_2"
    // returns 30.0f.
    switch (format) {
      case Interstitial:
        if (entries.containsKey(key) && entries.get(key) != null) {
          return entries.get(key).interstitialValue;
        }
        break;
      case Reward:
        if (entries.containsKey(key) && entries.get(key) != null) {
          return entries.get(key).rewardValue;
        }
        break;
    }
    return defaultValue;
  }

  int getLimit(String key) {
    if (entries.containsKey(key) && entries.get(key) != null) {
      return entries.get(key).limit;
    } else {
      return 0;
    }
  }

  int getCount(String key) {
    if (entries.containsKey(key) && entries.get(key) != null) {
      return entries.get(key).count;
    } else {
      return 0;
    }
  }

  /**
   * Each ad name is bound to a factor name taken from an enum constant. Entries are read under the
   * Interstitial topic and switches under the Other topic.
   */
  private void loadDefaults() {
    // Interstitial Ads Config
    entries.put("before", readEntry(ConfigKey.enter_interstitial_cfg.name()));
    entries.put("exit", readEntry(ConfigKey.exit_interstitial_cfg.name()));
    entries.put("picture_completed", readEntry(ConfigKey.complete_interstitial_cfg.name()));
    entries.put("change_pen_1", readEntry(ConfigKey.cp1_interstitial_cfg.name()));
    entries.put("change_pen_other", readEntry(ConfigKey.cpother_interstitial_cfg.name()));
    // Boot Ads Config
    entries.put("ad_cold_boot", readEntry(ConfigKey.cold_boot_cfg.name()));
    entries.put("ad_warm_boot", readEntry(ConfigKey.warm_boot_cfg.name()));
    // Other Ads Config
    switches.put("drawing", readSwitch(SwitchKey.ad_banner.name(), true));
    switches.put("bomb", readSwitch(SwitchKey.ad_reward_standard.name(), false));
    switches.put("fall_bomb", readSwitch(SwitchKey.ad_reward_drop.name(), false));
  }

  /**
   * @param factor name of the factor whose value has the form 0_0_0_0_0
   */
  private ConfigEntry readEntry(String factor) {
    // The default string parses to five zeros, which gives a disabled entry.
    return new ConfigEntry(AutopilotCache.getInstance().getString(Topic.Interstitial.topic, factor, "0_0_0_0_0", AutopilotCache.CachePolicy.LifeTime));
  }

  private boolean readSwitch(String factor, boolean defaultValue) {
    return AutopilotCache.getInstance().getBoolean(Topic.Other.topic, factor, defaultValue, AutopilotCache.CachePolicy.LifeTime);
  }

  /**
   * Each constant carries the topic id that is passed to AutopilotCache.
   */
  private enum Topic {

    Other("topic-749ci120d"),
    Interstitial("topic-75n23bqtw");

    String topic;

    Topic(String topic) {
      this.topic = topic;
    }

  }

  private enum ConfigKey {
    // 插页广告
    enter_interstitial_cfg,
    exit_interstitial_cfg,
    complete_interstitial_cfg,
    cp1_interstitial_cfg,
    cpother_interstitial_cfg,
    // 开屏广告
    cold_boot_cfg,
    warm_boot_cfg
  }

  private enum SwitchKey {
    ad_banner,
    ad_reward_standard,
    ad_reward_drop
  }

  class ConfigEntry {

    final boolean enabled;
    final int interstitialValue;
    final int rewardValue;
    final int limit;
    final float ratio;
    final int count;

    ConfigEntry(String factor) {
      // split drops trailing empty strings, so "1_2_3_4_" yields four parts and falls to the
      // all-zero branch. A part that is not an integer makes parseInt throw out of the
      // constructor.
      String[] cfg = factor.split("_");
      if (cfg.length == 5) {
        // Five underscore-separated integers; the fourth is a percentage.
        interstitialValue = Integer.parseInt(cfg[0]);
        rewardValue = Integer.parseInt(cfg[1]);
        limit = Integer.parseInt(cfg[2]);
        // The fourth field is a percentage, so 50 becomes 0.5f.
        ratio = Integer.parseInt(cfg[3]) / 100.0f;
        count = Integer.parseInt(cfg[4]);
        // Only the first number decides enabled, so "0_60_3_50_2" is disabled even though its
        // reward value is 60.
        enabled = interstitialValue != 0;
      } else {
        interstitialValue = 0;
        rewardValue = 0;
        limit = 0;
        ratio = 0.0f;
        count = 0;
        enabled = false;
      }
    }

  }

}
