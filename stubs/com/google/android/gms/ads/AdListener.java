package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' AdListener (not the real SDK): the events of a banner or an
 * interstitial. Every event does nothing unless overridden.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdClicked() {
    }
}
