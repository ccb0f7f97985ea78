package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.ResponseInfo;

/**
 * Stand-in for Google Mobile Ads' RewardedAd (not the real SDK). A load answers its callback on
 * the main looper; the ad is loaded from then until shown. Showing posts a full watch to the
 * show callback: opened, reward earned, closed.
 */
public class RewardedAd {
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private String mAdUnitId;
    private ResponseInfo mResponseInfo;
    private boolean mLoaded = false;

    public RewardedAd(Context context, String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void loadAd(AdRequest request, final RewardedAdLoadCallback callback) {
        if (TextUtils.isEmpty(mAdUnitId)) {
            throw new IllegalStateException("The ad unit id must be set before loadAd");
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mLoaded = true;
                mResponseInfo = new ResponseInfo();
                callback.onRewardedAdLoaded();
            }
        });
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    /**
     * Does nothing unless the ad is loaded.
     */
    public void show(Activity activity, final RewardedAdCallback callback) {
        if (!mLoaded) {
            return;
        }
        mLoaded = false;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onRewardedAdOpened();
                callback.onUserEarnedReward(new RewardItem());
                callback.onRewardedAdClosed();
            }
        });
    }

    /**
     * Null until the ad has loaded.
     */
    public ResponseInfo getResponseInfo() {
        return mResponseInfo;
    }
}
