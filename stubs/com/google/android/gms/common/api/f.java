// Stand-in for Google Play services' GoogleApiClient (not served), under the obfuscated name the
// code uses: only its callback types a (ConnectionCallbacks) and b (OnConnectionFailedListener).
package com.google.android.gms.common.api;

public abstract class f {
    public interface a {
    }

    public interface b {
    }
}
