/*
 * Relays Google Mobile Ads banner events for one banner view to an AdMobManager under the callback
 * name given at construction. A successful load reports the load and then stores the view in the
 * manager's view map; close and leave-application events do nothing.
 */
package com.seldalia.play68appsdk.Admob;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.seldalia.play68appsdk.AdMobManager;

public class IBannerAdCallback extends AdListener {
    public static String name = "banner";

    private AdMobManager mAdMobManager;
    private String mCbName;
    private AdView mBannerAdView;

    public IBannerAdCallback(AdMobManager am, String cbName, AdView bannerAdView) {
        mAdMobManager = am;
        mCbName = cbName;
        mBannerAdView = bannerAdView;
    }

    @Override
    public void onAdLoaded() {
        mAdMobManager.onLoaded(mCbName);
        mAdMobManager.putAdViewMap(mCbName, mBannerAdView);
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        mAdMobManager.onError(mCbName, errorCode);
    }

    @Override
    public void onAdOpened() {
        String adapterName = "unknown";
        // Reports "unknown" as the adapter unless both the view and its response info exist.
        if (mBannerAdView != null && mBannerAdView.getResponseInfo() != null) {
            adapterName = mBannerAdView.getResponseInfo().getMediationAdapterClassName();
        }
        mAdMobManager.onOpened(mCbName, name, adapterName);
    }

    @Override
    public void onAdClosed() {

    }


    @Override
    public void onAdLeftApplication() {

    }
}
