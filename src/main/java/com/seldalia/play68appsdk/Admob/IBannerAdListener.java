package com.seldalia.play68appsdk.Admob;

import com.google.android.gms.ads.AdListener;
import com.seldalia.play68appsdk.AdMobManager;

/**
 * Relays the legacy banner's AdMob events to AdMobManager under the fixed name "banner".
 */
public class IBannerAdListener extends AdListener {
    public static String name = "banner";

    private AdMobManager mAdMobManager;

    public IBannerAdListener(AdMobManager am) {
        mAdMobManager = am;
    }

    @Override
    public void onAdLoaded() {
        mAdMobManager.onLoaded(name);
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        mAdMobManager.onError(name, errorCode);
    }

    @Override
    public void onAdOpened() {
        // AdMobManager reads the mediation name from the legacy banner.
        mAdMobManager.onOpened(name);
    }
}
