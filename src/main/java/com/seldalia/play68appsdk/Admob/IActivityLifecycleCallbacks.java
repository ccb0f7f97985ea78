/*
 * Forwards only resume and pause to a legacy rewarded video ad, and only for the one activity
 * given at construction. The methods run once this object is registered as application lifecycle
 * callbacks, and the other five callbacks are empty.
 */
package com.seldalia.play68appsdk.Admob;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.google.android.gms.ads.reward.RewardedVideoAd;

/**
 * Pauses and resumes the given legacy rewarded video along with the given activity. Other
 * activities and other lifecycle events are ignored.
 */
public class IActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    /**
     * Compared by reference, so events from any other instance do nothing, including a recreated
     * activity of the same class.
     */
    private Activity mActivity;
    /**
     * May be null, and then both forwarding methods do nothing.
     */
    private RewardedVideoAd mRewardedVideoAd;

    public IActivityLifecycleCallbacks(Activity activity, RewardedVideoAd rewardedVideoAd) {
        mActivity = activity;
        mRewardedVideoAd = rewardedVideoAd;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (activity == mActivity && mRewardedVideoAd != null) {
            mRewardedVideoAd.resume(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (activity == mActivity && mRewardedVideoAd != null) {
            mRewardedVideoAd.pause(activity);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
