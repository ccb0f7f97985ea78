package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/**
 * Stand-in for Google Mobile Ads' InterstitialAd (not the real SDK). A load answers on the main
 * looper, so a listener set after loadAd still hears it; the ad is loaded from then until shown.
 * Showing posts its life to the listener: opened, then closed.
 */
public class InterstitialAd {
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private String mAdUnitId;
    private AdListener mAdListener;
    private ResponseInfo mResponseInfo;
    private boolean mLoaded = false;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        mAdListener = listener;
    }

    public void loadAd(AdRequest request) {
        if (TextUtils.isEmpty(mAdUnitId)) {
            throw new IllegalStateException("The ad unit id must be set before loadAd");
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mLoaded = true;
                mResponseInfo = new ResponseInfo();
                if (mAdListener != null) {
                    mAdListener.onAdLoaded();
                }
            }
        });
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    /**
     * Does nothing unless the ad is loaded.
     */
    public void show() {
        if (!mLoaded) {
            return;
        }
        mLoaded = false;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mAdListener != null) {
                    mAdListener.onAdOpened();
                    mAdListener.onAdClosed();
                }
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
