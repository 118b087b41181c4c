package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads, which the registry does not serve: the events of an ad. The
 * stand-in InterstitialAd never loads one, so none of them comes.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
