/*
 * Supplies the phenotype service details for a client built on the superclass. The constructor
 * passes the fixed number 51 and the caller's settings and callbacks upward. The overrides return
 * a version number, the service's interface descriptor, the start action, and a conversion from a
 * bound IBinder to an interface object.
 */
package com.google.android.gms.internal.g;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

public final class e extends com.google.android.gms.common.internal.g {
    public e(Context context, Looper looper, com.google.android.gms.common.internal.d settings, com.google.android.gms.common.api.f.a callbacks, com.google.android.gms.common.api.f.b failureListener) {
        super(context, looper, 51, settings, callbacks, failureListener);
    }

    @Override
    public final int g() {
        return 11925000;
    }

    @Override
    protected final String k() {
        return "com.google.android.gms.phenotype.internal.IPhenotypeService";
    }

    @Override
    protected final String i() {
        return "com.google.android.gms.phenotype.service.START";
    }

    @Override
    protected final IInterface a(IBinder binder) {
        if(binder == null) {
            return null;
        } else {
            // queryLocalInterface returns an object only when the binder is implemented in this
            // process; if that object is a b it is returned directly, otherwise the binder is
            // wrapped in a new c.
            IInterface service = binder.queryLocalInterface("com.google.android.gms.phenotype.internal.IPhenotypeService");
            return (b)(service instanceof b?(b)service:new c(binder));
        }
    }
}
