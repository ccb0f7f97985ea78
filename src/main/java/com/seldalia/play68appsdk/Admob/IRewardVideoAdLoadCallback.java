/*
 * Passes a rewarded ad's load outcome to AdMobManager under the callback name fixed at
 * construction. On success, it also files the ad given at construction in the manager's
 * rewarded-ad map under that same name.
 */
package com.seldalia.play68appsdk.Admob;

import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.seldalia.play68appsdk.AdMobManager;

/**
 * Reports a V3 rewarded ad's load to AdMobManager under the callback name given at construction.
 */
public class IRewardVideoAdLoadCallback extends RewardedAdLoadCallback {
    private AdMobManager mAdMobManager;
    private String mCbName;
    private RewardedAd mRewardedAd;

    public IRewardVideoAdLoadCallback(AdMobManager am, String cbName, RewardedAd rewardedAd) {
        mAdMobManager = am;
        mCbName = cbName;
        mRewardedAd = rewardedAd;
    }

    @Override
    public void onRewardedAdLoaded() {
        mAdMobManager.onLoaded(mCbName);
        mAdMobManager.putRewardedAdMap(mCbName, mRewardedAd);
    }

    @Override
    public void onRewardedAdFailedToLoad(int errorCode) {
        // A failed load stores nothing in the map, so only loaded ads are filed under the name.
        mAdMobManager.onError(mCbName, errorCode);
    }
}
