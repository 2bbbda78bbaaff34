package net.vallara.common.permission;

import android.content.Context;

/**
 * Stand-in for the maker's permission helper: the permission that guards the SDK's broadcasts
 * inside the app, the app's own signature permission declared in the manifest.
 */
public class PermissionUtils {

    public static String getBroadcastPermission(Context context) {
        return context.getPackageName() + ".permission.BROADCAST";
    }
}
