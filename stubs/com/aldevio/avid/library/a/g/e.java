// Stand-in for the ad-viewability SDK's view check (not served), under the obfuscated name the
// tree walker (a/i/a_2) calls: a(view) = the view itself is set visible.
package com.aldevio.avid.library.a.g;

import android.view.View;

public final class e {
    private e() {
    }

    public static boolean a(View view) {
        return view.getVisibility() == View.VISIBLE;
    }
}
