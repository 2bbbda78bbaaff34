// Stand-in for the ad-viewability SDK's ad session (not served), under the obfuscated name the tree
// walker (a/i/a_2) uses; none is ever opened (see a/e/a_2).
package com.aldevio.avid.library.a.f.a;

import android.view.View;

public interface a_2 {
    /** The session's id. */
    String c();

    /** The ad's view, or null. */
    View d();

    /** Whether the session is ready. */
    boolean g();

    /** The views declared as obstructions. */
    com.aldevio.avid.library.a.j.a j();
}
