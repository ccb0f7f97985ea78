/*
 * Bridges a JavaScript game front end to native Android services. Annotated bridge methods cover
 * login, ads, in-app billing, sharing, shortcuts, notifications, key-value storage and
 * server-synced save data. Results go back asynchronously through sdkCallback, which evaluates a
 * call to one configured JS function, passing a function name and a JSON string. Login runs
 * startLogin, then an optional upgrade check, then _startLogin, which uses the user cache,
 * LoginActivity or the inherited sign-in; outcomes return through onActivityResult and
 * handleLoginCallback. Save data written by setData lives in a local cache plus a set of dirty
 * keys, which a repeating Handler task uploads and clears once the server acknowledges them. The
 * host activity must forward its lifecycle calls and onActivityResult here.
 */
package com.seldalia.play68appsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.JavascriptInterface;

import androidx.core.content.FileProvider;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.appsflyer.CreateOneLinkHttpTask;
import com.appsflyer.share.LinkGenerator;
import com.appsflyer.share.ShareInviteHelper;
import com.seldalia.play68appsdk.Admob.IBannerAdListener;
import com.seldalia.play68appsdk.Admob.IInterstitialAdListener;
import com.seldalia.play68appsdk.Admob.IRewardedVideoAdCallback;
import com.seldalia.play68appsdk.Admob.IRewardedVideoAdListener;
import com.seldalia.play68appsdk.Lib.ACache;
import com.seldalia.play68appsdk.Lib.AlarmTimer;
import com.seldalia.play68appsdk.Lib.SelfDialog;
import com.seldalia.play68appsdk.Lib.ShortUri;
import com.seldalia.play68appsdk.Lib.SnapsShotBitmap;
import com.seldalia.play68appsdk.Lib.UserInfoCache;
import com.seldalia.play68appsdk.Lib.UserInfoParcelable;
import com.seldalia.play68appsdk.Lib.Util;
import com.seldalia.play68appsdk.service.Play68FirebaseMessagingService;
import com.seldalia.play68appsdk.service.Play68Request;
import com.seldalia.play68appsdk.service.SaveData;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Holds the SDK state for one activity. The setters below only store flags that loadWebView,
 * startLogin and the callbacks read later, so a host must call them before those entry points for
 * them to take effect.
 */
public class Play68SdkManager extends Play68SdkBase{
    private Activity mActivity;
    private Handler runHandler;
    private JavascriptJavaBridge mJavascriptInterface;
    private AdMobManager mAdMobManager;
    private BillingManager mBillingManager;
    /**
     * When true, loadWebView adds the refresh button and web content debugging, _startLogin skips
     * sign-in and returns a guest, and union-user sync is skipped.
     */
    private Boolean debugMode = false;
    /**
     * Turns on the repeating save-data upload started in loadWebView and the extra flush in
     * onPause.
     */
    private Boolean enableCacheJob = false;
    /**
     * Sku details keyed by product ID, filled by every successful catalog or purchase lookup, so a
     * later purchase or analytics entry for the same product needs no new query.
     */
    private Map<String, SkuDetails> mSkuDetailsMap = new HashMap<>();
    private CustomLogEventHandler mCustomLogEventHandler = null;
    private IronSourceManager mIronSourceManager;
    private WebViewManager mWebViewManager = null;
    /**
     * Flips to true on the first callback sent to JS; until then onPause, onResume and onDestroy
     * forward nothing to the page.
     */
    private Boolean canCallback = false;
    /**
     * On a failed sign-in in the GooglePlayLoginManager branch, true shows confirmNew with a Guest
     * button instead of the quit dialog.
     */
    private Boolean loginGuest = false;
    /**
     * True makes _startLogin skip the cache and sign-in and return a device-ID guest at once.
     */
    private Boolean onlyGuest = false;
    /**
     * Passed to confirmQuit, where true gives the second button the label "gone" instead of
     * "Quit".
     */
    private Boolean loginOnly = true;
    /**
     * True makes guests use _getRandomDeviceId instead of the device ID and disables the
     * union-user exchange.
     */
    private Boolean loginRandom = false;
    /**
     * True sends each login to SaveData.unionUser and reports the server's identity to JS instead
     * of the local one (not in debug or random mode).
     */
    private Boolean enableUnionUser = false;
    /**
     * Written only by a successful result in the GooglePlayLoginManager branch of
     * onActivityResult; getUserInfo falls back to the device ID while it is null.
     */
    private Map<String,String> mUserInfo = null;
    /**
     * True makes _startLogin open LoginActivity; it also stops the Retry buttons of the failure
     * dialogs from restarting the login, so they only close the dialog.
     */
    private Boolean newLogin = false;
    /**
     * Resource ID handed to LoginActivity as the "bgId" extra.
     */
    private int loginBackgroundId = 0;
    /**
     * When non-empty, shareBase64 shortens the store link through ShortUri before sharing.
     */
    private String shortUriPrefix;
    private Boolean enableCheckUpgrade = false;
    /**
     * The value 2 selects _loginWithUpgradeV2; any other value uses the first check.
     */
    private int checkUpgradeVersion = 1;
    /**
     * App version code as a decimal string, set in the constructor and sent to the upgrade check;
     * V2 parses it as an int.
     */
    private static String VERSION_CODE = "0";
    /**
     * Separator placed between a purchase signature and the Base64 purchase JSON inside
     * "signedRequest".
     */
    private String billSP = "--GP--";
    private String loadUrl;
    /**
     * Non-null while confirm()'s dialog is open, which stops a second one from being built; each
     * button resets it.
     */
    private AlertDialog.Builder mAlertDialog;

    /**
     * Set once in the constructor; it is the guest ID and name and the fallback for getUserInfo.
     */
    public static String DEVICE_ID = "";
    public static String PACKAGE_NAME = "";
    public static String LOGIN_GP = "1";
    public static String LOGIN_FB = "3";
    private static String LOGIN_GUEST = "0";
    /**
     * Login type sent to the union-user service: taken from the user map's "type" entry, or set to
     * LOGIN_GUEST when a guest is created.
     */
    private static String LOGIN_TYPE = "0";

    /**
     * Request code that marks LoginActivity results in onActivityResult.
     */
    private static int LOGIN_ACTIVITY_CODE = 1018;
    /**
     * Name of the global JS function that receives every sdkCallback; read from a string resource
     * and replaceable with setSdkCallbackName.
     */
    private String sdkCallbackName;
    /**
     * Static view captured for region shares; without it a coordinate string in shareBase64 is not
     * treated as a region.
     */
    private static GLSurfaceView mGLSurfaceView;

    /**
     * Backs setItem/getItem/removeItem; nothing in it is uploaded.
     */
    private ACache mACache;
    /**
     * Separate cache named "DataCache" that holds synced save data and the version counter;
     * coverConfirm and restartConfirm clear it.
     */
    private ACache mDataCache;
    /**
     * Keys changed by setData and not yet acknowledged by the server. The set is concurrent
     * because bridge calls add keys while the Handler task iterates and the HTTP callback removes
     * them.
     */
    private Set<String> dataKeyList = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    private String setDataAppId = "";
    private String setDataUId = "";
    /**
     * True only when initData got a non-empty app ID and user ID; setData and getData answer -3
     * until then.
     */
    private boolean isInitDataParams = false;
    /**
     * Seconds between background uploads: reset to 10 whenever dirty keys exist and raised by one
     * on each idle run, so 10, 11, 12 while nothing changes.
     */
    private int jobTime = 10;
    /**
     * Read by the repeating task before it reschedules itself; true ends the loop on its next
     * tick.
     */
    private boolean stopBackgroundJob = false;
    /**
     * Cache key under which the save-data version counter is stored in mDataCache.
     */
    private String verCodeKey = "play68-data-ver-code";
    /**
     * "yes" or "no", sent with every upload; coverConfirm's No button sets "yes", and an
     * acknowledged upload sets it back to "no".
     */
    private String forceSetData = "no";

    /**
     * FileProvider authority used for shared image files; it defaults to the package name and must
     * match a provider declared in the manifest for getUriForFile to succeed.
     */
    private String fileAuthority;

    /**
     * When false, the constructor skips messaging setup and initFirebaseAnalytics does nothing.
     */
    public static Boolean FIREBASE_ENABLE = true;
    /**
     * utm_content from the install referrer, returned by getEntryPointData; it stays empty until
     * the asynchronous referrer lookup finishes, and stays empty if that lookup finds nothing.
     */
    static String entryPointData = "";

    private AnalyticsManager analyticsManager;

    /**
     * Runs in dependency order: the caches, package name, version code and device ID are set
     * before anything reads them, and analyticsManager must exist before any logEvent call. Login,
     * ad and billing paths all make such calls. The install-referrer lookup started here completes
     * later, on its own callback.
     */
    public Play68SdkManager(Activity mActivity, JavascriptJavaBridge _mJavascriptInterface) {
        super(mActivity);
        this.mActivity = mActivity;
        mJavascriptInterface = _mJavascriptInterface;
        mACache = ACache.get(this.mActivity);
        mDataCache = ACache.get(this.mActivity,"DataCache");
        PACKAGE_NAME = this.mActivity.getApplication().getPackageName();
        VERSION_CODE = getVersionCode();
        DEVICE_ID = _getDeviceId();
        analyticsManager = new AnalyticsManager(this.mActivity);

        // Default JS receiver name; setSdkCallbackName can override it later.
        sdkCallbackName = mActivity.getString(R.string.sdk_callback_name);
        fileAuthority = PACKAGE_NAME;
        // UserInfoCache, which handleLoginCallback saves to and _startLogin loads from, is pointed
        // at the app cache directory.
        UserInfoCache.setCacheDataPath(mActivity.getApplicationContext().getCacheDir().toString());
        initInstallReferrer();
        Play68Request.setBaseUrl(mActivity.getString(R.string.play68_api_url));
        if (FIREBASE_ENABLE) {
            // Set before init so the messaging service gets the reduced code ("jp", "cn" or "us")
            // from getCountryCode.
            Play68FirebaseMessagingService.countryCode = getCountryCode();
            Play68FirebaseMessagingService.init();
        }
    }

    void setCustomLoginHandler(CustomLoginHandler _handler) {
        this.mCustomLoginHandler = _handler;
    }
    void setFileAuthority(String authority) {
        fileAuthority = authority;
    }

