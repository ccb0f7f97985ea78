package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.ResponseInfo;

/**
 * Stand-in for Google Mobile Ads' legacy RewardedVideoAd (not the real SDK). A load answers on
 * the main looper; the video is loaded from then until shown. Showing posts a full watch to the
 * listener: opened, started, completed, rewarded, closed.
 */
public class RewardedVideoAd {
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private RewardedVideoAdListener mListener;
    private ResponseInfo mResponseInfo;
    private boolean mLoaded = false;

    public RewardedVideoAd(Context context) {
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        mListener = listener;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        if (TextUtils.isEmpty(adUnitId)) {
            throw new IllegalStateException("The ad unit id must be given to loadAd");
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mLoaded = true;
                mResponseInfo = new ResponseInfo();
                if (mListener != null) {
                    mListener.onRewardedVideoAdLoaded();
                }
            }
        });
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    /**
     * Does nothing unless the video is loaded.
     */
    public void show() {
        if (!mLoaded) {
            return;
        }
        mLoaded = false;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onRewardedVideoAdOpened();
                    mListener.onRewardedVideoStarted();
                    mListener.onRewardedVideoCompleted();
                    mListener.onRewarded(new RewardItem());
                    mListener.onRewardedVideoAdClosed();
                }
            }
        });
    }

    /**
     * The video plays through in one step here, so there is nothing to pause or resume.
     */
    public void pause(Context context) {
    }

    public void resume(Context context) {
    }

    /**
     * Null until the video has loaded.
     */
    public ResponseInfo getResponseInfo() {
        return mResponseInfo;
    }
}
