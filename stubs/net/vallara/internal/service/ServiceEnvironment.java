package net.vallara.internal.service;

import android.content.Context;

/**
 * Stand-in for the maker's service environment of the IAP code: the application context, which
 * IapManager.initialize sets, and the flag that points receipt checks at the test server, which
 * nothing sets.
 */
public class ServiceEnvironment {
    private static Context context;
    private static Object testFlag;

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        ServiceEnvironment.context = context;
    }

    public static Object getTestFlag() {
        return testFlag;
    }
}
