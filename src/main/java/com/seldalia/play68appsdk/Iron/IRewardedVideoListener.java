/*
 * Forwards IronSource rewarded-video events to an IronSourceManager under a callback name that
 * defaults to "rewarded_video" and can be changed with setCbName. Availability becoming true is
 * reported as a load, and availability becoming false is not reported. An isFinished flag is
 * cleared on open and set when the video ends or rewards. Closing reads it to report either a
 * normal close or error -1.
 */
package com.seldalia.play68appsdk.Iron;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;
import com.seldalia.play68appsdk.IronSourceManager;
import com.seldalia.play68appsdk.Lib.Util;

public class IRewardedVideoListener implements RewardedVideoListener {

    public static String name = "rewarded_video";

    private IronSourceManager mIronSourceManager;
    /**
     * Defaults to false. Only open and show failure clear it; close does not reset it.
     */
    private boolean isFinished;
    private String cbName = name;

    public IRewardedVideoListener(IronSourceManager am) {
        mIronSourceManager = am;
    }

    public void setCbName(String cbName) {
        this.cbName = cbName;
    }

    @Override
    public void onRewardedVideoAdOpened() {
        mIronSourceManager.onOpened(cbName);
        isFinished = false;
    }

    @Override
    public void onRewardedVideoAdClosed() {
        // Open, ended, then close gives a normal close even without a reward. Open then close with
        // neither ended nor rewarded gives error -1.
        if (isFinished) {
            mIronSourceManager.onClosed(cbName);
        } else {
            mIronSourceManager.onError(cbName, -1);
        }
    }

    @Override
    public void onRewardedVideoAvailabilityChanged(boolean available) {
        if (available) {
            this.mIronSourceManager.onLoaded(cbName);
        }
    }

    @Override
    public void onRewardedVideoAdStarted() {
        Util.log("IronSource test start");
    }

    @Override
    public void onRewardedVideoAdEnded() {
        Util.log("IronSource test end");
        this.isFinished = true;
    }

    @Override
    public void onRewardedVideoAdRewarded(Placement placement) {
        this.mIronSourceManager.onDisplayed(cbName);
        isFinished = true;
    }

    @Override
    public void onRewardedVideoAdShowFailed(IronSourceError ironSourceError) {
        this.isFinished = false;
        this.mIronSourceManager.onError(cbName, ironSourceError.getErrorCode());
        Util.error("Iron Source Rewarded" + ironSourceError.getErrorMessage());
    }

    @Override
    public void onRewardedVideoAdClicked(Placement placement) {
        this.mIronSourceManager.onClicked(cbName);
    }
}
