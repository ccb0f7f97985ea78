/*
 * Wraps the IronSource ad SDK for interstitial, rewarded video and banner ads in one activity.
 * initSdk must run first, because it initialises the SDK and creates the three listeners that the
 * V3 methods use. Each V3 method stores the caller's cbName on the matching listener before
 * acting, and reports its immediate outcome through the hook methods at the end with that name as
 * the title. Only one banner layout is held at a time: both banner-creating methods close and
 * destroy the previous one first.
 */
package com.seldalia.play68appsdk;

import android.app.Activity;
import android.os.Handler;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.seldalia.play68appsdk.Iron.IBannerListener;
import com.seldalia.play68appsdk.Iron.IInterstitialListener;
import com.seldalia.play68appsdk.Iron.IRewardedVideoListener;

public class IronSourceManager {


    private Activity mActivity;

    private IInterstitialListener mIInterstitialListener;
    private IRewardedVideoListener mIRewardedVideoListener;
    private IBannerListener mIBannerListener;

    private IronSourceBannerLayout mIronSourceBannerLayout;

    static String LOADED = "loaded";
    static String ERROR = "error";
    static String OPENED = "opened";
    static String CLOSED = "closed";
    static String CLICKED = "clicked";
    static String DISPLAYED = "displayed";
    static String HIDDEN = "hidden";


    IronSourceManager(Activity activity) {
        this.mActivity = activity;
    }


    public void initSdk(String key) {
        IronSource.init(mActivity, key, IronSource.AD_UNIT.OFFERWALL, IronSource.AD_UNIT.INTERSTITIAL, IronSource.AD_UNIT.REWARDED_VIDEO, IronSource.AD_UNIT.BANNER);

        mIInterstitialListener = new IInterstitialListener(this);
        mIRewardedVideoListener = new IRewardedVideoListener(this);
        mIBannerListener = new IBannerListener(this);

        IronSource.setInterstitialListener(mIInterstitialListener);
        // No banner listener is registered globally; instead one is attached to each banner layout
        // when it is created.
        IronSource.setRewardedVideoListener(mIRewardedVideoListener);

        IronSource.shouldTrackNetworkState(mActivity, true);

    }

    void loadInterstitialAd() {
        IronSource.loadInterstitial();
    }

    void showInterstitialAd() {
        if (IronSource.isInterstitialReady()) {
            IronSource.showInterstitial();
        }
    }

    void loadRewardedVideoAd() {
        // Starts no load; it reports loaded only when a video is already available and stays
        // silent otherwise.
        if (IronSource.isRewardedVideoAvailable()) {
            onLoaded(IRewardedVideoListener.name);
        }
    }

    void showRewardedVideoAd() {
        if (IronSource.isRewardedVideoAvailable()) {
            IronSource.showRewardedVideo();
        } else {
            onError(IRewardedVideoListener.name, -2);
        }
    }

    /**
     * Replaces any current banner and adds the new one to the content at bottom centre while it
     * loads. Its listener is a fresh instance, so no cbName is set on it.
     */
    public void showBannerAd() {
        closeBannerAd();
        mIronSourceBannerLayout = IronSource.createBanner(mActivity, ISBannerSize.SMART);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER;
        mIronSourceBannerLayout.setBannerListener(new IBannerListener(this));
        IronSource.loadBanner(mIronSourceBannerLayout);
        mActivity.addContentView(mIronSourceBannerLayout, layoutParams);

    }

    void closeBannerAd() {
        if (mIronSourceBannerLayout != null) {
            removeBannerFromParent();
            mIronSourceBannerLayout.removeAllViews();
            IronSource.destroyBanner(mIronSourceBannerLayout);
        }
        mIronSourceBannerLayout = null;
    }

    /**
     * Answers at once when an interstitial is already ready; otherwise it stores the name on the
     * listener and then starts the load.
     */
    void loadInterstitialAdV3(String cbName) {
        if (IronSource.isInterstitialReady()) {
            onLoaded(cbName);
        } else {
            if (mIInterstitialListener != null) {
                mIInterstitialListener.setCbName(cbName);
            }
            IronSource.loadInterstitial();
        }
    }


    void showInterstitialAdV3(String cbName) {
        if (mIInterstitialListener != null) {
            mIInterstitialListener.setCbName(cbName);
        }
        if (IronSource.isInterstitialReady()) {
            IronSource.showInterstitial();
        } else {
            onError(cbName, 3);
        }
    }

    void loadRewardedVideoAdV3(String cbName) {
        if (mIRewardedVideoListener != null) mIRewardedVideoListener.setCbName(cbName);
        if (IronSource.isRewardedVideoAvailable()) {
            onLoaded(cbName);
        }
    }

    /**
     * Debounce flag for showing rewarded video, cleared 3000 ms (1500 * 2) after it is set by a
     * Handler on the calling thread's looper.
     */
    private boolean troubleClick = false;

