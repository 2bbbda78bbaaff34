package net.vallara.ads.common.notification;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import net.vallara.ads.common.utils.AppContext;

/**
 * Stand-in for the ad framework's in-app notifier: sends the action as a local broadcast.
 */
public class LocalBroadcaster {
    public static void send(String action) {
        if (AppContext.getContext() != null) {
            LocalBroadcastManager.getInstance(AppContext.getContext()).sendBroadcast(new Intent(action));
        }
    }
}
