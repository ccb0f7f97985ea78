/*
 * Relays Google Mobile Ads interstitial events for one InterstitialAd to an AdMobManager, keyed by
 * the callback name given at construction. A load reports the event and then stores the ad in the
 * manager's interstitial map. An open reports the mediation adapter class name, or "unknown" when
 * there is no response info. Clicks and leaving the app are both reported as a click.
 */
package com.seldalia.play68appsdk.Admob;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.seldalia.play68appsdk.AdMobManager;

public class IInterstitialAdCallback extends AdListener {
    public static String name = "interstitial";

    private InterstitialAd mInterstitialAd;
    private AdMobManager mAdMobManager;
    private String mCbName;

    public IInterstitialAdCallback(AdMobManager am, String cbName, InterstitialAd interstitialAd) {
        mAdMobManager = am;
        mCbName = cbName;
        mInterstitialAd = interstitialAd;
    }

    @Override
    public void onAdLoaded() {
        mAdMobManager.onLoaded(mCbName);
        mAdMobManager.putInterstitialAdMap(mCbName, mInterstitialAd);
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        mAdMobManager.onError(mCbName, errorCode);
    }

    @Override
    public void onAdOpened() {
        String adapterName = "unknown";
        if (mInterstitialAd != null && mInterstitialAd.getResponseInfo() != null) {
            adapterName = mInterstitialAd.getResponseInfo().getMediationAdapterClassName();
        }
        mAdMobManager.onOpened(mCbName, name, adapterName);
    }

    @Override
    public void onAdLeftApplication() {
        mAdMobManager.onClicked(mCbName);
    }

    @Override
    public void onAdClosed() {
        // A close produces two reports in order, closed then displayed; no other event in this
        // class reports a display.
        mAdMobManager.onClosed(mCbName);
        mAdMobManager.onDisplayed(mCbName);
    }


    @Override
    public void onAdClicked() {
        mAdMobManager.onClicked(mCbName);
    }
}
