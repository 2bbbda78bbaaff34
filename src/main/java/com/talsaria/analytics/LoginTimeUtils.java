/*
 * Works out login-day and version facts from the app's first and current launch info;
 * getLoginDayCount counts whole days from the first launch to now through AppUtil.daysBetween.
 */
package com.talsaria.analytics;

import com.norsalix.game.colorfy.framework.utils.AppUtil;

public class LoginTimeUtils {
    public static int getLoginDayCount() {
        long firstLaunchTime = getFirstLaunchTime();
        int dayCount = AppUtil.daysBetween(firstLaunchTime, System.currentTimeMillis());
        return dayCount;
    }

    public static long getFirstLaunchTime() {
        return com.tormerio.app.framework.AppContext.getFirstLaunchInfo().launchTime;
    }

    /**
     * Return true if version changed.
     * @return true if changed, otherwise false
     */
    public static boolean isVersionChanged(){
        // Compares against the very first launch, not the previous one, so the result stays true
        // on every launch after any update.
        return com.tormerio.app.framework.AppContext.getFirstLaunchInfo().versionCode != com.tormerio.app.framework.AppContext.getCurrentLaunchInfo().versionCode;
    }
}