    /**
     * Connects to the install-referrer service and, on an OK response, passes the referrer string
     * to parseInstallReferrer. Other response codes are ignored. The connection is closed after
     * any setup response, and errors while building or connecting are only logged.
     */
    private void initInstallReferrer() {
        try {
            final InstallReferrerClient installReferrerClient = InstallReferrerClient.newBuilder(mActivity).build();
            installReferrerClient.startConnection(new InstallReferrerStateListener() {
                @Override
                public void onInstallReferrerSetupFinished(int responseCode) {
                    switch (responseCode) {
                        case InstallReferrerClient.InstallReferrerResponse.OK:
                            try {
                                ReferrerDetails response = installReferrerClient.getInstallReferrer();
                                String referrerUrl = response.getInstallReferrer();
                                parseInstallReferrer(referrerUrl);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                            break;
                    }
                    // Runs for every response code, so the client is released whether or not a
                    // referrer was read.
                    installReferrerClient.endConnection();
                }

                @Override
                public void onInstallReferrerServiceDisconnected() {

                }
            });
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setLoadUrl (String _loadUrl) {
        loadUrl = _loadUrl;
    }

    public void setEnableCacheJob (Boolean enable) {
        enableCacheJob = enable;
    }

    public void setDebugMode (Boolean mode) {
        debugMode = mode;
    }


    /**
     * Must run after setLoadUrl, setDebugMode and setEnableCacheJob, which it reads. The bridge
     * passed in replaces the one from the constructor, so JS callbacks go to the new page. The URL
     * comes from setLoadUrl when non-empty, otherwise from the javascript_load_url resource.
     */
    public void loadWebView (JavascriptJavaBridge _mJavascriptInterface) {
        mJavascriptInterface = _mJavascriptInterface;
        String url = !TextUtils.isEmpty(loadUrl) ? loadUrl : mActivity.getString(R.string.javascript_load_url);
        mWebViewManager = new WebViewManager(mActivity);
        if (debugMode) {
            mWebViewManager.setRefreshButton(true);
            mWebViewManager.setWebContentDebug(true);
        }
        mWebViewManager.loadWebView(this, mActivity.getString(R.string.javascript_interface_name), url);
        // Starts periodic save-data uploads only when caching was enabled beforehand.
        if (enableCacheJob) {
            runBackgroundJob();
        }
    }

    /**
     * Debug helper that only logs whether the caller is on the main looper's thread.
     */
    public static void isMainThread () {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            Util.log("this is main thread");
        } else {
            Util.log("this not main thread");
        }
    }

    /**
     * Forwards a value to the loaded page; before loadWebView there is no manager, so only an
     * error is logged.
     */
    public void webViewCallback (String val) {
        if (mWebViewManager != null) {
            mWebViewManager.webViewCallback(val);
        } else {
            Util.error("WebViewManager not load");
        }
    }

    public void setKeepScreenOn (Boolean keep) {
        if(mWebViewManager != null) {
            mWebViewManager.setKeepScreenOn(keep);
        }
    }

    void setSdkCallbackName (String name) {
        sdkCallbackName = name;
    }

    /* AD 接口 START*/
    public void initAdMobManager (String adMobAppId, String[] adIds, String testDeviceId) {
        // The anonymous subclass turns each ad event into sdkCallbackJson(adType, EVENT, code),
        // which reaches JS as the name "<adType>:<EVENT>" with {"code":code}. For example,
        // onError("banner", 3) sends "banner:"+ERROR with {"code":3} and logs the analytics event
        // "play68_app_ad_error_3".
        mAdMobManager = new AdMobManager(mActivity, adMobAppId, adIds, testDeviceId) {
            public void onError(final String adType, final int errCode) {
                sdkCallbackJson(adType, ERROR, errCode);
                logEvent("play68_app_ad_error_"+errCode,null,null);
            }

            public void onLoaded(final String adType) {
                sdkCallbackJson(adType, LOADED, 0);
                logEvent("play68_app_ad_loaded",null,null);
            }

            public void onOpened(final String adType) {
                sdkCallbackJson(adType, OPENED, 0);
                // Without a network name, the ad manager is asked for the mediation adapter of
                // this ad kind.
                mediationLog(adType);
            }

            public void onOpened(final String adType, final String adName, final String mediationName) {
                sdkCallbackJson(adType, OPENED, 0);
                // This overload already knows the network name, so it is logged directly.
                mediationLog(adName, mediationName);
            }

            public void onClicked(final String adType) {
                sdkCallbackJson(adType, CLICKED, 0);
            }
            public void onClosed(final String adType) {
                sdkCallbackJson(adType, CLOSED, 0);
            }
            public void onDisplayed(final String adType) {
                sdkCallbackJson(adType, DISPLAYED, 0);
            }

            public void onHidden(final String adType) {
                sdkCallbackJson(adType, HIDDEN, 0);
            }

        };
    }

    /**
     * Maps the ad kind to the matching getter on mAdMobManager and logs "gad_<network>" when a
     * name is known. Unknown kinds and null names log nothing. The two-letter code only reaches
     * formatMediationName's null-case log line.
     */
    private void mediationLog (String adType) {
        if (adType == null) return;
        if (adType.equals(IRewardedVideoAdListener.name)) {
            String mediationName = mAdMobManager.getRewardVideoMediationName();
            if (mediationName != null) {
                logEvent(formatMediationName(mediationName, "rw"), null, null);
            }
        } else if (adType.equals(IInterstitialAdListener.name)) {
            String mediationName = mAdMobManager.getInterstitialMediationName();
            if (mediationName != null) {
                logEvent(formatMediationName(mediationName, "in"), null, null);
            }
        } else if (adType.equals(IBannerAdListener.name)) {
            String mediationName = mAdMobManager.getBannerMediationName();
            if (mediationName != null) {
                logEvent(formatMediationName(mediationName, "ba"), null, null);
            }
        }
    }

    /**
     * Same mapping as above, but with a name supplied by the caller; a null name still produces an
     * event, "unknown", via formatMediationName.
     */
    private void mediationLog (String adType, String mediationName) {
        if (adType == null) return;
        if (adType.equals(IRewardedVideoAdListener.name)) {
            logEvent(formatMediationName(mediationName, "rw"), null, null);
        } else if (adType.equals(IInterstitialAdListener.name)) {
            logEvent(formatMediationName(mediationName, "in"), null, null);
        } else if (adType.equals(IBannerAdListener.name)) {
            logEvent(formatMediationName(mediationName, "ba"), null, null);
        }
    }

    /**
     * Builds an analytics event name from an adapter class name. The adType argument only appears
     * in the null-case log; the returned name is "gad_" plus the network. For example,
     * "com.google.ads.mediation.vungle.VungleAdapter" lowercases to a string containing "vungle"
     * and becomes "gad_vungle".
     */
    private String formatMediationName (String mediationName, String adType) {
        if (mediationName == null) {
            Util.log("mediation name null"+adType);
            return "unknown";
        }
        mediationName = mediationName.toLowerCase();

        boolean findMediation = true;
        // Searched in order and the first substring match wins, so a name that contains two
        // entries gets the earlier one.
        String[] mediationList = {
                "ttrewarded",//头条激励视频
                "vungle",
                "facebook",
                "ironsource",
                "applovin",
                "chartboost",
                "unity",
                "admob"
        };
        String mediationResults = "";
        for (String s : mediationList) {
            if (mediationName.contains(s)) {
                mediationResults = s;
                findMediation = false;
                break;
            }
        }
        // This list entry is reported under the label set here rather than under its own text.
        if (mediationResults.equals("ttrewarded")) {
            mediationResults = "toutiao";
        }
        // With no match, the name is stripped instead. For example,
        // "com.google.ads.mediation.foo.fooadapter" loses the prefix, then "adapter", gets "_" for
        // "." and drops "mediation" and "com", giving "gad_foo_foo".
        return "gad_" + (findMediation ? mediationName.replace("com.google.ads.mediation.","").replace("adapter","").replace(".","_").replace("mediation","").replace("com","") : mediationResults);
    }

    /**
     * Same forwarding as initAdMobManager, but with no analytics events; initSdk is called after
     * the listener overrides are in place.
     */
    void initIronSourceManager (String appKey) {
        mIronSourceManager = new IronSourceManager(mActivity){

            @Override
            public void onError(String fnName, int errCode) {
                sdkCallbackJson(fnName, ERROR, errCode);
            }

            @Override
            public void onLoaded(String fnName) {
                sdkCallbackJson(fnName, LOADED, 0);
            }

            @Override
            public void onOpened(String fnName) {
                sdkCallbackJson(fnName, OPENED, 0);
            }

            @Override
            public void onClicked(String fnName) {
                sdkCallbackJson(fnName, CLICKED, 0);
            }

            @Override
            public void onClosed(String fnName) {
                sdkCallbackJson(fnName, CLOSED, 0);
            }

            @Override
            public void onDisplayed(String fnName) {
                sdkCallbackJson(fnName, DISPLAYED, 0);
            }
        };
        mIronSourceManager.initSdk(appKey);
    }

    /**
     * Wraps a result as {"code":code,"data":data}. A null data drops the "data" key, because
     * org.json's put with null removes the mapping, so sdkCallbackJson(cb, 0, null) sends
     * {"code":0}. A JSONObject or JSONArray nests as JSON, while a String is embedded as a JSON
     * string that JS must parse again.
     */
    private void sdkCallbackJson(String fnName, int errCode, Object data) {
        JSONObject result = new JSONObject();
        try {
            result.put("code", errCode);
            result.put("data", data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        sdkCallback(fnName, result.toString());
    }

    /**
     * Event form used by the ad managers: the event key is appended to the function name and the
     * code becomes the payload code, with no data.
     */
    private void sdkCallbackJson(String fnName, String key, int errCode) {
        sdkCallbackJson(fnName + ":" + key, errCode, null);
    }

    /**
     * Null or empty names are dropped silently. Otherwise both arguments are escaped with
     * addslashes and passed as single-quoted JS strings. For example, fn "login" with {"code":0}
     * evaluates cb('login', '{\"code\":0}'), where cb is sdkCallbackName.
     */
    private void sdkCallback(String fnName, String result) {
        if (fnName == null || fnName.equals("")) return;

        // The first delivered callback turns on lifecycle forwarding in onPause, onResume and
        // onDestroy.
        if(!canCallback) {
            canCallback = true;
        }

        JsCallback(sdkCallbackName, "'" + addslashes(fnName) + "', '" + addslashes(result) + "'");
    }

    /**
     * The typeof guard means an undefined receiver only logs a console error in the page instead
     * of throwing. Nothing is sent when no bridge is set.
     */
    private void JsCallback (String funcName, String result) {
        String js = "if (typeof " + funcName + " !== 'undefined') {"
                + funcName + "(" + result + ");"
                + "} else {console.error('" + funcName + " undefined')}";
        if (mJavascriptInterface != null){
            mJavascriptInterface.evalString(js);
        }
    }
    /* END*/

    /* 登录接口  START*/
    public void setLoginGuest(Boolean login_guest) {
        loginGuest = login_guest;
    }
    public void setOnlyGuest(Boolean only_guest) {
        onlyGuest = only_guest;
    }
    public void setLoginOnly(Boolean login_only) {
        loginOnly = login_only;
    }
    public void setLoginRandom(Boolean login_random) {
        loginRandom = login_random;
    }
    public void setEnableUnionUser(Boolean union_enabled) {
        enableUnionUser = union_enabled;
    }



    /**
     * Dispatches by request code: GooglePlayLoginManager results, then LoginActivity results, and
     * any other code goes to the Facebook manager when one exists. Both login branches end in
     * handleLoginCallback on success.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (mGooglePlayLoginManager != null && requestCode == GooglePlayLoginManager.REQUEST_CODE) {
            Map<String,String> userInfo = mGooglePlayLoginManager.handleActivityResult(requestCode, resultCode, intent);
            if (userInfo != null) {
                mUserInfo = userInfo;
                handleLoginCallback(userInfo);
            } else {
                // The Guest button reuses mUserInfo, which is null unless an earlier sign-in
                // succeeded; a null map becomes a device-ID guest in _handleLoginCallback.
                if (loginGuest) {
                    confirmNew(mUserInfo);
                } else {
                    confirmQuit(loginOnly);
                }
            }
            // The progress bar is closed on success and on failure alike.
            finishProgressBar();
        } else if(LOGIN_ACTIVITY_CODE == requestCode) {
            Map<String,String> userInfo = null;
            Bundle bundle = null;
            if (intent != null) {
                bundle = intent.getExtras();
            }
            if(bundle != null) {
                UserInfoParcelable userInfoParcelable = bundle.getParcelable("userInfo");
                if (userInfoParcelable != null) {
                    userInfo = userInfoParcelable.map;
                }
            }

            if (userInfo != null) {
                handleLoginCallback(userInfo);
            } else {
                // With no user returned, the login restarts after 800 ms using the same JS
                // callback name.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        startLogin(loginCallback);
                    }
                }, 800);
            }
        } else if (mFacebookLoginManager != null) {
            mFacebookLoginManager.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * Builds the platform AlertDialog version of the failure prompt; mAlertDialog stays set while
     * it is open, so repeated calls show only one dialog. Retry restarts the login unless newLogin
     * is set, and Guest completes the login with the given user map.
     */
    private void confirm (final Map<String,String> user) {
        if (mAlertDialog != null) return;
        mAlertDialog = new AlertDialog.Builder(this.mActivity);
        mAlertDialog.setTitle(mActivity.getString(R.string.user_login_title));
        mAlertDialog.setMessage(mActivity.getString(R.string.user_login_fail));
        mAlertDialog.setCancelable(false);

        mAlertDialog.setPositiveButton("Retry Login", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (!newLogin) startLogin(loginCallback);
                mAlertDialog = null;
            }
        }).setNegativeButton("Guest", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                handleLoginCallback(user);
                mAlertDialog = null;
            }
        });
        mAlertDialog.show();
    }
    /**
     * Same choice as confirm(), drawn with SelfDialog; Guest completes the login with the given
     * map, which may be null, giving a device-ID guest.
     */
    private void confirmNew (final Map<String,String> user) {
        // 自定义弹出框
        final SelfDialog selfDialog = new SelfDialog(mActivity);
        selfDialog.setTitle(mActivity.getString(R.string.user_login_title));
        selfDialog.setMessage(mActivity.getString(R.string.user_login_fail));
        selfDialog.setYesOnclickListener("Retry Login", new SelfDialog.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                if(!newLogin) startLogin(loginCallback);
                selfDialog.dismiss();
            }
        });
        selfDialog.setNoOnclickListener("Guest", new SelfDialog.onNoOnclickListener() {
            @Override
            public void onNoClick() {
                handleLoginCallback(user);
                selfDialog.dismiss();
            }
        });
        selfDialog.show();
    }
    /**
     * Failure prompt with no guest option. Retry restarts the login (unless newLogin is set); the
     * second button, labelled "gone" when cmd is true and "Quit" otherwise, ends the app through
     * quit().
     */
    private void confirmQuit (Boolean cmd) {
        // 自定义弹出框
        final SelfDialog selfDialog = new SelfDialog(mActivity);
        selfDialog.setTitle(mActivity.getString(R.string.user_login_title));
        selfDialog.setMessage(mActivity.getString(R.string.user_login_fail));
        selfDialog.setYesOnclickListener("Retry Login", new SelfDialog.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                if(!newLogin) startLogin(loginCallback);
                selfDialog.dismiss();
            }
        });
        selfDialog.setNoOnclickListener(cmd ? "gone" : "Quit", new SelfDialog.onNoOnclickListener() {
            @Override
            public void onNoClick() {
                quit();
                selfDialog.dismiss();
            }
        });
        selfDialog.show();
    }
    
    /**
     * Optional host hook; when set, it receives every login result instead of the JS callback
     * path.
     */
    private CustomLoginHandler mCustomLoginHandler;
    /**
     * Caches the user first, so the next _startLogin finds it. A custom handler then takes over
     * completely: no JS callback, union sync or token save happens. Otherwise the result is
     * reported with the Google manager's RESULT_CODE, or 0 when that manager does not exist.
     */
    private void handleLoginCallback (Map<String,String> user) {
        UserInfoCache.save(user);
        if (mCustomLoginHandler != null) {
            mCustomLoginHandler.onFinish(user);
            return;
        }
        // loginCallback is the JS function name recorded by startLogin; an empty name means there
        // is nothing to call back.
        if (loginCallback.equals("")) return;
        int resultCode = mGooglePlayLoginManager != null ? mGooglePlayLoginManager.RESULT_CODE : 0;
        logEvent("play68_app_start_login_success", null, null);
        _handleLoginCallback(user, resultCode);
    }

    /**
     * Builds {id, name, photo} and reports it to JS, either directly or after the union-user
     * exchange. The analytics event and the token save at the end always run immediately with the
     * local ID, before any union response.
     */
    private void _handleLoginCallback(Map<String,String> user, int resultCode) {
        JSONObject resultJson = new JSONObject();
        String id = null, name = null, photo = null;
        try {
            if (user != null) {
                id = user.get("id");
                name = Util.safeString(user.get("name"));
                photo = user.get("photo");
                String type = user.get("type");
                if (type != null) LOGIN_TYPE = type;
            } else {
                resultCode = 0;
                id = loginRandom ? _getRandomDeviceId() : _getDeviceId();
                name = id;
                photo = "";
                LOGIN_TYPE = LOGIN_GUEST;
            }

            resultJson.put("id", id);
            resultJson.put("name", name);
            resultJson.put("photo", photo);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The union exchange runs only when enabled and outside debug and random-ID modes;
        // otherwise the local identity goes straight to JS.
        if (enableUnionUser && !debugMode && !loginRandom) {
            SaveData.unionUser(id, name, photo, PACKAGE_NAME, DEVICE_ID, LOGIN_TYPE, new SaveData.SaveDataResponse() {
                public void onResponse(Boolean success, final String message) {
                    if (!success) {
                        // Both outcomes move to the UI thread because they show dialogs or call
                        // JS.
                        mActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                alertDialog(mActivity.getString(R.string.error_tips_title),"user api error");
                            }
                        });
                        return;
                    }
                    mActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                JSONObject data = new JSONObject(message);
                                int code = data.getInt("code");
                                JSONObject result = data.getJSONObject("data");
                                // Code 0: JS receives the server's open_id, name and avatar
                                // instead of the local identity, with result code 0.
                                if (code == 0) {
                                    String unionUid = result.getString("open_id");
                                    String unionName = result.getString("name");
                                    String unionPhoto = result.getString("avatar");

                                    JSONObject resultJson = new JSONObject();
                                    resultJson.put("id", unionUid);
                                    resultJson.put("name", unionName);
                                    resultJson.put("photo", unionPhoto);
                                    logEvent("play68_app_start_login_union", null, null);
                                    sdkCallbackJson(loginCallback, 0, resultJson);
                                    return;
                                }
                                // A non-zero code shows the server's data.msg; alertDialog's OK
                                // button quits the app.
                                String msg = result.getString("msg");
                                alertDialog(mActivity.getString(R.string.error_tips_title), msg);
                                return;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Reached when the response body or its fields fail to parse.
                            alertDialog(mActivity.getString(R.string.error_tips_title),"json parse error");
                        }
                    });
                }
            });
        } else {
            sdkCallbackJson(loginCallback, resultCode, resultJson);
        }
        logEvent("play68_app_start_login_callback", null, null);
        saveUserToken(id, name);
    }

    /**
     * Registers the messaging token against the user. It needs a token already obtained by
     * Play68FirebaseMessagingService and is skipped when either the token or the uid is null. A
     * null name is sent as "". The server reply is only logged.
     */
    private void saveUserToken (String uid, String name) {
        if (uid == null) return;
        if (name == null) name = "";
        String token = Play68FirebaseMessagingService.serviceToken;
        if (token == null) return;
        SaveData.saveToken(token, uid, name, PACKAGE_NAME, new SaveData.SaveDataResponse() {
            public void onResponse(Boolean success, String message) {
                Util.log("save token result: " + message);
            }
        });
    }


    /**
     * Static so the share code can capture this view from any instance; it must be set before a
     * region share is requested.
     */
    static void setGLSurfaceView (GLSurfaceView view) {
        mGLSurfaceView = view;
    }
    /**
     * Reads the manifest's debuggable flag; any exception counts as not debuggable.
     */
    static boolean isApkInDebug(Context context) {
        try {
            ApplicationInfo info = context.getApplicationInfo();
            return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            return false;
        }
    }

    /* END*/

    /* App Life Cycle START*/
    public void onPause() {
        if (mAdMobManager != null) {
            mAdMobManager.onPause();
        }
        if (mIronSourceManager != null) {
            mIronSourceManager.onPause(this.mActivity);
        }
        if (canCallback) {
            sdkCallback("onPause", "");
        }
        if (enableCacheJob) {
            backgroundSaveData();
        }
    }

    /**
     * Mirrors onPause for the ad SDKs and analytics, then forwards "onResume" to the page once
     * callbacks are active.
     */
    public void onResume() {
        if (mAdMobManager != null) {
            mAdMobManager.onResume();
        }
        if (mIronSourceManager != null) {
            mIronSourceManager.onResume(this.mActivity);
        }
        if (analyticsManager != null) {
            analyticsManager.onResume();
        }
        if (canCallback) {
            sdkCallback("onResume", "");
        }
    }

    public void onBackPressed() {
        if (mAdMobManager != null) {
            mAdMobManager.onBackPressed();
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    /**
     * Setting the stop flag ends the upload loop at its next tick. The billing manager is released
     * and nulled, so later billing calls answer -1. The page is sent "onPause", since there is no
     * separate destroy event.
     */
    public void onDestroy() {
        stopBackgroundJob = true;
        if (mBillingManager != null) {
            mBillingManager.destroy();
            mBillingManager = null;
        }

        if (canCallback) {
            sdkCallback("onPause", "");
        }
        if (mWebViewManager != null) {
            mWebViewManager.destroy();
        }
    }

    /* App Life Cycle END*/

    /* Analytics INIT  START*/
    public void initFirebaseAnalytics() {
        // Skipped entirely while FIREBASE_ENABLE is false.
        if(!FIREBASE_ENABLE) return;
        analyticsManager.initFirebaseAnalytics();
    }

    public void initGameAnalytics(String game_key, String secret_key) {
        analyticsManager.initGameAnalytics(game_key, secret_key);
    }

    public void initAppFlyer(String apps_key, String httplog, String bundle_id) {
        analyticsManager.initAppFlyer(apps_key, httplog, bundle_id);
    }
    /* END*/

    /* LOGIN */
    public void setNewLogin(Boolean newOpen) { newLogin = newOpen;}

    /**
     * Starts the inherited sign-in directly, skipping the upgrade check, the user cache and the
     * guest options of startLogin.
     */
    void startGPLogin() {
        super.startLogin();
    }
    /**
     * Facebook sign-in: a user map goes through handleLoginCallback, and a failure shows failParam
     * as a toast. The progress bar is closed first in both cases.
     */
    void startFbLogin () {

        super.startFBLogin(new FacebookLoginManager.loginCallback() {
            @Override
            public void onResult(Map<String, String> userInfo, String failParam) {
                finishProgressBar();
                if (userInfo != null) {
                    handleLoginCallback(userInfo);
                } else {
                    Util.toast(mActivity, failParam);
                }
            }
        });
    }

    /**
     * Turns the raw referrer into a query string so Uri can parse it. The store URL plus "?" is
     * prepended to the decoded text, and only utm_content is kept. For example,
     * "utm_source%3Dx%26utm_content%3Dlvl3" decodes to "utm_source=x&utm_content=lvl3" and sets
     * entryPointData to "lvl3". Null, missing or empty values leave the previous value.
     */
    public static void parseInstallReferrer(String referrerUrl) {
        if (referrerUrl == null) return;
        referrerUrl = "https://play.google.com/store/apps/details?"+ Uri.decode(referrerUrl);
        Uri uri = Uri.parse(referrerUrl);
        String data = uri.getQueryParameter("utm_content");
        if (data != null && !data.equals("")) {
            entryPointData = data;
        }
    }

    public void setShortUriPrefix (String prefix) {
        shortUriPrefix = prefix;
    }

    public void setCustomLogEventHandler (CustomLogEventHandler handle){
        mCustomLogEventHandler = handle;
    }
    /**
     * Builds the store link whose "referrer" parameter carries utm fields, with entryPoint in
     * utm_content, so parseInstallReferrer on the receiving install can recover it. For example,
     * entryPoint "lvl3" yields ...details?id=<package>&referrer=<encoded
     * "utm_source=...&utm_content=lvl3&...">.
     */
    private String getShareUri (String entryPoint) {
        Uri.Builder builder = new Uri.Builder();
        builder.appendQueryParameter("utm_source", "play68.com");
        builder.appendQueryParameter("utm_medium", "share");
        builder.appendQueryParameter("utm_term", "share");
        builder.appendQueryParameter("utm_content", entryPoint);
        builder.appendQueryParameter("utm_campaign", mActivity.getString(R.string.app_name));

        Uri.Builder share_builder = new Uri.Builder();
        share_builder.encodedPath("https://play.google.com/store/apps/details");
        share_builder.appendQueryParameter("id", mActivity.getApplication().getPackageName());
        // A Uri.Builder with only query parameters renders as "?a=b&...", so substring(1) drops
        // the leading "?" before the string is encoded as one parameter.
        share_builder.appendQueryParameter("referrer", builder.toString().substring(1));
        return share_builder.toString();
    }

    public void setLoginBackground (int id) {
        loginBackgroundId = id;
    }

    public void setEnableCheckUpgrade (Boolean enabled) {
        enableCheckUpgrade = enabled;
    }

    public void setCheckUpgradeVersion (int version) {
        checkUpgradeVersion = version;
    }

    /**
     * Uses the long version code on API 28+ and the int field below that; any lookup failure
     * yields "0".
     */
    private String getVersionCode () {
        long versionCode = 0;
        try {
            PackageInfo packageInfo = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                versionCode = packageInfo.getLongVersionCode();
            } else {
                versionCode = packageInfo.versionCode;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return String.valueOf(versionCode);
    }

    /**
     * Update prompt. Update opens the store listing without closing the dialog. When cmd is true,
     * the message is the forced variant and the second button is labelled "gone"; otherwise it
     * reads "later" and just closes the dialog.
     */
    private void upgradeConfirm (final Boolean cmd) {
        // 自定义弹出框
        final SelfDialog selfDialog = new SelfDialog(mActivity);
        selfDialog.setTitle(mActivity.getString(R.string.new_version_title));
        selfDialog.setMessage(mActivity.getString(cmd ? R.string.new_version_msg_force : R.string.new_version_msg));
        selfDialog.setYesOnclickListener(mActivity.getString(R.string.button_update),new SelfDialog.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                openMarket(PACKAGE_NAME);
            }
        });
        selfDialog.setNoOnclickListener(cmd ? "gone" : mActivity.getString(R.string.button_later), new SelfDialog.onNoOnclickListener() {
            @Override
            public void onNoClick() {
                selfDialog.dismiss();
            }
        });
        selfDialog.show();
    }

    /**
     * Network failure prompt whose OK closes the dialog and quits the app; it is not shown while
     * the activity is already finishing.
     */
    private void networkConfirm () {
        // 自定义弹出框
        final SelfDialog selfDialog = new SelfDialog(mActivity);
        selfDialog.setTitle(mActivity.getString(R.string.network_check_title));
        selfDialog.setMessage(mActivity.getString(R.string.network_check_message));
        selfDialog.setYesOnclickListener(mActivity.getString(R.string.buttion_OK), new SelfDialog.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                selfDialog.dismiss();
                quit();
            }
        });
        selfDialog.setNoOnclickListener("gone", null);
        if (!mActivity.isFinishing()) {
            selfDialog.show();
        }
    }

    /**
     * Error dialog whose OK button quits the app, used for union-user failures.
     */
    private void alertDialog (String title, String message) {
        // 自定义弹出框
        final SelfDialog selfDialog = new SelfDialog(mActivity);
        selfDialog.setTitle(title);
        selfDialog.setMessage(message);
        selfDialog.setYesOnclickListener(mActivity.getString(R.string.buttion_OK), new SelfDialog.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                selfDialog.dismiss();
                quit();
            }
        });
        selfDialog.setNoOnclickListener("gone", null);
        selfDialog.show();
    }

    /**
     * First-version check: the server answers with a word. "force" shows the forced dialog and
     * stops the login there. "tips" shows the optional dialog and still continues the login. Any
     * other answer, or a failed request, continues the login directly.
     */
    private void _loginWithUpgrade () {
        Play68Request.checkUpgrade(PACKAGE_NAME, VERSION_CODE, new Play68Request.HttpResponse() {
            @Override
            public void onResponse(Boolean success, String message) {
                if (success && message != null) {
                    if (message.equals("force")) {
                        // 弹
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                upgradeConfirm(true);
                            }
                        });
                        return;
                    } else if(message.equals("tips")) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                upgradeConfirm(false);
                            }
                        });
                    }
                }
                logEvent("play68_app_start_login_check_update", null, null);
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        _startLogin();
                    }
                });
            }
        });
    }

    /**
     * Second-version check: the server returns JSON with "version" and "update", keyed by country
     * code. A failed request shows networkConfirm, which quits, instead of continuing the login.
     */
    private void _loginWithUpgradeV2 () {
        Play68Request.checkUpgradeV2(getCountryCode(), new Play68Request.HttpResponse() {
            @Override
            public void onResponse(Boolean success, String message) {
                if (success && message != null) {
                    JSONObject data = null;
                    try {
                        data = new JSONObject(message);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    int versionCode = Integer.parseInt(VERSION_CODE);
                    int update = 0, version = 0;
                    if (data != null) {
                       try {
                           String ver = data.getString("version");
                           String up = data.getString("update");
                           // Missing or non-numeric fields leave both values at 0, so no dialog is
                           // shown and the login continues.
                           version = Integer.parseInt(ver);
                           update = Integer.parseInt(up);
                       } catch (Exception e) {
                           e.printStackTrace();
                       }
                    }

                    // For example, local 12 with server version 13 and update 0 shows the optional
                    // dialog and continues the login; update 1 shows the forced dialog and the
                    // login stops.
                    if (version > 0 && versionCode < version) {
                        if (update > 0) {
                            // 弹
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    upgradeConfirm(true);
                                }
                            });
                            return;
                        } else { // 弹不强制
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    upgradeConfirm(false);
                                }
                            });
                        }
                    }
                    logEvent("play68_app_start_login_check_update", null, null);
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            _startLogin();
                        }
                    });
                } else {
                    // 弹网络提示  点击后退出游戏
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            networkConfirm();
                        }
                    });
                }
            }
        });
    }

    /**
     * Resolves a user in priority order: a guest when onlyGuest or debugMode is set, then a cached
     * user, then LoginActivity when newLogin is set, otherwise the inherited sign-in. The first
     * two report at once with result code 0.
     */
    private void _startLogin() {
        if (onlyGuest || debugMode) {
            _handleLoginCallback(null, 0);
            return;
        }
        Map<String,String> cacheUser = UserInfoCache.load();
        if (cacheUser != null) {
            logEvent("play68_app_start_login_from_cache", null, null);
            _handleLoginCallback(cacheUser, 0);
            return;
        }
        if (newLogin) {
            Intent intent = new Intent(this.mActivity, LoginActivity.class);
            intent.putExtra("name", loginCallback);
            intent.putExtra("bgId", loginBackgroundId);
            mActivity.startActivityForResult(intent, LOGIN_ACTIVITY_CODE);
        } else {
            super.startLogin();
        }
    }

    /**
     * Bridge entry point for login. It records the JS callback name that every later login result
     * uses, then runs the configured upgrade check, which continues into _startLogin.
     */
    @JavascriptInterface
    public void startLogin(String callback) {
        loginCallback = callback;
        logEvent("play68_app_start_login", null, null);
        if (enableCheckUpgrade) {
            if (checkUpgradeVersion == 2) _loginWithUpgradeV2();
            else _loginWithUpgrade();
        } else {
            _startLogin();
        }
    }

    /* END*/

    /* AD API START*/
    @JavascriptInterface
    public String getEntryPointData() {
        // Empty until the install referrer supplies a utm_content value.
        return entryPointData;
    }
    @JavascriptInterface
    public String isSupportAd() {
        if(mAdMobManager != null && mAdMobManager.isInit()) {
            return "yes";
        }
        if (mIronSourceManager != null) {
            return "yes";
        }
        return "";
    }
    /**
     * Bridge calls arrive off the main thread, so ad work is posted to the UI thread. AdMob is
     * preferred, and IronSource is used only when no AdMob manager exists. Results come back
     * through the event forwarding set up at init.
     */
    @JavascriptInterface
    public void getInterstitialAdAsync(final String adType) {
        logEvent("play68_app_ad_get_inter", null, null);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mAdMobManager != null) {
                    mAdMobManager.loadInterstitialAd(adType);
                } else if (mIronSourceManager != null) {
                    mIronSourceManager.loadInterstitialAd();
                }
            }
        });
    }

    @JavascriptInterface
    public void getRewardedVideoAsync(final String adType) {
        logEvent("play68_app_ad_get_rewards", null, null);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mAdMobManager != null) {
                    mAdMobManager.loadRewardedVideoAd(adType);
                }else if (mIronSourceManager != null) {
                    mIronSourceManager.loadRewardedVideoAd();
                }
            }
        });
    }

    /**
     * Only the interstitial and rewarded listener names are acted on; any other adType is ignored.
     */
    @JavascriptInterface
    public void showAsync(final String adType) {
        logEvent("play68_app_ad_show", null, null);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (adType.equals(IInterstitialAdListener.name)) {
                    if (mAdMobManager != null) {
                        mAdMobManager.showInterstitialAd();
                    } else if (mIronSourceManager != null) {
                        mIronSourceManager.showInterstitialAd();
                    }
                }else if (adType.equals(IRewardedVideoAdListener.name)) {
                    if (mAdMobManager != null) {
                        mAdMobManager.showRewardedVideoAd();
                    } else if (mIronSourceManager != null) {
                        mIronSourceManager.showRewardedVideoAd();
                    }
                }
            }
        });
    }

    /**
     * AdMob receives the banner ID, while the IronSource fallback ignores it.
     */
    @JavascriptInterface
    public void getBannerAsync(final String adId) {
        logEvent("play68_app_ad_get_banner", null, null);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mAdMobManager != null) {
                    mAdMobManager.showBannerAd(adId);
                } else if (mIronSourceManager != null) {
                    mIronSourceManager.showBannerAd();
                }
            }
        });
    }

    @JavascriptInterface
    public void closeBannerAsync() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mAdMobManager != null) {
                    mAdMobManager.closeBannerAd();
                } else if (mIronSourceManager != null) {
                    mIronSourceManager.closeBannerAd();
                }
            }
        });
    }

    /**
     * V3 calls are AdMob-only and hand the callback name to the manager, which reports to it
     * directly; with no AdMob manager nothing happens and no callback is sent.
     */
    @JavascriptInterface
    public void getInterstitialAdAsyncV3(final String callback, final String adType) {
        logEvent("play68_app_ad_get_inter", null, null);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mAdMobManager != null) {
                    mAdMobManager.loadInterstitialAdV3(callback, adType);
                }
            }
        });
    }


    @JavascriptInterface
    public void getRewardedVideoAsyncV3(final String callback, final String adType) {
        logEvent("play68_app_ad_get_rewards", null, null);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mAdMobManager != null) {
                    mAdMobManager.loadRewardedVideoAdV3(callback, adType);
                }
            }
        });
    }

    @JavascriptInterface
    public void showAsyncV3(final String callback, final String adType) {
        logEvent("play68_app_ad_show", null, null);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Rewarded video is matched against IRewardedVideoAdCallback.name here, not the
                // IRewardedVideoAdListener.name used by showAsync.
                if (adType.equals(IInterstitialAdListener.name)) {
                    if (mAdMobManager != null) {
                        mAdMobManager.showInterstitialAdV3(callback);
                    }
                }else if (adType.equals(IRewardedVideoAdCallback.name)) {
                    if (mAdMobManager != null) {
                        mAdMobManager.showRewardedVideoAdV3(callback);
                    }
                }
            }
        });
    }

    @JavascriptInterface
    public void getBannerAsyncV3(final String callback, final String adId) {
        logEvent("play68_app_ad_get_banner", null, null);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mAdMobManager != null) {
                    mAdMobManager.loadBannerAdV3(callback, adId);
                }
            }
        });
    }

    /**
     * alignJson is passed through unparsed to the manager, which positions the banner loaded by
     * getBannerAsyncV3.
     */
    @JavascriptInterface
    public void showBannerAsyncV3(final String callback, final String alignJson) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mAdMobManager != null) {
                    mAdMobManager.realShowBannerAdV3(callback, alignJson);
                }
            }
        });
    }

    @JavascriptInterface
    public void hideBannerAsyncV3(final String callback) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mAdMobManager != null) {
                    mAdMobManager.hideBannerAdV3(callback);
                }
            }
        });
    }

    @JavascriptInterface
    public void closeBannerAsyncV3(final String callback) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mAdMobManager != null) {
                    mAdMobManager.closeBannerAdV3(callback);
                }
            }
        });
    }
    /* END*/

    /* 用户 API START*/
    @JavascriptInterface
    public String getDeviceId () {
        return DEVICE_ID;
    }

    @JavascriptInterface
    public String getUserInfo() {
        JSONObject userJson = new JSONObject();
        try {
            if (mUserInfo != null) {
               userJson.put("id", mUserInfo.get("id"));
               userJson.put("name", Util.safeString(mUserInfo.get("name")));
               userJson.put("photo", mUserInfo.get("photo"));
            } else {
               userJson.put("id", DEVICE_ID);
               userJson.put("name", DEVICE_ID);
               userJson.put("photo", "");
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        return userJson.toString();
    }

    @JavascriptInterface
    public String getUserSign() {
        // Returns the Google ID token prefixed with "GP:" for server checks, or "" when there is
        // no Google manager or the token is empty.
        if (mGooglePlayLoginManager == null) return "";
        String token = mGooglePlayLoginManager.getIdToken();
        if (token.equals("")) return "";
        return "GP:" + token;
    }
    /* END*/

    /* SHARE START*/
    @JavascriptInterface
    public void shareBase64 (String image, String msg, String entryPoint) {
        if (msg == null) msg = "";
        if (entryPoint == null) entryPoint = "";
        if (analyticsManager != null && analyticsManager.appsFlyerOneLink()) {
            final String imageData = image;
            final String extraText = msg;
            final String extraData = entryPoint;
            LinkGenerator linkGenerator = ShareInviteHelper.generateInviteUrl(mActivity);
            linkGenerator.setChannel("Share");
            linkGenerator.setCampaign("Share");
            linkGenerator.setReferrerCustomerId(entryPoint);
            CreateOneLinkHttpTask.ResponseListener listener = new CreateOneLinkHttpTask.ResponseListener() {
                @Override
                public void onResponse(String link) {
                    Util.log("Invite Link: " + link);
                    // The message and link are joined with a newline, or the link stands alone
                    // when the message is empty.
                    String text = (!extraText.equals("") ? extraText + "\n" : "") + link;
                    shareBase64("text", text);
                }

                @Override
                public void onResponseError(String error) {
                    // Turning one-link off before retrying makes the recursive call take the
                    // short-URI or plain path, so it cannot loop.
                    analyticsManager.setAppsFlyerOneLink(false);
                    shareBase64(imageData, extraText, extraData);
                }
            };
            linkGenerator.generateLink(mActivity, listener);
            return;
        }
        String uri = getShareUri(entryPoint);
        if (shortUriPrefix != null && !shortUriPrefix.equals("")) {
            final String shareText = msg;
            ShortUri shortUri = new ShortUri(mActivity, shortUriPrefix, new ShortUri.Callback() {
                @Override
                public void onComplete(String shortUri) {
                    String text = (!shareText.equals("") ? shareText + "\n" : "") + shortUri;
                    shareBase64("text", text);
                }
            });
            shortUri.getShortUri(uri);
            return;
        }
        // Only this path keeps the caller's image argument.
        String text = (!msg.equals("") ? msg + "\n" : "") + uri;
        shareBase64(image, text);
    }

    @JavascriptInterface
    public void shareBase64 (String image, String msg) {
        //数据格式 100,100,100,100
        String regex = "^(\\d+?),(\\d+?),(\\d+?),(\\d+?)$";
        String s_x, s_y, s_width, s_height;
        int x, y, width, height;
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(image);
        // A string such as "0,200,540,300" is a design-space region captured from the GL view.
        // When no GL view is set, the string falls through to the checks below and ends up decoded
        // by stringToBitmap.
        if (matcher.find() && mGLSurfaceView != null) {
            s_x = matcher.group(1);
            s_y = matcher.group(2);
            s_width = matcher.group(3);
            s_height = matcher.group(4);

            x = (s_x == null ? 0 : Integer.parseInt(s_x));
            y = (s_y == null ? 0 : Integer.parseInt(s_y));
            width = (s_width == null ? 100 : Integer.parseInt(s_width));
            height = (s_height == null ? 100 : Integer.parseInt(s_height));

            shareSnapsShot(x, y, width, height, msg);
        } else if (image.equals("text")) {
            shareBitmap(null, msg);
        } else if (image.startsWith("path:")) {
            String filePath = image.substring(5);
            Bitmap bitmap = null;
            try {
                File file = new File(filePath);
                if (file.exists())
                    bitmap = BitmapFactory.decodeFile(filePath);
            } catch(Exception e) {
                e.printStackTrace();
            }
            shareBitmap(bitmap, msg);
        } else {
            // An empty string shares the bundled asset named by share_img_name; anything else is
            // decoded as encoded image data by stringToBitmap.
            Bitmap bitmap = image.equals("") ? getImageFromAssetsFile(mActivity.getString(R.string.share_img_name)) : stringToBitmap(image);
            shareBitmap(bitmap, msg);
        }
    }

    /**
     * Maps a rectangle given in a 1080x1920 design space onto the GL view and captures it. A view
     * whose aspect ratio (times 100, rounded) is 56, like 1080/1920, scales uniformly. For
     * example, 1440x2560 gives rate 1.333, so x 100 becomes 133.
     */
    private void shareSnapsShot(int x, int y, int width, int height, final String extraText) {
        int oWidth = 1080, oHeight = 1920;
        int vWidth = mGLSurfaceView.getWidth();
        int vHeight = mGLSurfaceView.getHeight();
        int vFloat = Math.round(((float) oWidth / (float) oHeight) * 100);
        // A zero-height view keeps the design ratio, 56, so only the scaling step applies.
        if(vHeight > 0) {
            vFloat = Math.round(((float) vWidth / (float) vHeight) * 100);
        }

        // A wider view, e.g. 1200x1920 (ratio 63), shifts x by half the extra width: (1200-1080)/2
        // = 60. Width is then treated as 1080, so rateX is 1 and x 100 becomes 160. A taller view
        // shifts y the same way instead.
        if (vFloat > 56) {
            int factWidth = vWidth - oWidth;
            x = x + Math.round((float) factWidth /2);
            vWidth = oWidth;
        } else if (vFloat < 56) {
            int factHeight = vHeight - oHeight;
            y = y + Math.round((float) factHeight / 2);
            vHeight = oHeight;
        }
        float rateX = (float) vWidth / oWidth;
        float rateY = (float) vHeight / oHeight;

        int vX = Math.round(rateX * x);
        int vY = Math.round(rateY * y);
        int vWidth2 = Math.round(rateX * width);
        int vHeight2 = Math.round(rateY * height);

        // The capture completes asynchronously and shares the bitmap with the message from its
        // callback.
        new SnapsShotBitmap(mActivity, mGLSurfaceView).captureBitmap(vX, vY, vWidth2, vHeight2, new SnapsShotBitmap.BitmapReadyCallbacks() {
            @Override
            public void onBitmapReady(Bitmap bitmap) {
                shareBitmap(bitmap, extraText);
            }
        });
    }

    /**
     * Sends ACTION_SEND through a chooser with the message under several extras. A bitmap is
     * written to the external cache file share_img_name and attached through FileProvider, which
     * replaces the previous shared image. If that fails, or there is no bitmap, a plain-text share
     * is sent instead.
     */
    private void shareBitmap(Bitmap bitmap, String extraText) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, mActivity.getString(R.string.share_title));
        shareIntent.putExtra("Kdescription" , extraText);//分享的描述
        shareIntent.putExtra(Intent.EXTRA_TEXT,  extraText);//邮件 信息
        shareIntent.putExtra("sms_body", extraText);

        boolean isShareText = true;
        if (bitmap != null) {
            try {
                File file = new File(mActivity.getExternalCacheDir(), mActivity.getString(R.string.share_img_name));
                saveMyBitmap(bitmap, file);
                Uri imageUri = FileProvider.getUriForFile(mActivity, fileAuthority, file);
                shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                shareIntent.setType("image/*");
                isShareText = false;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // The new-task flag is set only on the text path.
        if (isShareText) {
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, extraText);
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        mActivity.startActivity(Intent.createChooser(shareIntent, mActivity.getString(R.string.share_title)));
    }

    @JavascriptInterface
    public void finishProgressBar() {
        if (progressHandler == null) return;
        Message message = new Message();
        message.what = PROGRESS_BAR_MSG;
        progressHandler.sendMessage(message);
    }

    /* END*/

    /* InAPP START*/
    @JavascriptInterface
    public void onReady(final String callback) {
        if (mBillingManager != null) {
            if (mBillingManager.isReady()) {
                sdkCallbackJson(callback, 0, null);
            } else {
                mBillingManager.startConnection();
            }
            return;
        }
        mBillingManager = new BillingManager(mActivity){
            @Override
            public void onBillingSetupFinished(int code) {
                sdkCallbackJson(callback, code, null);
            }
        };
    }

    @JavascriptInterface
    public void getCatalogAsync(String sku, String callback) {
        _getCatalogAsync(sku, BillingClient.SkuType.INAPP, callback);
    }

    @JavascriptInterface
    public void getCatalogSubsAsync(String sku, String callback) {
        _getCatalogAsync(sku, BillingClient.SkuType.SUBS, callback);
    }

    /**
     * Accepts a comma-separated list, so "a,b" queries products a and b. Every returned detail is
     * cached for purchases and reported as {productID, title, description, imageURI, price,
     * priceCurrencyCode}. Non-OK responses still call back, with that code and an empty array.
     * There is -1 when billing is not set up.
     */
    private void _getCatalogAsync(String sku, String type, final String callback) {
        if (mBillingManager == null) {
            sdkCallbackJson(callback, -1, null);
            return;
        }
        List<String> skuList = new ArrayList<>(Arrays.asList(sku.split(",")));
        mBillingManager.getSkuDetailsAsync(skuList, type, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                JSONArray jsonArray = new JSONArray();
                int responseCode = billingResult.getResponseCode();
                if (responseCode == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                    try {
                        for (SkuDetails skuDetails : skuDetailsList) {
                            JSONObject detailsJson = new JSONObject();
                            mSkuDetailsMap.put(skuDetails.getSku(), skuDetails);
                            detailsJson.put("productID", skuDetails.getSku());
                            detailsJson.put("title", skuDetails.getTitle());
                            detailsJson.put("description", skuDetails.getDescription());
                            detailsJson.put("imageURI", skuDetails.getIconUrl());
                            detailsJson.put("price", skuDetails.getPrice());
                            detailsJson.put("priceCurrencyCode", skuDetails.getPriceCurrencyCode());
                            jsonArray.put(detailsJson);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                sdkCallbackJson(callback, responseCode, jsonArray);
            }
        });
    }

    @JavascriptInterface
    public void purchaseAsync(String sku, String developerPayload, String callback) {
        _purchaseAsync(sku, BillingClient.SkuType.INAPP, developerPayload, callback);
    }

    @JavascriptInterface
    public void purchaseSubsAsync(String sku, String developerPayload, String callback) {
        _purchaseAsync(sku, BillingClient.SkuType.SUBS, developerPayload, callback);
    }

    /**
     * Purchases from cached details when available. Otherwise it queries this one product first
     * and answers -3 when the store does not return it. Answers -1 when billing is not set up or
     * the ID is null.
     */
    private void _purchaseAsync(final String fSkuId, String type, final String developerPayload, final String callback) {
        if (mBillingManager == null || fSkuId == null) {
            sdkCallbackJson(callback, -1, null);
            return;
        }
        SkuDetails findSkuDetails = mSkuDetailsMap.get(fSkuId);
        if(findSkuDetails != null) {
            _doPurchaseFlow(findSkuDetails, developerPayload, callback);
            return;
        }

        List<String> skuList = new ArrayList<>();
        skuList.add(fSkuId);
        mBillingManager.getSkuDetailsAsync(skuList, type, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                int responseCode = billingResult.getResponseCode();
                boolean result = false;
                if (responseCode == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                    try {
                        for (SkuDetails skuDetails : skuDetailsList) {
                            mSkuDetailsMap.put(skuDetails.getSku(), skuDetails);
                            if (skuDetails.getSku().equals(fSkuId)) {
                                result = true;
                                _doPurchaseFlow(skuDetails, developerPayload, callback);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (!result) {
                    sdkCallbackJson(callback, -3, null);
                }
            }
        });
    }

    /**
     * Launches the store purchase flow. Only PURCHASED entries are reported and logged, so a
     * pending purchase yields an empty array with the response code. The payload echoed back is
     * the caller's, not the store's.
     */
    private void _doPurchaseFlow(final SkuDetails skuDetails, final String developerPayload, final String callback) {
        final String type = skuDetails.getType();
        mBillingManager.initiatePurchaseFlow(skuDetails, new BillingManager.PurchaseUpdated(){
            @Override
            public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
                JSONArray jsonArray = new JSONArray();
                if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
                    try {
                        for (Purchase purchase : purchases) {
                            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) continue;
                            JSONObject detailsJson = new JSONObject();
                            detailsJson.put("productID", purchase.getSku());
                            long seconds = purchase.getPurchaseTime();
                            // Store times are milliseconds, and JS receives seconds: 1600000000123
                            // becomes 1600000000.
                            if (seconds > 0) seconds = seconds / 1000;
                            detailsJson.put("purchaseTime", seconds);
                            detailsJson.put("purchaseToken", purchase.getPurchaseToken());
                            // Signature, separator and Base64 of the original purchase JSON are
                            // joined in one string so the server can split and verify them.
                            detailsJson.put("signedRequest", purchase.getSignature() + billSP + Base64.encodeToString(purchase.getOriginalJson().getBytes(), Base64.NO_WRAP));
                            detailsJson.put("paymentID", purchase.getOrderId());
                            detailsJson.put("isConsumed", false);
                            detailsJson.put("developerPayload", developerPayload);
                            jsonArray.put(detailsJson);

                            // Each completed purchase is also reported to analytics with its
                            // price.
                            onIabPurchaseFinished(type, purchase);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                sdkCallbackJson(callback, responseCode, jsonArray);
            }
        });
    }

    /**
     * Finds the product details for analytics from the cache, or by a one-product query. When the
     * lookup fails nothing is logged, and no error reaches JS.
     */
    private void onIabPurchaseFinished(String type, final Purchase purchase) {
        if (purchase == null) return;
        String sku = purchase.getSku();
        SkuDetails findSkuDetails = mSkuDetailsMap.get(sku);
        if(findSkuDetails != null) {
            _onIabPurchaseFinished(findSkuDetails, purchase);
            return;
        }
        List<String> skuList = new ArrayList<>();
        skuList.add(sku);
        mBillingManager.getSkuDetailsAsync(skuList, type, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                    try {
                        for (SkuDetails skuDetails : skuDetailsList) {
                            if (skuDetails.getSku().equals(purchase.getSku())) {
                                _onIabPurchaseFinished(skuDetails, purchase);
                                break;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Converts micros to hundredths of the currency: 0.99 is 990000 micros, which gives 99.
     */
    private void _onIabPurchaseFinished (final SkuDetails skuDetails, final Purchase purchase) {
        long valueMicros = skuDetails.getPriceAmountMicros();
        int value = (int) (valueMicros / 10000);
        analyticsManager.logPurchase(skuDetails.getPriceCurrencyCode(), value, skuDetails.getTitle(), skuDetails.getSku(), "cart", purchase.getOriginalJson(), "google_play", purchase.getSignature());
    }

    @JavascriptInterface
    public void getPurchasesAsync(String callback) {
        _getPurchasesAsync(BillingClient.SkuType.INAPP, callback);
    }

    @JavascriptInterface
    public void getPurchasesSubsAsync(String callback) {
        _getPurchasesAsync(BillingClient.SkuType.SUBS, callback);
    }

    /**
     * Reads owned purchases synchronously from the billing manager and reports only PURCHASED
     * ones. The code is 0 even when the query returns null, in which case the array is empty.
     */
    private void _getPurchasesAsync (String type, String callback) {
        if (mBillingManager == null) {
            sdkCallbackJson(callback, -1, null);
            return;
        }
        List<Purchase> purchasesList = mBillingManager.queryPurchases(type);
        JSONArray jsonArray = new JSONArray();
        if (purchasesList != null) {
            try {
                Util.log("purchasesList count: " + purchasesList.size());
                for (Purchase purchase : purchasesList) {
                    if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) continue;
                    JSONObject detailsJson = new JSONObject();
                    detailsJson.put("productID", purchase.getSku());
                    long seconds = purchase.getPurchaseTime();
                    if (seconds > 0) seconds = seconds / 1000;
                    detailsJson.put("purchaseTime", seconds);
                    detailsJson.put("purchaseToken", purchase.getPurchaseToken());
                    detailsJson.put("signedRequest", purchase.getSignature() + billSP + Base64.encodeToString(purchase.getOriginalJson().getBytes(), Base64.NO_WRAP));
                    detailsJson.put("paymentID", purchase.getOrderId());
                    detailsJson.put("isConsumed", false);
                    // Here the payload comes from the store's purchase record, not from a caller.
                    detailsJson.put("developerPayload", purchase.getDeveloperPayload());
                    jsonArray.put(detailsJson);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        sdkCallbackJson(callback, 0, jsonArray);
    }

    @JavascriptInterface
    public void getPurchasesHistoryAsync(String callback) {
        _getPurchasesHistoryAsync(BillingClient.SkuType.INAPP, callback);
    }

    @JavascriptInterface
    public void getPurchasesHistorySubsAsync(String callback) {
        _getPurchasesHistoryAsync(BillingClient.SkuType.SUBS, callback);
    }

    /**
     * Reports every history record with the store's response code; records carry no order ID, so
     * paymentID is sent as "".
     */
    private void _getPurchasesHistoryAsync (String type, final String callback) {
        if (mBillingManager == null) {
            sdkCallbackJson(callback, -1, null);
            return;
        }
        mBillingManager.queryPurchaseHistoryAsync(type, new PurchaseHistoryResponseListener() {
            @Override
            public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> purchaseHistoryRecordList) {
                JSONArray jsonArray = new JSONArray();
                int responseCode = billingResult.getResponseCode();
                if (responseCode == BillingClient.BillingResponseCode.OK && purchaseHistoryRecordList != null) {
                    try {
                        Util.log("purchaseHistoryRecordList count: " + purchaseHistoryRecordList.size());
                        for (PurchaseHistoryRecord purchase : purchaseHistoryRecordList) {
                            JSONObject detailsJson = new JSONObject();
                            Util.log(purchase.getOriginalJson());
                            detailsJson.put("productID", purchase.getSku());
                            long seconds = purchase.getPurchaseTime();
                            if (seconds > 0) seconds = seconds / 1000;
                            detailsJson.put("purchaseTime", seconds);
                            detailsJson.put("purchaseToken", purchase.getPurchaseToken());
                            detailsJson.put("signedRequest", purchase.getSignature() + billSP + Base64.encodeToString(purchase.getOriginalJson().getBytes(), Base64.NO_WRAP));
                            detailsJson.put("paymentID", "");
                            detailsJson.put("isConsumed", false);
                            detailsJson.put("developerPayload", purchase.getDeveloperPayload());
                            jsonArray.put(detailsJson);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                sdkCallbackJson(callback, responseCode, jsonArray);
            }
        });
    }


    @JavascriptInterface
    public void consumePurchaseAsync(String purchaseToken, final String callback) {
        if (mBillingManager == null) {
            sdkCallbackJson(callback, -1, null);
            return;
        }
        // handlePurchase consumes by token; JS gets the store's response code and the token it
        // echoed back.
        mBillingManager.handlePurchase(purchaseToken, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String outToken) {
                int responseCode = billingResult.getResponseCode();
                sdkCallbackJson(callback, responseCode, outToken);
            }
        });
    }
    /* END*/

    @JavascriptInterface
    public String getLocale() {
        Locale locale = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = mActivity.getResources().getConfiguration().getLocales().get(0);
        } else{
            locale = mActivity.getResources().getConfiguration().locale;
        }
        String language = locale.getLanguage().toLowerCase();
        String country = locale.getCountry().toUpperCase();
        return language + "_" + country;
    }

    /**
     * Reduces the device country to three values: "jp" or "cn" when the lowercase code contains
     * them, and "us" for every other country, so "DE" gives "us".
     */
    @JavascriptInterface
    public String getCountryCode() {
        Locale locale = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
             locale = mActivity.getResources().getConfiguration().getLocales().get(0);
        } else{
             locale = mActivity.getResources().getConfiguration().locale;
        }
        String countryCode = locale.getCountry().toLowerCase();
        if (countryCode.contains("jp")) {
            return "jp";
        } else if (countryCode.contains("cn")) {
            return "cn";
        }
        return "us";
    }

    /**
     * Finishes the activity, then ends the process 800 ms later, so the finish has started before
     * System.exit runs.
     */
    @JavascriptInterface
    public void quit () {
        mActivity.finish();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                System.exit(0);
            }
        }, 800);
    }

    /**
     * Sends to the analytics manager first, then mirrors the event to the host's custom handler
     * when one is set.
     */
    @JavascriptInterface
    public void logEvent(String type, String param, String value) {
        analyticsManager.logEvent(type, param, value);
        if (mCustomLogEventHandler != null) {
            mCustomLogEventHandler.logEvent(type, param, value);
        }
    }


    /* 进入market */
    @JavascriptInterface
    public void openMarket (String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        int code = 0;
        intent.setData(Uri.parse("market://details?id=" + packageName));
        if (intent.resolveActivity(mActivity.getPackageManager()) != null) {
            mActivity.startActivity(intent);
        } else {
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            if (intent.resolveActivity(mActivity.getPackageManager()) == null) {
                code = 2;
                Util.toast(mActivity, mActivity.getString(R.string.open_market_error));
            } else {
                mActivity.startActivity(intent);
            }
        }
        sdkCallbackJson("openMarket", code, null);
    }

    /* 桌面快捷方式 */
    @JavascriptInterface
    public void createShortcutAsync () {
        // Points the shortcut at this activity by its class name relative to the package.
        ComponentName name = ComponentName.createRelative(mActivity.getPackageName(), "."+ mActivity.getLocalClassName());
        Intent short_cut = new Intent("android.intent.action.MAIN").setComponent(name);
        short_cut.setAction("android.intent.action.MAIN");
        short_cut.addCategory("android.intent.category.LAUNCHER");
        short_cut.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        short_cut.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        String name_text = "";
        Bitmap bmp = null;
        PackageManager pm;
        ApplicationInfo applicationInfo = null;
        try {
            pm = mActivity.getApplicationContext().getPackageManager();
            applicationInfo = pm.getApplicationInfo(mActivity.getPackageName(), 0);
            name_text = mActivity.getResources().getString(applicationInfo.labelRes);
            bmp = ((BitmapDrawable) pm.getApplicationIcon(applicationInfo)).getBitmap();
        } catch (PackageManager.NameNotFoundException e) {
            sdkCallbackJson("createShortcutAsync", 1, null);
            e.printStackTrace();
            return;
        }

        // Below API 26, the legacy launcher broadcast is used with duplicates disabled. From API
        // 26, ShortcutManager asks the user to pin, with the app label as shortcut ID.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, name_text);
            shortcut.putExtra("duplicate", false);
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON, bmp);
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, short_cut);
            mActivity.sendBroadcast(shortcut);
        } else {
            ShortcutManager shortcutManager = (ShortcutManager) mActivity.getSystemService(Context.SHORTCUT_SERVICE);
            if (shortcutManager == null) {
                sdkCallbackJson("createShortcutAsync", 1, null);
                return;
            }
            ShortcutInfo shortcutInfo = new ShortcutInfo.Builder(mActivity, name_text)
                    .setShortLabel(name_text)
                    .setIcon(Icon.createWithBitmap(bmp))
                    .setIntent(short_cut)
                    .setLongLabel(name_text)
                    .build();
            // This PendingIntent is the pin-result callback; it reopens the activity when the
            // launcher confirms.
            PendingIntent pendingCallbackIntent = PendingIntent.getActivity(mActivity, 0, short_cut, PendingIntent.FLAG_UPDATE_CURRENT);
            IntentSender shortcutCallbackIntentSender = pendingCallbackIntent.getIntentSender();
            shortcutManager.requestPinShortcut(shortcutInfo, shortcutCallbackIntentSender);
        }
        // Code 0 means the request was sent, not that the user accepted the pin. Code 1 covers a
        // missing package or shortcut service.
        sdkCallbackJson("createShortcutAsync", 0, null);
    }

    /* 添加通知 */
    @JavascriptInterface
    public void addNotification (String callback, String title, String content, String tag, String interval) {
        if (title == null || content == null || tag == null || interval == null) {
            if (callback != null) sdkCallbackJson(callback, -1, null);
            return;
        }
        int time = Integer.parseInt(interval);
        AlarmTimer.setAlarmTimer(mActivity, time, title, content, tag);
        sdkCallbackJson(callback, 0, null);
    }

    /* 删除通知 */
    @JavascriptInterface
    public void removeNotification (String callback, String tag) {
        if (tag == null){
            sdkCallbackJson(callback, -1, null);
            return;
        }
        AlarmTimer.cancelAlarmTimer(mActivity, tag);
        sdkCallbackJson(callback, 0, null);
    }

    /* 反馈处理 */
    @JavascriptInterface
    public void giveMarking () {
        final SelfDialog selfDialog = new SelfDialog(mActivity);
        selfDialog.setTitle(mActivity.getString(R.string.give_marking_title));
        selfDialog.setMessage(mActivity.getString(R.string.give_marking_msg));
        selfDialog.setYesOnclickListener(mActivity.getString(R.string.give_marking_no), new SelfDialog.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                final SelfDialog selfDialog2 = new SelfDialog(mActivity);
                selfDialog2.setTitle(mActivity.getString(R.string.give_marking_feed_title));
                final String email = mActivity.getString(R.string.give_marking_feed_email);
                String msg = mActivity.getString(R.string.give_marking_feed_msg);
                if (msg.contains("#MAIL#")) {
                    msg = msg.replace("#MAIL#", email);
                }
                selfDialog2.setMessage(msg);
                selfDialog2.setYesOnclickListener(mActivity.getString(R.string.give_marking_feed_ok), new SelfDialog.onYesOnclickListener() {
                    @Override
                    public void onYesClick() {
                        if (!TextUtils.isEmpty(email)) {
                            clipboardText(email);
                        }
                        selfDialog2.dismiss();
                    }
                });

                String feed_no = mActivity.getString(R.string.give_marking_feed_no);
                selfDialog2.setNoOnclickListener(TextUtils.isEmpty(email) || !email.contains("@") ? "gone" : feed_no, new SelfDialog.onNoOnclickListener() {
                    @Override
                    public void onNoClick() {
                        sendMailTo(email, "");
                        selfDialog2.dismiss();
                    }
                });
                selfDialog2.show();
                selfDialog.dismiss();
            }
        });
        selfDialog.setNoOnclickListener(mActivity.getString(R.string.give_marking_yes), new SelfDialog.onNoOnclickListener() {
            @Override
            public void onNoClick() {
                openMarket(PACKAGE_NAME);
                selfDialog.dismiss();
            }
        });
        selfDialog.show();
    }

    /* 存储 */
    @JavascriptInterface
    public void setItem(String key, String value) {
        mACache.put(key, value);
    }

    @JavascriptInterface
    public String getItem(String key) {
        return mACache.getAsString(key);
    }

    @JavascriptInterface
    public void removeItem(String key) {
        mACache.remove(key);
    }

    /* 获取好友列表 */
    @JavascriptInterface
    public void getConnectedPlayers(final String cbName) {
        mFacebookLoginManager = new FacebookLoginManager(mActivity, new FacebookLoginManager.loginCallback() {
            @Override
            public void onResult(Map<String, String> userInfo, String failParam) {
                if (userInfo != null) {
                    final String uid = userInfo.get("id");
                    if (uid != null) {
                        mFacebookLoginManager.friends(uid, new FacebookLoginManager.friendsCallback() {
                            @Override
                            public void onCompleted(JSONArray array) {
                                JSONObject json = new JSONObject();
                                try {
                                    json.put("fb_id", uid);
                                    json.put("list", array);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                sdkCallbackJson(cbName, 0, json);
                            }
                        });
                        return;
                    }
                }
                sdkCallbackJson(cbName, -1, null);
            }
        });
    }

    /* 存储接口 */
    @JavascriptInterface
    public void initData(String appId, String uId) {
        setDataAppId = appId;
        setDataUId = uId;
        if (setDataAppId != null && setDataAppId.length() > 0 && setDataUId != null && setDataUId.length() > 0) {
            isInitDataParams = true;
        }
        loadDataToCacheWithHttp();
    }

    @JavascriptInterface
    public void setData(String callback, String dataString) {
        if (!isInitDataParams) {
            sdkCallbackJson(callback, -3, null);
            return;
        }

        JSONObject data = null;
        try {
            data = new JSONObject(dataString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (data == null) {
            sdkCallbackJson(callback, -4, null);
            return;
        }
        Iterator<String> keyIterator = data.keys();
        String key = null, value = null;
        JSONObject callbackJson = new JSONObject();
        while (keyIterator.hasNext()) {
            key = keyIterator.next();
            try {
                value = data.getString(key);
            } catch (Exception e) {
                e.printStackTrace();
                value = null;
            }
            if (value != null) {
                mDataCache.put(key, value);
                dataKeyList.add(key);

                try {
                    callbackJson.put(key, value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        sdkCallbackJson(callback, 0, callbackJson.toString());
    }

    /**
     * Cancels any earlier loop on runHandler so restarts never run two loops at once. The first
     * upload is 1 s later, and each run reschedules itself after jobTime seconds until
     * stopBackgroundJob is set. The Handler binds to the calling thread's looper.
     */
    private void runBackgroundJob () {
        stopBackgroundJob = false;
        if (runHandler != null) runHandler.removeCallbacksAndMessages(null);
        runHandler = new Handler();
        Runnable runTask = new Runnable() {
            @Override
            public void run() {
                if (!stopBackgroundJob) {
                    backgroundSaveData();
                    runHandler.postDelayed(this, jobTime * 1000);
                }
            }
        };
        runHandler.postDelayed(runTask, 1000);
    }

    /**
     * Returns the next version to send with an upload. Missing or empty gives "-1". A stored
     * positive value is incremented and saved, so "5" returns and stores "6". Stored "0" returns
     * "1" without saving it. A non-numeric value makes Integer.parseInt throw.
     */
    private String getDataVerCode() {
        String oldCode = mDataCache.getAsString(verCodeKey);
        if (oldCode == null || oldCode.equals("")) return "-1";
        int code = Integer.parseInt(oldCode);
        int newCode = code + 1;
        oldCode = String.valueOf(newCode);
        if (code > 0) {
            setDataVerCode(oldCode);
        }
        return oldCode;
    }

    private void setDataVerCode(String code) {
        if(code == null) return;
        mDataCache.put(verCodeKey, code);
    }

    /**
     * Collects the current value of each dirty key and uploads them together; keys whose cached
     * value is gone are skipped. An empty dirty set only lengthens the interval by one second.
     */
    private void backgroundSaveData() {
        if (dataKeyList == null || dataKeyList.size() == 0) {
            jobTime++;
            return;
        }
        jobTime = 10;
        Iterator<String> keyIterator = dataKeyList.iterator();
        String key = null, value = null;
        JSONObject data = new JSONObject();
        while (keyIterator.hasNext()){
            key = keyIterator.next();
            value = mDataCache.getAsString(key);
            if (value != null)
                try {
                    data.put(key, value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
        if (data.length() > 0){
            _saveData(data);
        }
    }

    /**
     * Conflict prompt shown after the server rejects an upload with code 99. Yes drops local data,
     * reloads the page and restarts uploads. No keeps local data and restarts uploads with
     * forceSetData "yes".
     */
    private void coverConfirm() {
        // 自定义弹出框
        final SelfDialog selfDialog = new SelfDialog(mActivity);
        selfDialog.setTitle(mActivity.getString(R.string.cover_title));
        selfDialog.setMessage(mActivity.getString(R.string.cover_body));
        selfDialog.setYesOnclickListener("Yes", new SelfDialog.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                mDataCache.clear();
                if (mWebViewManager != null) {
                    mWebViewManager.reload();
                }
                runBackgroundJob();
                selfDialog.dismiss();
            }
        });
        selfDialog.setNoOnclickListener("No", new SelfDialog.onNoOnclickListener() {
            @Override
            public void onNoClick() {

                forceSetData = "yes";
                runBackgroundJob();
                selfDialog.dismiss();
            }
        });
        selfDialog.show();
    }

    /**
     * Shown when the initial server load fails. Quit clears the data cache and ends the app; the
     * other button, labelled "gone", only closes the dialog.
     */
    private void restartConfirm() {
        // 自定义弹出框
        final SelfDialog selfDialog = new SelfDialog(mActivity);
        selfDialog.setTitle("Load Data Fail");
        selfDialog.setMessage("load data fail, please check your network.");
        selfDialog.setYesOnclickListener("Quit", new SelfDialog.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                mDataCache.clear();
                quit();
                selfDialog.dismiss();
            }
        });
        selfDialog.setNoOnclickListener("gone", new SelfDialog.onNoOnclickListener() {
            @Override
            public void onNoClick() {
                selfDialog.dismiss();
            }
        });
        selfDialog.show();
    }

    /**
     * Uploads the collected data with the app ID, user ID, next version and force flag. The
     * version counter is bumped by getDataVerCode before the request. Failed or unparsable
     * responses are ignored, and the keys stay dirty for the next run.
     */
    private void _saveData (JSONObject data) {
        Play68Request.setData(setDataAppId, setDataUId, getDataVerCode(), data.toString(), forceSetData, new Play68Request.HttpResponse() {
            @Override
            public void onResponse(Boolean success, String message) {
                if (!success)  return;
                JSONObject jsonData = null;
                try {
                    jsonData = new JSONObject(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (jsonData == null) return;
                Util.log(jsonData.toString());

                int errCode = 0;
                String versionCode = null;
                JSONObject dataJson = null;
                JSONArray keyArray = null;
                try {
                    errCode = jsonData.getInt("code");
                    dataJson = jsonData.getJSONObject("data");
                    versionCode = dataJson.getString("ver_code");
                    keyArray = dataJson.getJSONArray("keys");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Code 99 stops the upload loop, stores the server's version and asks the user how
                // to resolve it.
                if (errCode == 99) {
                    stopBackgroundJob = true;
                    if (versionCode != null)
                        setDataVerCode(versionCode);
                    mActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            coverConfirm();
                        }
                    });
                    return;
                } else if (errCode == 98) {
                    if (dataJson != null && versionCode != null)
                        setDataVerCode(versionCode);
                    return;
                }

                // Only keys the server lists as saved leave the dirty set; others are retried. A
                // key changed again after collection is also removed here when listed.
                if (keyArray != null){
                    String key = null;
                    for (int i = 0; i < keyArray.length(); i++) {
                        try {
                            key = keyArray.getString(i);
                        } catch (Exception e) {
                            e.printStackTrace();
                            key = null;
                        }
                        if(key != null) {
                            dataKeyList.remove(key);
                        }
                    }
                    if(forceSetData.equals("yes")) {
                        forceSetData = "no";
                    }
                }
            }
        });
    }

    @JavascriptInterface
    public void getData (String callback, String dataArrayString) {
        if (!isInitDataParams) {
            sdkCallbackJson(callback, -3, null);
            return;
        }
        JSONArray data = null;
        try {
            data = new JSONArray(dataArrayString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (data == null) {
            sdkCallbackJson(callback, -4, null);
            return;
        }
        String key = null, value = null;
        JSONObject callbackJson = new JSONObject();
        JSONArray requestKeys = new JSONArray();
        for(int i =0; i < data.length(); i++) {
            try {
                key = data.getString(i);
            } catch (Exception e) {
                e.printStackTrace();
                key = null;
            }
            if (key == null) continue;
            value = mDataCache.getAsString(key);
            if (value != null) {
                try {
                    callbackJson.put(key, value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                requestKeys.put(key);
            }
        }
        if (requestKeys.length() == 0) {
            sdkCallbackJson(callback, 0, callbackJson.toString());
            return;
        }
        getDataWithHttp(callback, requestKeys, callbackJson);
    }

    /**
     * Merges fetched values into the partial result and the cache. Transport or parse failures
     * answer -2. A non-zero server code is passed through with the raw data string. A data field
     * that is not a JSON object still returns the cached part with code 0.
     */
    private void getDataWithHttp (final String callback, JSONArray requestKeys, final JSONObject data) {
        Play68Request.getData(setDataAppId, setDataUId, requestKeys.toString(), new Play68Request.HttpResponse() {
            @Override
            public void onResponse(Boolean success, String message) {
                if (!success) {
                    sdkCallbackJson(callback, -2, null);
                    return;
                }
                int errCode = 0;
                JSONObject jsonData = null;
                String dataString = null;
                try {
                    jsonData = new JSONObject(message);
                    errCode = jsonData.getInt("code");
                    dataString = jsonData.getString("data");
                } catch (Exception e) {
                    sdkCallbackJson(callback, -2, null);
                    e.printStackTrace();
                    return;
                }
                if(errCode != 0) {
                    sdkCallbackJson(callback, errCode, dataString);
                    return;
                }
                try {
                    Object jsonParser = new JSONTokener(dataString).nextValue();
                    if (jsonParser instanceof JSONObject)
                        jsonData = (JSONObject) jsonParser;
                    else
                        jsonData = null;
                } catch (Exception e) {
                    e.printStackTrace();
                    jsonData = null;
                }

                String key = null, value = null;
                if (jsonData != null) {
                    Iterator<String> keyIterator = jsonData.keys();
                    while (keyIterator.hasNext()) {
                        key = keyIterator.next();
                        try {
                            value = jsonData.getString(key);
                        } catch (Exception e) {
                            e.printStackTrace();
                            value = null;
                        }
                        if (value != null) {
                            try {
                                data.put(key, value);
                                mDataCache.put(key, value);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                sdkCallbackJson(callback, 0, data.toString());
            }
        });
    }

    /**
     * Prefills the cache with every server value. A failed request shows restartConfirm, and a
     * non-zero code leaves the cache as it was.
     */
    private void loadDataToCacheWithHttp() {
        Play68Request.getData(setDataAppId, setDataUId, "all", new Play68Request.HttpResponse() {
            @Override
            public void onResponse(Boolean success, String message) {
                if (!success) {
                    mActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            restartConfirm();
                        }
                    });
                    return;
                }
                int errCode = 0;
                JSONObject jsonData = null;
                String dataString = null;
                try {
                    jsonData = new JSONObject(message);
                    errCode = jsonData.getInt("code");
                    dataString = jsonData.getString("data");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if(errCode != 0) return;
                try {
                    Object jsonParser = new JSONTokener(dataString).nextValue();
                    if (jsonParser instanceof JSONObject)
                        jsonData = (JSONObject) jsonParser;
                    else
                        jsonData = null;
                } catch (Exception e) {
                    e.printStackTrace();
                    jsonData = null;
                }

                String key = null, value = null;
                if (jsonData != null) {
                    Iterator<String> keyIterator = jsonData.keys();
                    while (keyIterator.hasNext()) {
                        key = keyIterator.next();
                        try {
                            value = jsonData.getString(key);
                        } catch (Exception e) {
                            e.printStackTrace();
                            value = null;
                        }
                        try {
                            // Existing local values win, so edits not yet uploaded are not
                            // overwritten by the server copy.
                            if (value != null && mDataCache.getAsString(key) == null) {
                                mDataCache.put(key, value);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    @JavascriptInterface
    public void openHomePage (String callbackName) {
        String uri = mActivity.getString(R.string.home_page);
        mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
        sdkCallbackJson(callbackName, 0 , null);
    }

    @JavascriptInterface
    public void joinQQGroup (String callbackName) {
        Intent intent = new Intent();
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + mActivity.getString(R.string.qq_key)));
        try {
            mActivity.startActivity(intent);
            sdkCallbackJson(callbackName, 0, null);
        } catch (Exception e) {
            openHomePage(callbackName);
        }
    }
    /**
     * Copies non-empty text and shows it in a toast with the success message. When no clipboard
     * service exists, only the success toast appears.
     */
    @JavascriptInterface
    public void clipboardText (String text) {
        if (TextUtils.isEmpty(text)) {
            Util.log("clipboardText text empty");
            return;
        }
        ClipboardManager clipboard = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            ClipData clip = ClipData.newPlainText("text", text);
            clipboard.setPrimaryClip(clip);
            Util.toast(mActivity, text+" "+mActivity.getString(R.string.copy_success));
        } else {
            Util.toast(mActivity, mActivity.getString(R.string.copy_success));
        }
    }
    /**
     * Opens a mail composer addressed to email. An empty subject becomes "<package> Feedback!",
     * and a toast appears when no mail app resolves.
     */
    @JavascriptInterface
    public void sendMailTo (String email, String subject) {
        if (TextUtils.isEmpty(email)) {
            Util.log("sendMailTo email empty");
            return;
        }
        String _subject = TextUtils.isEmpty(subject) ? PACKAGE_NAME+" Feedback!" : subject;
        Intent it = new Intent(Intent.ACTION_SENDTO);
        it.setData(Uri.parse("mailto:"));
        it.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        it.putExtra(Intent.EXTRA_SUBJECT, _subject);
        if(it.resolveActivity(mActivity.getPackageManager()) != null) {
            mActivity.startActivity(it);
        }else {
            Util.toast(mActivity, "Call Email Fail!");
        }
    }

    /**
     * Host hook that runs a JS string in the page; every sdkCallback ends here.
     */
    public interface JavascriptJavaBridge {
        void evalString(String js);
    }

    /**
     * Host hook that receives each logged event after the built-in analytics.
     */
    public interface CustomLogEventHandler {
        void logEvent(String type, String param, String value);
    }

    /**
     * Host hook that replaces the JS login callback entirely when set.
     */
    public interface CustomLoginHandler {
        void onFinish(Map<String,String> user);
    }

    /**
     * Escapes text for a single- or double-quoted JS string literal, returning "" for null. For
     * example, O'Neil becomes O\'Neil, and a quote in JSON becomes \".
     */
    private String addslashes (String json) {
        if (json == null) return "";
        StringBuilder sb = new StringBuilder(json.length() + 16);
        for (int i = 0; i < json.length(); i++) {
            char c = json.charAt(i);
            if (c == '\\') {
                sb.append("\\\\");
            } else if (c == '\'') {
                sb.append("\\'");
            } else if (c == '"') {
                sb.append("\\\"");
            } else if (c == '\n') {
                sb.append("\\n");
            } else if (c == '\r') {
                sb.append("\\r");
            } else if (c < 0x20 || c == 0x2028 || c == 0x2029) {
                sb.append(String.format(Locale.US, "\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
