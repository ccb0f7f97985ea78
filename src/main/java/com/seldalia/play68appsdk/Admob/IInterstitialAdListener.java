package com.seldalia.play68appsdk.Admob;

import com.google.android.gms.ads.AdListener;
import com.seldalia.play68appsdk.AdMobManager;

/**
 * Relays the legacy interstitial's AdMob events to AdMobManager under the fixed name
 * "interstitial".
 */
public class IInterstitialAdListener extends AdListener {
    public static String name = "interstitial";

    private AdMobManager mAdMobManager;

    public IInterstitialAdListener(AdMobManager am) {
        mAdMobManager = am;
    }

    @Override
    public void onAdLoaded() {
        mAdMobManager.onLoaded(name);
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        mAdMobManager.onError(name, errorCode);
        // A failed ad is dropped, so the next load builds a new one.
        mAdMobManager.resetInterstitialAd();
    }

    @Override
    public void onAdOpened() {
        // AdMobManager reads the mediation name from the legacy slot, which is still filled here.
        mAdMobManager.onOpened(name);
    }

    @Override
    public void onAdLeftApplication() {
        mAdMobManager.onClicked(name);
    }

    @Override
    public void onAdClosed() {
        mAdMobManager.onClosed(name);
        mAdMobManager.onDisplayed(name);
        // A shown ad cannot be shown again, so the slot is emptied.
        mAdMobManager.resetInterstitialAd();
    }

    @Override
    public void onAdClicked() {
        mAdMobManager.onClicked(name);
    }
}
