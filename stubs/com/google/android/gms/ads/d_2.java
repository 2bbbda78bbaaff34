package com.google.android.gms.ads;

import android.os.Bundle;

/**
 * Stand-in for AdMob's AdRequest (obfuscated d_2) and its Builder (a_2).
 */
public final class d_2 {
    private d_2() {
    }

    public static final class a_2 {
        /** addNetworkExtrasBundle */
        public a_2 a(Class<?> adapterClass, Bundle extras) {
            return this;
        }

        /** setContentUrl */
        public a_2 c(String contentUrl) {
            return this;
        }

        /** build */
        public d_2 a() {
            return new d_2();
        }
    }
}
