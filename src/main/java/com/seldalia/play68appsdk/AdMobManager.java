/*
 * Wraps Google Mobile Ads for one Activity and reports each ad's state through name-keyed hook
 * methods. The constructor starts SDK initialization; load calls made before it completes get a
 * delayed -22 error instead of a request. The older single-object API keeps one interstitial, one
 * rewarded video and one banner in fields and reports under fixed listener names. The V3 API keys
 * each ad by a caller-chosen cbName, stores it in a map once its load callback fires, and caps
 * each map at MAX_AD_OBJECT_NUM. Negative codes passed to onError separate not-ready, bad input,
 * unknown name and over-limit cases.
 */
package com.seldalia.play68appsdk;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.applovin.sdk.AppLovinSdk;
import com.chartboost.sdk.Chartboost;
import com.google.android.ads.mediationtestsuite.MediationTestSuite;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.ironsource.mediationsdk.IronSource;
import com.seldalia.play68appsdk.Admob.IActivityLifecycleCallbacks;
import com.seldalia.play68appsdk.Admob.IBannerAdCallback;
import com.seldalia.play68appsdk.Admob.IBannerAdListener;
import com.seldalia.play68appsdk.Admob.IInterstitialAdCallback;
import com.seldalia.play68appsdk.Admob.IInterstitialAdListener;
import com.seldalia.play68appsdk.Admob.IRewardVideoAdLoadCallback;
import com.seldalia.play68appsdk.Admob.IRewardedVideoAdCallback;
import com.seldalia.play68appsdk.Admob.IRewardedVideoAdListener;
import com.seldalia.play68appsdk.Lib.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AdMobManager {

    /**
     * Status words for ad events; nothing in this class reads them.
     */
    static String LOADED = "loaded",
            DISPLAYED = "displayed",
            HIDDEN = "hidden",
            CLOSED = "closed",
            OPENED = "opened",
            CLICKED = "clicked",
            ERROR = "error";

    // 預設只能放 3 個 banner 跟 Ad object
    private static int MAX_AD_OBJECT_NUM = 3;


    /**
     * The Activity passed in at construction; it hosts banner views and is the context for every
     * ad object.
     */
    private Activity mActivity;

    // 已經載入過test suite，就不在加載啦
    private Boolean testSuiteHadLoad = false;
    /**
     * It starts false and is set when MobileAds initialization completes; loads before that
     * report -22 after 5 s (lazyError).
     */
    private Boolean admobIsReady = false; // 等候5秒後再回傳 error
    private String testDeviceId;

    /**
     * Loaded V3 interstitials keyed by cbName; an entry is added by the load callback and removed
     * as soon as the ad is shown.
     */
    private Map<String, InterstitialAd> mInterstitialAdMap = new HashMap<>();
    /**
     * Loaded V3 rewarded ads keyed by cbName, with the same add-on-load, remove-on-show lifecycle
     * as the interstitial map.
     */
    private Map<String, RewardedAd> mRewardedAdMap = new HashMap<>();
    /**
     * V3 banners keyed by cbName; an entry stays through show and hide and is removed only by
     * closeBannerAdV3.
     */
    private Map<String, AdView> mAdViewMap = new HashMap<>();

    /**
     * An empty admobAppId skips loadBuild, so mAdRequestBuild stays null, isInit returns false and
     * admobIsReady never turns true. The placements array is only checked for length and logged;
     * ad units come from each load call instead.
     */
    AdMobManager(Activity activity, String admobAppId, String[] placements, String admob_test_device_id) {
        mActivity = activity;
        testDeviceId = admob_test_device_id;

        if (!admobAppId.isEmpty()) {
            loadBuild();
        }
        if (placements.length > 0) { // 接新版 cb name 取代 placements

            Util.log("placements not required");
        }

        AppLovinSdk.initializeSdk(activity);
    }

    /**
     * Sets the test device list through the global MobileAds request configuration, not on a
     * single AdRequest, so it applies to every later request.
     */
    private void putTestDeviceId(String id) {
        List<String> testDeviceIds = new ArrayList<>();
        testDeviceIds.add(id);
        RequestConfiguration configuration =
                new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
        MobileAds.setRequestConfiguration(configuration);
    }

    // 須在 AdRequest 後才能執行
    private void loadTestSuite() {
        // Runs at most once per manager and only when a test device id was given; it needs
        // mAdRequestBuild, which is why loads call it only after initialization has finished.
        if (testSuiteHadLoad || testDeviceId.equals("")) {
            return;
        }
        testSuiteHadLoad = true; // 不允許加載兩次
        putTestDeviceId(testDeviceId);

        MediationTestSuite.setAdRequest(mAdRequestBuild);
        MediationTestSuite.launch(mActivity);
    }

    /**
     * Shared request object reused by most loads; non-null once loadBuild has run.
     */
    private AdRequest mAdRequestBuild;

    /**
     * Initialization completes asynchronously, but the request is built right away, so isInit can
     * be true while admobIsReady is still false.
     */
    private void loadBuild() {
        MobileAds.initialize(mActivity, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
                for (String adapterClass : statusMap.keySet()) {
                    AdapterStatus status = statusMap.get(adapterClass);
                    if (status != null) {
                        Util.log("Admob: " + String.format(
                                Locale.ENGLISH,
                                "Adapter name: %s, Description: %s, Latency: %d",
                                adapterClass,
                                status.getDescription(),
                                status.getLatency()));
                    }
                }
                // From here on the load methods send real requests instead of scheduling
                // lazyError.
                admobIsReady = true;
            }
        });
        // The builder gets no settings; the test device id goes to the global configuration
        // instead.
        AdRequest.Builder builder = new AdRequest.Builder();
        if (!testDeviceId.equals("")) {
            putTestDeviceId(testDeviceId);
        }
        mAdRequestBuild = builder.build();
    }

    /**
     * Reports whether loadBuild ran, not whether the SDK finished initializing.
     */
    public boolean isInit() {
        return mAdRequestBuild != null;
    }

    // InterstitialAd, 描述傳入的placements 才是唯一值！
    private InterstitialAd mInterstitialAd;

    /**
     * Legacy interstitial load: errors are 1 for an empty placement and the delayed -22 before the
     * SDK is ready. An ad that is already loaded is reported again through onLoaded, with no new
     * request.
     */
    public void loadInterstitialAd(String placement) {
        if (!admobIsReady) {
            lazyError(IInterstitialAdListener.name);
            return;
        }
        if (placement.isEmpty()) {
            Util.error("InterstitialAd require placementId");
            onError(IInterstitialAdListener.name, 1);
            return;
        }
        // Only a loaded ad short-circuits; one still loading is replaced by a new InterstitialAd
        // for the given placement.
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            onLoaded(IInterstitialAdListener.name);
            return;
        }
        this.loadTestSuite();

        // 產生新的 ad obj
        mInterstitialAd = new InterstitialAd(mActivity);
        mInterstitialAd.setAdUnitId(placement);
        mInterstitialAd.loadAd(mAdRequestBuild);
        mInterstitialAd.setAdListener(new IInterstitialAdListener(this));
    }

    /**
     * With no loaded ad this reports -2 and drops the field, so the next load starts from scratch.
     */
    public void showInterstitialAd() {
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            onError(IInterstitialAdListener.name, -2);
            resetInterstitialAd();
        }
    }

    public void resetInterstitialAd() {
        mInterstitialAd = null;
    }

    private RewardedVideoAd mRewardedVideoAd;

    /**
     * Same flow as loadInterstitialAd, but through the rewarded video instance fetched from
     * MobileAds for this Activity.
     */
    public void loadRewardedVideoAd(String placement) {
        if (!admobIsReady) {
            lazyError(IRewardedVideoAdListener.name);
            return;
        }
        if (TextUtils.isEmpty(placement)) {
            Util.error("RewardedVideoAd require placementId");
            onError(IRewardedVideoAdListener.name, 1);
            return;
        }
        if (mRewardedVideoAd != null && mRewardedVideoAd.isLoaded()) {
            onLoaded(IRewardedVideoAdListener.name);
            return;
        }
        this.loadTestSuite();

        // 產生新的 ad obj
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(mActivity);
        mRewardedVideoAd.setRewardedVideoAdListener(new IRewardedVideoAdListener(this));
        mRewardedVideoAd.loadAd(placement, mAdRequestBuild);
    }

    /**
     * isRewardedVideoPlaying gates the pause and resume forwarding in onPause and onResume.
     */
    public void showRewardedVideoAd() {
        if (mRewardedVideoAd != null && mRewardedVideoAd.isLoaded()) {
            isRewardedVideoPlaying = true;
            mRewardedVideoAd.show();
        } else {
            isRewardedVideoPlaying = false;
            onError(IRewardedVideoAdListener.name, -2);
            resetRewardedVideoAd();
        }
    }

    public void resetRewardedVideoAd() {
        mRewardedVideoAd = null;
    }

    /**
     * In this class it is set true on a successful show and false only when a show fails.
     */
    public boolean isRewardedVideoPlaying = false;

    // callbacks

    private void registerActivityCallbacks() {
        // The callbacks object gets the rewarded video reference held when this runs; a later load
        // that replaces the field is not seen by it.
        Application app = mActivity.getApplication();
        IActivityLifecycleCallbacks activityCallbacks =
                new IActivityLifecycleCallbacks(mActivity, mRewardedVideoAd);
        app.registerActivityLifecycleCallbacks(activityCallbacks);
    }

    private AdView mBannerAd;

    /**
     * Does not check admobIsReady, and reports no error for an empty placement, only a log line.
     */
    public void showBannerAd(String placement) {

        if (placement == null || placement.isEmpty()) {
            Util.error("BannerAd require placementId");
            return;
        }
        closeBannerAd();
        // 產生新的 ad obj
        mBannerAd = new AdView(mActivity);
        // Each call closes the previous banner and builds a new AdView placed at the bottom centre.
        mBannerAd.setAdSize(AdSize.SMART_BANNER);
        mBannerAd.setAdUnitId(placement);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        // Example: a 320-wide banner on a 360-wide screen gets 20 px on each side and sits at the
        // bottom edge.
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        // 設定事件

        mBannerAd.loadAd(mAdRequestBuild);
        mBannerAd.setAdListener(new IBannerAdListener(this));

        mActivity.addContentView(mBannerAd, params);
    }

    /**
     * Detaches the view from whatever parent holds it before destroying it; the field is cleared
     * even when it was already null.
     */
    void closeBannerAd() {
        if (mBannerAd != null) {
            if (mBannerAd.getParent() != null) {
                ((ViewGroup) mBannerAd.getParent()).removeView(mBannerAd);
            }
            mBannerAd.removeAllViews();
            mBannerAd.destroy();
        }
        mBannerAd = null;
    }

    /**
     * Gives the mediation adapter class that served the ad, or null when there is no ad object or
     * no response info yet.
     */
    String getRewardVideoMediationName() {
        return mRewardedVideoAd != null
                && mRewardedVideoAd.getResponseInfo() != null ?
                mRewardedVideoAd.getResponseInfo().getMediationAdapterClassName() : null;
    }

    String getInterstitialMediationName() {
        return mInterstitialAd != null
                && mInterstitialAd.getResponseInfo() != null ?
                mInterstitialAd.getResponseInfo().getMediationAdapterClassName() : null;
    }

    String getBannerMediationName() {
        return mBannerAd != null
                && mBannerAd.getResponseInfo() != null ?
                mBannerAd.getResponseInfo().getMediationAdapterClassName() : null;
    }

    /**
     * Forwards pause to the rewarded video only while one is playing; IronSource gets the pause on
     * every call.
     */
    public void onPause() {
        if (mRewardedVideoAd != null && isRewardedVideoPlaying) {
            mRewardedVideoAd.pause(mActivity);
        }
        IronSource.onPause(mActivity);
    }

    public void onResume() {
        if (mRewardedVideoAd != null && isRewardedVideoPlaying) {
            mRewardedVideoAd.resume(mActivity);
        }
        IronSource.onResume(mActivity);
    }

    public void onBackPressed() {
        Chartboost.onBackPressed();
    }

    //  callback method

    public void onLoaded(String cbName) {
    }

    /**
     * The event hooks below have empty bodies in this class; every status report from the load,
     * show and banner methods ends in one of them, keyed by cbName or a listener name.
     */
    public void onDisplayed(String cbName) {
    }

    public void onClosed(String cbName) {
    }

    /**
     * Codes from this class: 1 empty legacy placement, -2 legacy show with nothing loaded, -4
     * empty V3 placement, -5 unknown cbName, -7 banner not attached, -22 not ready, -99 map full.
     */
    public void onError(String cbName, int errorCode) {
    }

    public void onHidden(String cbName) {
    }

    public void onOpened(String cbName) {
    }

    public void onOpened(String cbName, String key, String value) {
    }

    public void onClicked(String cbName) {
    }

    /**
     * An empty cbName only logs, since no name exists to report an error under; all later failures
     * go through onError with that cbName.
     */
    void loadInterstitialAdV3(String cbName, String placement) {

        if (TextUtils.isEmpty(cbName)) {
            Util.error("loadInterstitialAdV3 cbName empty");
            return;
        }
        if (!admobIsReady) {
            lazyError(cbName);
            return;
        }
        if (TextUtils.isEmpty(placement)) {
            Util.error("loadInterstitialAdV3 require placementId");
            onError(cbName, -4);
            return;
        }
        // Maps are filled only by the load callbacks, so loads still in flight are not counted.
        if (mInterstitialAdMap.size() >= MAX_AD_OBJECT_NUM) {
            // Example: with three interstitials loaded and not yet shown, a fourth load gets -99
            // until one of them is shown.
            onError(cbName, -99); // exceed
            return;
        }

        this.loadTestSuite();
        // 產生新的 ad obj
        InterstitialAd interstitialAd = new InterstitialAd(mActivity);
        interstitialAd.setAdUnitId(placement);
        interstitialAd.loadAd(mAdRequestBuild);
        // 設定事件
        interstitialAd.setAdListener(new IInterstitialAdCallback(this, cbName, interstitialAd));

    }

    /**
     * The entry is removed right after show, so each loaded interstitial can be shown once under
     * its cbName and its map slot frees up.
     */
    void showInterstitialAdV3(String cbName) {

        if (TextUtils.isEmpty(cbName)) {
            Util.error("showInterstitialAdV3 cbName empty");
            return;
        }

        InterstitialAd interstitialAd = mInterstitialAdMap.get(cbName);
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
            removeInterstitialAdMap(cbName);
            return;
        }

        onError(cbName, -5); // non-existent cbName
    }

    // 因要產生多個 rewardAd 於是使用 rewardedAd 包
    void loadRewardedVideoAdV3(String cbName, String placement) {

        // Checks run in the same order as loadInterstitialAdV3: empty name, readiness, empty
        // placement, then the map limit.
        if (TextUtils.isEmpty(cbName)) {
            Util.error("loadRewardedVideoAdV3 cbName empty");
            return;
        }
        if (!admobIsReady) {
            lazyError(cbName);
            return;
        }
        if (TextUtils.isEmpty(placement)) {
            Util.error("loadRewardedVideoAdV3 require placementId");
            onError(cbName, -4);
            return;
        }
        if (mRewardedAdMap.size() >= MAX_AD_OBJECT_NUM) {
            onError(cbName, -99); // exceed
            return;
        }

        this.loadTestSuite();


        createAndLoadRewardAd(cbName, placement);
    }

    /**
     * Builds a fresh empty AdRequest rather than reusing mAdRequestBuild; the load callback gets
     * the cbName and ad so it can store the ad when loading succeeds.
     */
    private void createAndLoadRewardAd(String cbName, String placement) {
        RewardedAd rewardedAd = new RewardedAd(mActivity, placement);
        AdRequest adRequest = new AdRequest.Builder().build();
        RewardedAdLoadCallback adLoadCallback = new IRewardVideoAdLoadCallback(this, cbName, rewardedAd);
        rewardedAd.loadAd(adRequest, adLoadCallback);
    }

    /**
     * Gives each show a new callback bound to cbName, then frees the map slot, as
     * showInterstitialAdV3 does.
     */
    void showRewardedVideoAdV3(String cbName) {
        if (TextUtils.isEmpty(cbName)) {
            Util.error("showRewardedVideoAdV3 cbName empty");
            return;
        }

        RewardedAd rewardedAd = mRewardedAdMap.get(cbName);
        if (rewardedAd != null && rewardedAd.isLoaded()) {
            RewardedAdCallback adCallback = new IRewardedVideoAdCallback(this, cbName, rewardedAd);
            rewardedAd.show(mActivity, adCallback);
            removeRewardedAdMap(cbName);
            return;
        }

        onError(cbName, -5); // non-existent cbName
    }

    /**
     * Unlike the other V3 loads, the map limit is checked before readiness, so a full map reports
     * -99 even before initialization completes. The log text says show, but this only loads;
     * realShowBannerAdV3 attaches the view.
     */
    void loadBannerAdV3(String cbName, String placement) {

        if (TextUtils.isEmpty(cbName)) {
            Util.error("showBannerAdV3 cbName empty");
            return;
        }
        if (TextUtils.isEmpty(placement)) {
            Util.error("showBannerAdV3 require placementId");
            onError(cbName, -4);
            return;
        }
        if (mAdViewMap.size() >= MAX_AD_OBJECT_NUM) {
            onError(cbName, -99); // exceed
            return;
        }
        // 預先檢查 admobIsReady
        if (!admobIsReady) {
            lazyError(cbName);
            return;
        }

        // 產生新的 ad obj
        AdView adView = new AdView(mActivity);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(placement);
        // 設定事件
        adView.setAdListener(new IBannerAdCallback(this, cbName, adView));
        // The listener is attached before loadAd here, so the callback is already in place when
        // the load starts.
        adView.loadAd(mAdRequestBuild);
    }

    // position: x:vertical:margin
    // vertical 為 top / center，其餘為 bottom；margin 正數為 topMargin，負數為 bottomMargin
    void realShowBannerAdV3(String cbName, String position) {

        // Only banners whose load callback has put them in the map can be shown; others report -5.
        AdView adView = mAdViewMap.get(cbName);

        if (adView == null) {
            onError(cbName, -5); // non-existent cbName
            return;
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        // Only the second and third colon-separated parts are read; the first is ignored.
        String[] arr = position.split(":");

        // Default for a missing or unrecognised vertical part, e.g. "x:bottom" or just "x".
        params.gravity = Gravity.CENTER | Gravity.BOTTOM;
        if (arr.length > 1) {
            if (arr[1].equals("top")) {
                params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
            } else if (arr[1].equals("center")) {
                params.gravity = Gravity.CENTER;
            }
        }
        // Example: "x:top:20" gives top gravity with a 20 px top margin; "x:bottom:-30" keeps
        // bottom gravity with a 30 px bottom margin. A non-numeric margin leaves offset at 0, so
        // no margin is set.
        if (arr.length > 2) {
            int offset = 0;
            try {
                offset = Integer.parseInt(arr[2]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (offset > 0) {
                params.topMargin = offset;
            } else if (offset < 0) {
                params.bottomMargin = -offset;
            }
        }

        // The view may still be attached from an earlier show; it must be detached before
        // addContentView adds it again.
        if (adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        mActivity.addContentView(adView, params);
        onOpened(cbName);
    }

    /**
     * Detaches the banner but keeps its map entry, so realShowBannerAdV3 can show it again without
     * a reload.
     */
    void hideBannerAdV3(String cbName) {
        AdView adView = mAdViewMap.get(cbName);

        if (adView == null) {
            onError(cbName, -5); // non-existent cbName
            return;
        }
        if (adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
            onHidden(cbName);
        } else {
            onError(cbName, -7); // get parent is null
        }
    }

    /**
     * The map entry goes first, so the name is free for a new load even before the view is
     * destroyed.
     */
    void closeBannerAdV3(String cbName) {
        AdView adView = mAdViewMap.get(cbName);

        if (adView == null) {
            onError(cbName, -5); // non-existent cbName
            return;
        }

        removeAdViewMap(cbName);

        if (adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }

        adView.removeAllViews();
        adView.destroy();
        onClosed(cbName);
    }

    // 為了具有相同生命週期，須用onLoaded 來把obj新增到MAP
    public void putInterstitialAdMap(String cbName, InterstitialAd interstitialAd) {
        // Empty names and null ads are ignored; a repeated cbName overwrites the old entry, so the
        // map does not grow.
        if (TextUtils.isEmpty(cbName) || interstitialAd == null) {
            return;
        }
        mInterstitialAdMap.put(cbName, interstitialAd);

    }
    /**
     * Public so outside callers can free a slot; an empty name does nothing.
     */
    public void removeInterstitialAdMap(String cbName) {
        if (TextUtils.isEmpty(cbName)) {
            return;
        }
        mInterstitialAdMap.remove(cbName);
    }

    /**
     * Same rules as putInterstitialAdMap: empty or null input is ignored, and a duplicate cbName
     * overwrites.
     */
    public void putRewardedAdMap(String cbName, RewardedAd rewardedAd) {
        if (TextUtils.isEmpty(cbName) || rewardedAd == null) {
            return;
        }
        mRewardedAdMap.put(cbName, rewardedAd);

    }

    private void removeRewardedAdMap(String cbName) {
        if (TextUtils.isEmpty(cbName)) {
            return;
        }
        mRewardedAdMap.remove(cbName);
    }

    /**
     * Filled by the banner load callback; a banner reloaded under the same cbName replaces the
     * stored view.
     */
    public void putAdViewMap(String cbName, AdView adView) {
        if (TextUtils.isEmpty(cbName) || adView == null) {
            return;
        }
        mAdViewMap.put(cbName, adView);

    }
    private void removeAdViewMap(String cbName) {
        if (TextUtils.isEmpty(cbName)) {
            return;
        }
        mAdViewMap.remove(cbName);
    }

    /**
     * Uses a Handler on the calling thread's Looper, so it must be called from a thread that has
     * one. The -22 arrives 5000 ms later even if initialization finishes in between, and the
     * caller must load again.
     */
    private void lazyError(final String cbName) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                onError(cbName, -22);
            }
        }, 5000);
    }

}
