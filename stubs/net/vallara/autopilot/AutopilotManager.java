package net.vallara.autopilot;

import android.app.Application;
import android.content.Intent;

import net.vallara.common.permission.PermissionUtils;

/**
 * Stand-in for the maker's remote-config (Autopilot) client. There is no server to fetch from:
 * the config in the app is all there is, so initialize announces the fetch as finished at once.
 */
public class AutopilotManager {

    public static void initialize(Application application) {
        Intent intent = new Intent("net.vallara.autopilot.CONFIG_FETCH_FINISHED");
        intent.setPackage(application.getPackageName());
        application.sendBroadcast(intent, PermissionUtils.getBroadcastPermission(application));
    }
}
