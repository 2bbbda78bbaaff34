package com.talsaria.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the maker's looper helper (also seen as com.talsaria.util.ThreadUtils): runs a task
 * on the thread of a looper, at once when called on that thread, else queued to it.
 */
public class LooperUtils {

    public static void runOnLooper(Looper looper, Runnable task) {
        if (Looper.myLooper() == looper) {
            task.run();
        } else {
            new Handler(looper).post(task);
        }
    }
}
