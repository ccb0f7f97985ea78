/*
 * Sends app events and purchases to Firebase Analytics, GameAnalytics, AppsFlyer and Tenjin from
 * one Activity. Each init method starts one service and logs an "open" event to it. logEvent and
 * logPurchase fan out only to services that were started, judged by a flag or a non-null instance.
 * Tenjin connects on every onResume using a key from string resources. AppsFlyer conversion data
 * can set the shared entry point in Play68SdkManager.
 */
package com.seldalia.play68appsdk;

import android.app.Activity;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerInAppPurchaseValidatorListener;
import com.appsflyer.AppsFlyerLib;
import com.gameanalytics.sdk.GameAnalytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.seldalia.play68appsdk.Lib.Util;
import com.tenjin.android.TenjinSDK;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsManager {
    private Activity mActivity;
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Set only after the matching init succeeds; logEvent and logPurchase skip a service whose
     * flag is still false.
     */
    private Boolean mAppFlyerInit = false;
    private Boolean mGameAnalyticsInit = false;

    /**
     * Key for AppsFlyer purchase validation; when it is null or empty, logPurchase sends a plain
     * purchase event instead.
     */
    private String publicKey;
    /**
     * True once a OneLink id was given to initAppFlyer, or whatever setAppsFlyerOneLink last
     * stored.
     */
    private boolean mAppFlyerOneLink = false;

    /**
     * Null until initTenjin finds a non-empty key, so Tenjin events are dropped before the first
     * resume.
     */
    private TenjinSDK mTenjinSDK;

    AnalyticsManager(Activity activity) {
        mActivity = activity;
    }

    /**
     * Firebase is used only after this runs; logEvent checks the instance for null instead of a
     * flag.
     */
    void initFirebaseAnalytics() {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mActivity);
        mFirebaseAnalytics.logEvent("open", null);
    }

    /**
     * An empty key or secret only logs and returns, leaving GameAnalytics off for this manager.
     */
    void initGameAnalytics(String key, String secret) {
        if (key.equals("") || secret.equals("")) {
            Util.log("require gameKey and gameSecret");
            return;
        }
        GameAnalytics.setEnabledInfoLog(true);
        GameAnalytics.setEnabledVerboseLog(true);
        GameAnalytics.initializeWithGameKey(mActivity, key, secret);
        mGameAnalyticsInit = true;

        GameAnalytics.addDesignEventWithEventId("open");
    }

    /**
     * The public key is stored before anything else, so logPurchase can use it once mAppFlyerInit
     * is set.
     */
    void initAppFlyer(String key, String publicK, String oneLinkID) {
        publicKey = publicK;

        AppsFlyerConversionListener conversionListener =
                new AppsFlyerConversionListener() {
                    @Override
                    public void onConversionDataSuccess(Map<String, Object> conversionData) {
                        for (String attrName : conversionData.keySet()) {
                            // handling entrypoint
                            if (attrName.equals("af_referrer_customer_id")) {
                                // A non-empty af_referrer_customer_id value becomes the shared
                                // entry point; empty or null values leave the earlier value in
                                // place.
                                Object entrypointParam = conversionData.get(attrName);
                                if (entrypointParam != null) {
                                    String entrypoint = entrypointParam.toString();
                                    if (!TextUtils.isEmpty(entrypoint)) {
                                        Play68SdkManager.entryPointData = entrypoint;
                                    }
                                }
                            }
                            Util.log("conversionData: " + attrName + " = " + conversionData.get(attrName));
                        }
                    }

                    @Override
                    public void onConversionDataFail(String errorMessage) {
                    }

                    @Override
                    public void onAppOpenAttribution(Map<String, String> attributionData) {
                        for (String attrName : attributionData.keySet()) {
                            Util.log("attributionData: " + attrName + " = " + attributionData.get(attrName));
                        }
                    }

                    @Override
                    public void onAttributionFailure(String errorMessage) {
                    }
                };

        // init must come before startTracking; the flag and the "open" event follow, so nothing is
        // tracked before tracking starts.
        AppsFlyerLib.getInstance().init(key, conversionListener, mActivity.getApplicationContext());
        AppsFlyerLib.getInstance().startTracking(mActivity.getApplication());
        // An empty or null OneLink id leaves mAppFlyerOneLink unchanged.
        if (!TextUtils.isEmpty(oneLinkID)) {
            AppsFlyerLib.getInstance().setAppInviteOneLink(oneLinkID);
            mAppFlyerOneLink = true;
        }

        mAppFlyerInit = true;
        AppsFlyerLib.getInstance().trackEvent(mActivity.getApplicationContext(), "open", null);
    }

    /**
     * Reads the key from string resources each time; an empty key logs and leaves mTenjinSDK as it
     * was.
     */
    private void initTenjin() {
        String apiKey = mActivity.getString(R.string.tenjin_api_key);
        if (TextUtils.isEmpty(apiKey)) {
            Util.log("Tenjin api key is empty");
            return;
        } else {
            Util.log("Tenjin api key set");
        }
        mTenjinSDK = TenjinSDK.getInstance(mActivity, apiKey);
        mTenjinSDK.connect();
    }

    /**
     * Runs initTenjin on every resume, so connect is called again each time the Activity comes
     * back.
     */
    void onResume() {
        initTenjin();
    }

    void setAppsFlyerOneLink(boolean appsFlyerOneLink) {
        mAppFlyerOneLink = appsFlyerOneLink;
    }

    boolean appsFlyerOneLink() {
        return mAppFlyerOneLink;
    }

    /**
     * Only the event name is sent; param and value are ignored, and no parameters go to any SDK.
     */
    public void logEvent(String eventName, String param, String value) {
        // A null eventName is passed through as is; each SDK gets only the name.
        if (mFirebaseAnalytics != null) {
            mFirebaseAnalytics.logEvent(eventName, null);
        }

        if (mGameAnalyticsInit) {
            GameAnalytics.addDesignEventWithEventId(eventName);
        }

        if (mAppFlyerInit) {
            AppsFlyerLib.getInstance().trackEvent(mActivity, eventName, null);
        }

        if (mTenjinSDK != null)
            mTenjinSDK.eventWithName(eventName);
    }

    /**
     * cost is in hundredths of the currency unit, e.g. 199 becomes 1.99 for AppsFlyer and Tenjin;
     * GameAnalytics gets the raw 199.
     */
    void logPurchase(String currency, int cost, String itemType, String itemId, String cartType, String receipt, String store, String signature) {
        if (mGameAnalyticsInit) {
            GameAnalytics.addBusinessEventWithCurrency(
                    currency, cost, itemType, itemId, cartType, receipt, store, signature);
        }

        if (mAppFlyerInit) {
            if (publicKey != null && !publicKey.isEmpty()) {
                // A new validator listener is registered on every purchase; a failed check is
                // tracked as a validate_inapp_failure event.
                AppsFlyerLib.getInstance().registerValidatorListener(mActivity, new AppsFlyerInAppPurchaseValidatorListener() {
                    @Override
                    public void onValidateInApp() {
                        Util.log("Purchase validated successfully");
                    }

                    @Override
                    public void onValidateInAppFailure(String error) {
                        AppsFlyerLib.getInstance().trackEvent(mActivity.getApplicationContext(), "validate_inapp_failure", null);
                        Util.log("onValidateInAppFailure called:" + error);
                    }
                });

                // The receipt is the purchase data that the signature signs.
                AppsFlyerLib.getInstance().validateAndTrackInAppPurchase(
                        mActivity.getApplicationContext(),
                        publicKey,
                        signature,
                        receipt,
                        String.valueOf(cost / 100.0),
                        currency, null);
            } else {
                // Fallback without a public key: revenue 199 is sent as 1.99 with item type, id
                // and currency, and no receipt check.
                Map<String, Object> eventValue = new HashMap<String, Object>();
                eventValue.put("af_revenue", cost / 100.0); //amount
                eventValue.put("af_content_type", itemType);
                eventValue.put("af_content_id", itemId);
                eventValue.put("af_currency", currency);
                AppsFlyerLib.getInstance().trackEvent(mActivity.getApplicationContext(), "af_purchase", eventValue);
            }
        }

        // The transaction is sent with a fixed quantity of 1, the unit price cost/100.0, and the
        // receipt and signature.
        if (mTenjinSDK != null)
            mTenjinSDK.transaction(itemId, currency, 1, cost/100.0, receipt, signature);
    }
}
