/*
 * Lazily created singleton that answers ad settings questions. The on/off switches and preload
 * period come straight from ConfigManager along nested key paths, with defaults of false and 30.
 * Entry, switch, interval, limit and count queries are forwarded to the AdConfigCache singleton.
 */
package com.talsaria.ad;

import com.tormerio.commons.config.ConfigManager;

class AdConfig {

  private static volatile AdConfig instance;

  static AdConfig getInstance() {
    // Double-checked locking: the volatile field lets callers skip the lock once the instance
    // exists, and the second check stops two threads from both constructing one.
    if (instance == null) {
      synchronized (AdConfig.class) {
        if (instance == null) {
          instance = new AdConfig();
        }
      }
    }
    return instance;
  }

  private AdConfig() {
  }

  boolean isAllAdEnabled() {
    return ConfigManager.getBoolean(false, new String[]{"Application", "CGAds", "Config", "AllAdSwitch"});
  }

  boolean isInterstitialAdEnabled() {
    return ConfigManager.getBoolean(false, new String[]{"Application", "CGAds", "Config", "InterstitialAdSwitch"});
  }

  boolean isExpressAdEnabled() {
    return ConfigManager.getBoolean(false, new String[]{"Application", "CGAds", "Config", "ExpressAdSwitch"});
  }

  boolean isRewardAdEnabled() {
    return ConfigManager.getBoolean(false, new String[]{"Application", "CGAds", "Config", "RewardAdSwitch"});
  }

  boolean isFormatEnabled(String placement, AdTypes.Format format) {
    // The path embeds the format's enum name and the placement, so Interstitial with placement
    // "exit" reads Application/CGAds/Placement/Interstitial/exit/Switch.
    return ConfigManager.getBoolean(false, new String[]{"Application", "CGAds", "Placement", format.name(), placement, "Switch"});
  }

  boolean isSwitchOn(String switchKey) {
    return AdConfigCache.getInstance().isSwitchOn(switchKey);
  }

  /**
   * @return 广告预加载间隔，单位：毫秒
   */
  int getPreLoadPeriodMs() {
    // The configured value is in seconds, so the default 30 becomes 30000.
    return 1000 * ConfigManager.getInt(30, new String[]{"Application", "CGAds", "Config", "AdsPreLoadPeriod"});
  }

  boolean isEntryEnabled(String entryKey) {
    return AdConfigCache.getInstance().isEntryEnabled(entryKey);
  }

  /**
   * Only the Interstitial and Reward formats can yield a stored value; Express always gets
   * defaultValue back.
   */
  float getInterval(String entryKey, AdTypes.Format format, float defaultValue) {
    return AdConfigCache.getInstance().getFloatValue(entryKey, format, defaultValue);
  }

  int getLimit(String entryKey) {
    return AdConfigCache.getInstance().getLimit(entryKey);
  }

  int getCount(String entryKey) {
    return AdConfigCache.getInstance().getCount(entryKey);
  }

}
