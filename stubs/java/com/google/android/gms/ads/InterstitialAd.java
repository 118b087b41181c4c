package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for Google Mobile Ads, which the registry does not serve: no ad ever loads, so
 * isLoaded() answers false and there is never anything to show.
 */
public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
    }

    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        // Always false here; the real class answers true once loadAd has loaded an ad.
        return false;
    }

    public void show() {
    }
}
