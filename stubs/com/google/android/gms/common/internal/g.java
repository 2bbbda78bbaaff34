// Stand-in for Google Play services' GmsClient (not served), under the obfuscated name the code
// uses: the base of a client for one Play services service. It never binds: with no Play services
// on the device, no service is reached.
package com.google.android.gms.common.internal;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.common.api.f;

public abstract class g {
    protected g(Context context, Looper looper, int serviceId, d settings, f.a callbacks, f.b failureListener) {
    }

    /** The minimum Play services version the service needs. */
    public abstract int g();

    /** The service's interface descriptor. */
    protected abstract String k();

    /** The action that starts the service. */
    protected abstract String i();

    /** Wraps the service's binder. */
    protected abstract IInterface a(IBinder binder);
}
