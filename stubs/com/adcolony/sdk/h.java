package com.adcolony.sdk;

/**
 * Stand-in for AdColony's AdColonyInterstitialListener (obfuscated h): a(g) filled, a(m) not
 * filled, then the show events of a filled interstitial.
 */
public abstract class h {
    public abstract void a(g interstitial);

    public void a(m zone) {
    }

    public void a(g interstitial, String productId, int engagementType) {
    }

    public void b(g interstitial) {
    }

    public void c(g interstitial) {
    }

    public void d(g interstitial) {
    }

    public void e(g interstitial) {
    }

    public void f(g interstitial) {
    }

    public void g(g interstitial) {
    }

    public void h(g interstitial) {
    }
}
