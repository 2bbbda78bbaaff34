// Stand-in for Fabric's Crashlytics kit (not served by any registry): the kit handed to
// Fabric.with; it reports nothing.
package com.crashlytics.android;

public class Crashlytics {
}
