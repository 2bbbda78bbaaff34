// Stand-in for the ad-viewability SDK's view kinds (not served), under the obfuscated name the tree
// walker (a/i/a_2) returns.
package com.aldevio.avid.library.a.i;

public enum c {
    ROOT_VIEW, OBSTRUCTION_VIEW, UNDERLYING_VIEW
}
