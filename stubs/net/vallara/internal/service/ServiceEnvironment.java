package net.vallara.internal.service;

import android.content.Context;

/**
 * Stand-in for the maker's service environment of the IAP code: the application context and the
 * flag that points receipt checks at the test server. The IAP entry that sets them is still to
 * be written (issue 12); until then both are unset.
 */
public class ServiceEnvironment {
    private static Context context;
    private static Object testFlag;

    public static Context getContext() {
        return context;
    }

    public static Object getTestFlag() {
        return testFlag;
    }
}
