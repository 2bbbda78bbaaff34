// Stand-in for the particle-effect library that the code calls by its obfuscated name com.d.a.c
// (a particle system: built with an activity, a particle count, the particle bitmap and a time to
// live; given a speed range; then fired once from a view). No registry serves it, so the burst
// shows nothing.
package com.d.a;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

public class c {
    public c(Activity activity, int maxParticles, Bitmap bitmap, long timeToLive) {
    }

    public c a(float speedMin, float speedMax) {
        return this;
    }

    public void a(View emitter, int particleCount) {
    }
}
