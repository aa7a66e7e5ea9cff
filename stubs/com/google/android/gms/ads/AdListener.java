package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' AdListener (not served by any registry), with the short names the
 * app's listeners override: c() an ad loaded, d() it opened, a() it closed, e() the user left the
 * app through it (never, here).
 */
public abstract class AdListener {

    /** onAdClosed */
    public void a() {
    }

    /** onAdLoaded */
    public void c() {
    }

    /** onAdOpened */
    public void d() {
    }

    /** onAdLeftApplication */
    public void e() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
