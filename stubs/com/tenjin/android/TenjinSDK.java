/*
 * Unlike the real SDK, nothing reaches Tenjin: connect only logs and transaction ignores quantity,
 * purchase data and signature.
 */
package com.tenjin.android;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Tenjin SDK: keeps and logs the events and transactions it is given.
 */
public class TenjinSDK {
    public static final List<String> LOGGED = new ArrayList<>();
    private static TenjinSDK sInstance;

    private String mApiKey;

    private TenjinSDK(String apiKey) {
        mApiKey = apiKey;
    }

    public static synchronized TenjinSDK getInstance(Activity activity, String apiKey) {
        if (sInstance == null || !sInstance.mApiKey.equals(apiKey)) {
            sInstance = new TenjinSDK(apiKey);
        }
        return sInstance;
    }

    public void connect() {
        Log.d("TenjinSDK", "connect");
    }

    public void eventWithName(String name) {
        LOGGED.add(name);
        Log.d("TenjinSDK", "event: " + name);
    }

    public void transaction(String productId, String currencyCode, int quantity, double unitPrice,
                            String purchaseData, String dataSignature) {
        String event = "transaction:" + productId + ":" + unitPrice + " " + currencyCode;
        LOGGED.add(event);
        Log.d("TenjinSDK", event);
    }
}
