package com.norsalix.game.colorfy.framework.utils;

import android.content.Context;

/**
 * Opens this app's page in the store so the user can rate it.
 */
public class AppRateUtils {

    public static void openRatePage(Context context) {
        AppUtil.openUrl(context, "market://details?id=" + context.getPackageName());
    }
}
