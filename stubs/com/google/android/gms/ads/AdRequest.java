package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' AdRequest (ads are not rebuilt here): a request carries
 * nothing, since the stand-in's ads load at once.
 */
public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
