// Stand-in for Google Play services' Phenotype service interface (not served), under the obfuscated
// name the Phenotype client (internal/g/e) uses.
package com.google.android.gms.internal.g;

import android.os.IInterface;

public interface b extends IInterface {
}
