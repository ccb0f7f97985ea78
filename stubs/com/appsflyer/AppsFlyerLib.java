package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the AppsFlyer SDK: keeps and logs the events and validated purchases it is given
 * (TRACKED, TRACKED_VALUES, PURCHASES), gives the conversion data set with setConversionData to
 * the listener when tracking starts, and keeps the dev key and one-link id for invite links.
 */
public class AppsFlyerLib {
    private static final String TAG = "AppsFlyer";

    /** The name of each event tracked, in order. */
    public static final List<String> TRACKED = new ArrayList<String>();
    /** The values tracked with each event of TRACKED (null when none). */
    public static final List<Map<String, Object>> TRACKED_VALUES = new ArrayList<Map<String, Object>>();
    /** "price currency" of each purchase that validated. */
    public static final List<String> PURCHASES = new ArrayList<String>();

    private static AppsFlyerLib sInstance;
    private static Map<String, Object> sConversionData;

    private String mDevKey;
    private String mOneLinkId;
    private AppsFlyerConversionListener mConversionListener;
    private AppsFlyerInAppPurchaseValidatorListener mValidatorListener;

    public static synchronized AppsFlyerLib getInstance() {
        if (sInstance == null) {
            sInstance = new AppsFlyerLib();
        }
        return sInstance;
    }

    /**
     * The install's conversion data, given to the listener each time tracking starts; null for
     * none.
     */
    public static void setConversionData(Map<String, Object> data) {
        sConversionData = data;
    }

    public void init(String devKey, AppsFlyerConversionListener listener, Context context) {
        mDevKey = devKey;
        mConversionListener = listener;
    }

    /**
     * Answers the conversion listener on the main looper when there is conversion data; without
     * a dev key nothing starts.
     */
    public void startTracking(Application application) {
        if (TextUtils.isEmpty(mDevKey)) {
            Log.e(TAG, "dev key is not set");
            return;
        }
        final AppsFlyerConversionListener listener = mConversionListener;
        if (listener == null || sConversionData == null) return;
        final Map<String, Object> data = new HashMap<String, Object>(sConversionData);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onConversionDataSuccess(data);
            }
        });
    }

    public void setAppInviteOneLink(String oneLinkId) {
        mOneLinkId = oneLinkId;
    }

    public String getAppInviteOneLink() {
        return mOneLinkId;
    }

    public String getDevKey() {
        return mDevKey;
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.d(TAG, "trackEvent: " + eventName + " " + eventValues);
        TRACKED.add(eventName);
        TRACKED_VALUES.add(eventValues);
    }

    public void registerValidatorListener(Context context, AppsFlyerInAppPurchaseValidatorListener listener) {
        mValidatorListener = listener;
    }

    /**
     * Validates the purchase (its signature must be the base64 SHA-256 digest of the purchase
     * data, as the billing stand-in signs it) and answers the validator listener on the main
     * looper; a valid purchase is kept in PURCHASES.
     */
    public void validateAndTrackInAppPurchase(Context context, String publicKey, String signature,
                                              String purchaseData, String price, String currency,
                                              HashMap<String, String> additionalParameters) {
        String error = null;
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(purchaseData.getBytes("UTF-8"));
            if (!Base64.encodeToString(digest, Base64.NO_WRAP).equals(signature)) {
                error = "signature does not match the purchase data";
            }
        } catch (Exception e) {
            error = e.toString();
        }
        if (error == null) {
            Log.d(TAG, "purchase: " + price + " " + currency);
            PURCHASES.add(price + " " + currency);
        }
        final AppsFlyerInAppPurchaseValidatorListener listener = mValidatorListener;
        if (listener == null) return;
        final String failure = error;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (failure == null) {
                    listener.onValidateInApp();
                } else {
                    listener.onValidateInAppFailure(failure);
                }
            }
        });
    }
}
