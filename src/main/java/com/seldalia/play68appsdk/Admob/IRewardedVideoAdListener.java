/*
 * Reports the events of the older Google rewarded-video API to an AdMobManager, always under the
 * fixed name "rewarded_video". Completion or reward sets isFinished, and the close handler uses it
 * to report either a normal close or error -1. Both close and load failure clear the manager's
 * isRewardedVideoPlaying flag and call resetRewardedVideoAd.
 */
package com.seldalia.play68appsdk.Admob;

import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.seldalia.play68appsdk.AdMobManager;

public class IRewardedVideoAdListener implements RewardedVideoAdListener {
    public static String name = "rewarded_video";

    private AdMobManager mAdMobManager;
    /**
     * Starts false. It is set true by completion or reward, and close sets it back to false for the
     * next video.
     */
    private boolean isFinished = false;

    public IRewardedVideoAdListener(AdMobManager am) {
        mAdMobManager = am;
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        mAdMobManager.onLoaded(name);
    }

    @Override
    public void onRewardedVideoAdOpened() {
        mAdMobManager.onOpened(name);
    }

    @Override
    public void onRewardedVideoStarted() {

    }

    @Override
    public void onRewardedVideoAdClosed() {
        // A close after an open with neither completion nor reward reports error -1.
        if (!isFinished) {
            mAdMobManager.onError(name, -1);
        } else {
            mAdMobManager.onClosed(name);
        }
        isFinished = false;

        // reset state and requested ad object
        mAdMobManager.isRewardedVideoPlaying = false;
        mAdMobManager.resetRewardedVideoAd();
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        // Either a reward or completion alone is enough for the next close to count as finished,
        // but only the reward sends onDisplayed.
        isFinished = true;
        mAdMobManager.onDisplayed(name);
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {

    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        mAdMobManager.onError(name, errorCode);

        // reset state and requested ad object
        mAdMobManager.isRewardedVideoPlaying = false;
        mAdMobManager.resetRewardedVideoAd();
    }

    @Override
    public void onRewardedVideoCompleted() {
        isFinished = true;
    }
}
