package com.qualano.alessio.topwallpapers.urls;

import android.util.DisplayMetrics;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * Base of the full-screen preview screens: holds the banner ad that a subclass loads into its
 * adContainer once that container has been laid out.
 */
public class BaseActivity extends AppCompatActivity {

    protected FrameLayout adContainer;
    protected AdView bannerAdView;

    /**
     * Puts a banner with the ad unit id of the given string resource into adContainer, as wide as
     * the container (or the screen before it is laid out), and loads it.
     */
    protected void loadBannerAd(int adUnitIdRes) {
        bannerAdView = new AdView(this);
        bannerAdView.setAdUnitId(getString(adUnitIdRes));
        adContainer.removeAllViews();
        adContainer.addView(bannerAdView);

        DisplayMetrics outMetrics = getResources().getDisplayMetrics();
        float adWidthPixels = adContainer.getWidth();
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }
        int adWidth = (int) (adWidthPixels / outMetrics.density);
        bannerAdView.setAdSize(AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth));
        bannerAdView.loadAd(new AdRequest.Builder().build());
    }
}
