// Stand-in for the ad-viewability SDK's session registry (not served), under the obfuscated name
// the tree walker (a/i/a_2) uses: no ad is ever shown, so no session is open and b() is empty.
package com.aldevio.avid.library.a.e;

import java.util.Collection;
import java.util.Collections;

public class a_2 {
    /** The open ad sessions. */
    public Collection<com.aldevio.avid.library.a.f.a.a_2> b() {
        return Collections.emptyList();
    }
}
