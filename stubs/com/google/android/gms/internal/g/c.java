// Stand-in for Google Play services' Phenotype service proxy (not served), under the obfuscated name
// the Phenotype client (internal/g/e) uses: wraps a remote binder.
package com.google.android.gms.internal.g;

import android.os.IBinder;

public class c implements b {
    private final IBinder remote;

    public c(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }
}
