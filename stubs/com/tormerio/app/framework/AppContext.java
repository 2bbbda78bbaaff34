package com.tormerio.app.framework;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Process;

import java.util.UUID;

/**
 * Stand-in for the maker's Application base (also seen as app.framework.b, app.framework.a_2 and
 * app.c.c): the application context, the process name, the app version of the first and of the
 * current launch, the user id of this install and the debug flag.
 */
public class AppContext extends Application {

    /** True when the app is built debuggable; a test may set it. */
    public static boolean isDebugBuild;

    private static final String PREFS = "app_framework";

    private static AppContext context;
    private static LaunchInfo firstLaunchInfo;
    private static LaunchInfo currentLaunchInfo;

    /** The app version and OS version that a launch ran, and when the launch was. */
    public static class LaunchInfo {
        public final int versionCode;
        public final String versionName;
        public final String osVersion;
        public final long launchTime;

        LaunchInfo(int versionCode, String versionName, String osVersion, long launchTime) {
            this.versionCode = versionCode;
            this.versionName = versionName;
            this.osVersion = osVersion;
            this.launchTime = launchTime;
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        context = this;
        firstLaunchInfo = null;
        currentLaunchInfo = null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        isDebugBuild = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        // Saved at the first launch, whether or not anything asks for it then.
        getFirstLaunchInfo();
    }

    public static Application getContext() {
        return context;
    }

    public static String getProcessName() {
        if (Build.VERSION.SDK_INT >= 28) {
            return Application.getProcessName();
        }
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
            if (info.pid == Process.myPid()) {
                return info.processName;
            }
        }
        return null;
    }

    public static synchronized LaunchInfo getCurrentLaunchInfo() {
        if (currentLaunchInfo == null) {
            int versionCode = 0;
            String versionName = "";
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                versionCode = info.versionCode;
                versionName = info.versionName;
            } catch (Exception e) {
                // Not installed as a package: version 0.
            }
            currentLaunchInfo = new LaunchInfo(versionCode, versionName, Build.VERSION.RELEASE, System.currentTimeMillis());
        }
        return currentLaunchInfo;
    }

    /** The launch info of the first launch of this install, saved at that launch. */
    public static synchronized LaunchInfo getFirstLaunchInfo() {
        if (firstLaunchInfo == null) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            if (!prefs.contains("first_launch_time")) {
                LaunchInfo current = getCurrentLaunchInfo();
                prefs.edit().putInt("first_version_code", current.versionCode)
                        .putString("first_version_name", current.versionName)
                        .putString("first_os_version", current.osVersion)
                        .putLong("first_launch_time", current.launchTime).apply();
            }
            firstLaunchInfo = new LaunchInfo(prefs.getInt("first_version_code", 0),
                    prefs.getString("first_version_name", ""), prefs.getString("first_os_version", ""),
                    prefs.getLong("first_launch_time", 0));
        }
        return firstLaunchInfo;
    }

    /** The user id: a random id made at the first call and kept for this install. */
    public static synchronized String getInstallId() {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String userId = prefs.getString("user_id", null);
        if (userId == null) {
            userId = UUID.randomUUID().toString();
            prefs.edit().putString("user_id", userId).apply();
        }
        return userId;
    }
}
