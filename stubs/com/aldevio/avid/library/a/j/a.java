// Stand-in for the ad-viewability SDK's obstruction list of a session (not served); the tree walker
// (a/i/a_2) reads it through the session's j().
package com.aldevio.avid.library.a.j;

import java.util.Collection;

public interface a {
    Collection<b> a();
}
