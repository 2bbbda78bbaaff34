// Stand-in for Google Play services' ClientSettings (not served), under the obfuscated name the
// code uses: the settings a service client is made with; it holds none.
package com.google.android.gms.common.internal;

public final class d {
}
