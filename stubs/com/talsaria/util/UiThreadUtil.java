package com.talsaria.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the maker's main-thread poster (also seen as com.talsaria.util.TaskRunner): runs a
 * task later on the main thread.
 */
public class UiThreadUtil {

    public static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    public static void postDelayed(long delayMillis, Runnable task) {
        new Handler(Looper.getMainLooper()).postDelayed(task, delayMillis);
    }
}
