package net.vallara.logevent.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Stand-in for the event logger's version texts: its own version and the app's.
 */
public class AppInfoUtil {
    public static String getSdkVersion(Context context) {
        return "1";
    }

    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
