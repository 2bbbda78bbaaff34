// Stand-in for the ad-viewability SDK's reference to an obstruction view (not served), under the
// obfuscated name the tree walker (a/i/a_2) uses.
package com.aldevio.avid.library.a.j;

public interface b {
    /** The view. */
    Object a();

    /** Whether the view is gone. */
    boolean b();
}
