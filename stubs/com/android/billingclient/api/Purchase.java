package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Stand-in for Google Play Billing's Purchase: an owned item, read from its purchase JSON, with
 * the signature of that JSON.
 */
public class Purchase {
    private final String mOriginalJson;
    private final String mSignature;
    private final JSONObject mParsedJson;

    Purchase(String originalJson, String signature) throws JSONException {
        mOriginalJson = originalJson;
        mSignature = signature;
        mParsedJson = new JSONObject(originalJson);
    }

    public String getSku() {
        return mParsedJson.optString("productId");
    }

    public String getOrderId() {
        return mParsedJson.optString("orderId");
    }

    public long getPurchaseTime() {
        return mParsedJson.optLong("purchaseTime");
    }

    public String getPurchaseToken() {
        return mParsedJson.optString("purchaseToken");
    }

    public int getPurchaseState() {
        // The raw purchaseState value is returned, 0 when absent; Play Billing's Purchase maps it
        // instead, giving PENDING for a pending purchase and PURCHASED otherwise.
        return mParsedJson.optInt("purchaseState");
    }

    public String getDeveloperPayload() {
        return mParsedJson.optString("developerPayload");
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getSignature() {
        return mSignature;
    }

    public static class PurchaseState {
        public static final int PURCHASED = 1;
    }

    /**
     * What BillingClient.queryPurchases answers: the owned purchases, null when not connected.
     */
    public static class PurchasesResult {
        private final List<Purchase> mPurchasesList;

        PurchasesResult(List<Purchase> purchasesList) {
            mPurchasesList = purchasesList;
        }

        public List<Purchase> getPurchasesList() {
            return mPurchasesList;
        }
    }
}
