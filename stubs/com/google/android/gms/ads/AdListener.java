package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' AdListener (ads are not rebuilt here): an ad loaded, it opened,
 * it closed, the user left the app through it (never, here), or it failed to load.
 */
public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
