package com.google.android.gms.ads;

/**
 * Stand-in for AdMob's AdListener (obfuscated b_2): a() loaded, a(int) failed to load, b()
 * opened, c() closed, d() left the app, f() impression.
 */
public abstract class b_2 {
    public void a() {
    }

    public void a(int errorCode) {
    }

    public void b() {
    }

    public void c() {
    }

    public void d() {
    }

    public void f() {
    }
}
