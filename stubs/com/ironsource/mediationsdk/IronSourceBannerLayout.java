package com.ironsource.mediationsdk;

import android.app.Activity;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.sdk.BannerListener;

/**
 * Stand-in for IronSource's IronSourceBannerLayout (not the real SDK): a plain view group for a
 * banner.
 */
public class IronSourceBannerLayout extends FrameLayout {
    private ISBannerSize mSize;
    private BannerListener mBannerListener;

    IronSourceBannerLayout(Activity activity, ISBannerSize size) {
        super(activity);
        mSize = size;
    }

    public void setBannerListener(BannerListener listener) {
        mBannerListener = listener;
    }
}
