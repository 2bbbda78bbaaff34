// Stand-in for Fabric's entry point io.fabric.sdk.android.Fabric (not served by any registry):
// starting the kits does nothing, since no crash report is ever sent.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    public static void with(Context context, Object... kits) {
    }
}