    /**
     * Returns false and arms the flag when idle, and true while armed. For example, requests at 0
     * ms and 1000 ms give false then true, and one at 3500 ms gives false again.
     */
    private boolean isTroubleClick() {
        if (troubleClick) return true;
        troubleClick = true;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                troubleClick = false;
            }
        }, 1500 * 2);
        return false;
    }

    void showRewardedVideoAdV3(String cbName) {
        if (isTroubleClick()) {
            onError(cbName, -8);
            return;
        }
        if (mIRewardedVideoListener != null) {
            mIRewardedVideoListener.setCbName(cbName);
        }

        if (IronSource.isRewardedVideoAvailable()) {
            IronSource.showRewardedVideo();
        } else {
            onError(cbName, -2);
        }
    }
    /*
     * 异步创建banner
     * */

    public void getBannerAsyncV3(String cbName) {

        if (mIBannerListener != null) mIBannerListener.setCbName(cbName);
        // Creates and starts loading a banner without attaching it; showBannerAsyncV3 attaches it
        // later.
        closeBannerAd();
        mIronSourceBannerLayout = IronSource.createBanner(mActivity, ISBannerSize.SMART);
        mIronSourceBannerLayout.setBannerListener(mIBannerListener);
        IronSource.loadBanner(mIronSourceBannerLayout);

    }

    /**
     * Reports whether the banner was actually attached, which hideBannerAsyncV3 uses to tell
     * success from error.
     */
    private boolean removeBannerFromParent() {
        if (mIronSourceBannerLayout != null && mIronSourceBannerLayout.getParent() != null) {
            ((ViewGroup) mIronSourceBannerLayout.getParent()).removeView(mIronSourceBannerLayout);
            return true;
        }
        return false;
    }

    /*
     * 异步显示banner
     * */

    public void showBannerAsyncV3(String cbName, String settings) {
        if (mIBannerListener != null) {
            mIBannerListener.setCbName(cbName);
        }
        // Fails with -5 when no banner was created or it was already closed.
        if (mIronSourceBannerLayout == null) {
            onError(cbName, -5);
            return;
        }
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // settings is split on colons: the first part is ignored, the second picks top, center or
        // the bottom default, and the third is a pixel margin whose sign picks the side. For
        // example, "x:top:40" gives top centre with topMargin 40, and "x:bottom:-20" gives bottom
        // centre with bottomMargin 20.
        String[] arr = settings.split(":");
        layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER;
        if (arr.length > 1) {
            if (arr[1].equals("top")) layoutParams.gravity = Gravity.TOP | Gravity.CENTER;
            else if (arr[1].equals("center")) layoutParams.gravity = Gravity.CENTER;
        }
        if (arr.length > 2) {
            int extraMargin = 0;
            try {
                extraMargin = Integer.parseInt(arr[2]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (extraMargin > 0) {
                layoutParams.topMargin = extraMargin;
            } else if (extraMargin < 0) {
                layoutParams.bottomMargin = -extraMargin;
            }
        }


        // Detaching first lets a banner already on screen be moved, since adding a view that still
        // has a parent throws.
        removeBannerFromParent();


        mActivity.addContentView(mIronSourceBannerLayout, layoutParams);
        onOpened(cbName);
    }

    /*
     * 异步隐藏banner
     * */

    public void hideBannerAsyncV3(String cbName) {
        if (mIBannerListener != null) {
            mIBannerListener.setCbName(cbName);
        }
        // Hiding only detaches the view, so the banner stays loaded and can be shown again. It
        // fails with -7 when the banner was not attached.
        if (removeBannerFromParent()) {
            onHidden(cbName);
        } else {
            onError(cbName, -7);
        }
    }

    /*
     * 异步关闭banner
     * */

    public void closeBannerAsyncV3(String cbName) {
        if (mIBannerListener != null) {
            mIBannerListener.setCbName(cbName);
        }
        // Unlike closeBannerAd, this reports the outcome: closed when a banner existed, -5
        // otherwise.
        if (mIronSourceBannerLayout != null) {
            removeBannerFromParent();
            mIronSourceBannerLayout.removeAllViews();
            IronSource.destroyBanner(mIronSourceBannerLayout);
            mIronSourceBannerLayout = null;
            onClosed(cbName);
        } else {
            onError(cbName, -5);
        }
    }

    public static void onResume(Activity activity) {
        IronSource.onResume(activity);
    }

    public static void onPause(Activity activity) {
        IronSource.onPause(activity);
    }

    /**
     * Reporting hooks: each takes the caller's cbName as title, and onError also takes a code
     * raised in this class (3, -2, -5, -7 or -8).
     */
    public void onLoaded(String title) {

    }

    public void onError(String title, int code) {

    }

    public void onOpened(String title) {

    }

    public void onClosed(String title) {

    }

    public void onClicked(String title) {

    }

    public void onDisplayed(String title) {

    }

    public void onHidden(String title) {

    }


}
