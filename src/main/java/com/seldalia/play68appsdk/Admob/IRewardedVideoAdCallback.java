/*
 * Reports the events of one RewardedAd to an AdMobManager under the callback name given at
 * construction. An isFinished flag links the events: opening clears it, earning the reward sets
 * it, and closing reads it to report either a normal close or an error.
 */
package com.seldalia.play68appsdk.Admob;

import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.seldalia.play68appsdk.AdMobManager;

public class IRewardedVideoAdCallback extends RewardedAdCallback {
    public static String name = "rewarded_video";

    private AdMobManager mAdMobManager;
    private String mCbName;
    private RewardedAd mRewardedAd;
    /**
     * Starts true, so a close with no preceding open is reported as a normal close.
     */
    private boolean isFinished = true;

    public IRewardedVideoAdCallback(AdMobManager am, String cbName, RewardedAd rewardedAd) {
        mAdMobManager = am;
        mCbName = cbName;
        mRewardedAd = rewardedAd;
    }

    @Override
    public void onRewardedAdOpened() {
        super.onRewardedAdOpened();
        isFinished = false;

        String adapterName = "unknown";

        if (mRewardedAd != null && mRewardedAd.getResponseInfo() != null) {
            adapterName = mRewardedAd.getResponseInfo().getMediationAdapterClassName();
        }
        mAdMobManager.onOpened(mCbName, name, adapterName);
    }

    @Override
    public void onUserEarnedReward(RewardItem rewardItem) {
        isFinished = true;
        mAdMobManager.onDisplayed(mCbName);
    }

    @Override
    public void onRewardedAdClosed() {
        super.onRewardedAdClosed();
        // Opening and then closing without a reward leaves the flag false, so error -1 is sent
        // instead of a close; the flag is set back to true afterwards.
        if (!isFinished) {
            mAdMobManager.onError(mCbName, -1);
        } else {
            mAdMobManager.onClosed(mCbName);
        }
        isFinished = true;
    }

    @Override
    public void onRewardedAdFailedToShow(int errorCode) {
        super.onRewardedAdFailedToShow(errorCode);
        mAdMobManager.onError(mCbName, errorCode);
    }
}
