// Stand-in for Google Play services' Preconditions (not served), under the obfuscated name the
// code calls: a(x) = checkNotNull.
package com.google.android.gms.common.internal;

public final class o {
    private o() {
    }

    public static <T> T a(T reference) {
        if (reference == null) {
            throw new NullPointerException("null reference");
        }
        return reference;
    }
}
