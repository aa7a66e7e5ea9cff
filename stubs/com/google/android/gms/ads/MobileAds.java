package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for Google Mobile Ads' MobileAds (ads are not rebuilt here). The stand-in's ads load
 * at once, so there is nothing to set up.
 */
public class MobileAds {

    public static void initialize(Context context, String appId) {
    }
}
