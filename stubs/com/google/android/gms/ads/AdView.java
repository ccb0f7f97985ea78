package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for Google Mobile Ads' AdView (not the real SDK): a plain view group that holds the
 * loaded banner as its child view. A load answers on the main looper, so a listener set after
 * loadAd still hears it; nothing is heard once the view is destroyed.
 */
public class AdView extends FrameLayout {
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private AdSize mAdSize;
    private String mAdUnitId;
    private AdListener mAdListener;
    private ResponseInfo mResponseInfo;
    private boolean mDestroyed = false;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        mAdSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        mAdListener = listener;
    }

    public void loadAd(AdRequest request) {
        if (mAdSize == null || TextUtils.isEmpty(mAdUnitId)) {
            throw new IllegalStateException("The ad size and ad unit id must be set before loadAd");
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mDestroyed) {
                    return;
                }
                mResponseInfo = new ResponseInfo();
                removeAllViews();
                addView(new View(getContext()));
                if (mAdListener != null) {
                    mAdListener.onAdLoaded();
                }
            }
        });
    }

    public void destroy() {
        mDestroyed = true;
    }

    /**
     * Null until the banner has loaded.
     */
    public ResponseInfo getResponseInfo() {
        return mResponseInfo;
    }
}
