package net.vallara.logevent.util;

import android.content.Context;

import com.google.gson.JsonObject;

/**
 * Stand-in for the event logger's hook that may add fields to an upload; as its name says, it
 * adds none.
 */
public class NoOpReporter {
    public static void report(Context context, JsonObject payload) {
    }
}
