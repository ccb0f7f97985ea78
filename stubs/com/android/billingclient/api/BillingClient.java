package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import org.json.JSONObject;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for Google Play Billing's BillingClient. It connects at once and sells from an
 * in-memory catalog that a test fills (addSku). It is unpaid unless a test calls setPaid(true):
 * until then a purchase flow ends with USER_CANCELED and nothing is owned. Once paid, a bought
 * item is owned with a token until it is consumed, and the history keeps the latest purchase of
 * each sku. Listeners are called back later on the main looper. The state is static so that a
 * test reaches it; reset() clears it.
 */
public class BillingClient {
    public static class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    private static final Map<String, SkuDetails> sCatalog = new LinkedHashMap<>();
    private static final List<Purchase> sOwned = new ArrayList<>();
    private static final Map<String, PurchaseHistoryRecord> sHistory = new LinkedHashMap<>();
    private static boolean sPaid = false;
    private static int sOrderCount = 0;

    private final Context mContext;
    private final PurchasesUpdatedListener mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mReady = false;

    /**
     * Test-facing: puts an item of this type (SkuType.INAPP or SkuType.SUBS) in the catalog.
     */
    public static void addSku(String type, String sku, String title, String description, String iconUrl,
                              String price, long priceAmountMicros, String currencyCode) {
        sCatalog.put(sku, new SkuDetails(type, sku, title, description, iconUrl, price, priceAmountMicros, currencyCode));
    }

    /**
     * Test-facing: true makes purchase flows buy; false (the default) makes them end unpaid.
     */
    public static void setPaid(boolean paid) {
        sPaid = paid;
    }

    /**
     * Test-facing: empties the catalog, what is owned and the history, and makes it unpaid.
     */
    public static void reset() {
        sCatalog.clear();
        sOwned.clear();
        sHistory.clear();
        sPaid = false;
        sOrderCount = 0;
    }

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        mContext = context;
        mListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public void startConnection(final BillingClientStateListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mReady = true;
                listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
            }
        });
    }

    public boolean isReady() {
        return mReady;
    }

    public void endConnection() {
        mReady = false;
    }

    /**
     * Answers the catalog entries of the params' type among its skus; unknown skus are left out.
     */
    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        List<SkuDetails> list = null;
        if (mReady) {
            list = new ArrayList<>();
            for (String sku : params.getSkusList()) {
                SkuDetails skuDetails = sCatalog.get(sku);
                if (skuDetails != null && skuDetails.getType().equals(params.getType())) {
                    list.add(skuDetails);
                }
            }
        }
        final List<SkuDetails> answer = list;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(new BillingResult(answer == null ? BillingResponseCode.SERVICE_DISCONNECTED : BillingResponseCode.OK), answer);
            }
        });
    }

    /**
     * Returns whether the flow started; how it ended reaches the builder's listener.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!mReady) return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED);
        String sku = params.getSkuDetails().getSku();
        int code = BillingResponseCode.OK;
        List<Purchase> purchases = null;
        if (!sPaid) {
            code = BillingResponseCode.USER_CANCELED;
        } else if (findOwned(sku) != null) {
            code = BillingResponseCode.ITEM_ALREADY_OWNED;
        } else {
            purchases = Collections.singletonList(buy(sku));
        }
        final BillingResult result = new BillingResult(code);
        final List<Purchase> answer = purchases;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onPurchasesUpdated(result, answer);
            }
        });
        return new BillingResult(BillingResponseCode.OK);
    }

    public Purchase.PurchasesResult queryPurchases(String type) {
        if (!mReady) return new Purchase.PurchasesResult(null);
        List<Purchase> list = new ArrayList<>();
        for (Purchase purchase : sOwned) {
            if (type.equals(typeOf(purchase.getSku()))) list.add(purchase);
        }
        return new Purchase.PurchasesResult(list);
    }

    public void queryPurchaseHistoryAsync(String type, final PurchaseHistoryResponseListener listener) {
        List<PurchaseHistoryRecord> list = null;
        if (mReady) {
            list = new ArrayList<>();
            for (PurchaseHistoryRecord record : sHistory.values()) {
                if (type.equals(typeOf(record.getSku()))) list.add(record);
            }
        }
        final List<PurchaseHistoryRecord> answer = list;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseHistoryResponse(new BillingResult(answer == null ? BillingResponseCode.SERVICE_DISCONNECTED : BillingResponseCode.OK), answer);
            }
        });
    }

    /**
     * The owned purchase of the params' token is no longer owned; its sku can be bought again.
     */
    public void consumeAsync(ConsumeParams params, final ConsumeResponseListener listener) {
        final String token = params.getPurchaseToken();
        int code = BillingResponseCode.ITEM_NOT_OWNED;
        if (!mReady) {
            code = BillingResponseCode.SERVICE_DISCONNECTED;
        } else {
            for (Iterator<Purchase> it = sOwned.iterator(); it.hasNext(); ) {
                if (it.next().getPurchaseToken().equals(token)) {
                    it.remove();
                    code = BillingResponseCode.OK;
                    break;
                }
            }
        }
        final BillingResult result = new BillingResult(code);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeResponse(result, token);
            }
        });
    }

    private static String typeOf(String sku) {
        SkuDetails skuDetails = sCatalog.get(sku);
        return skuDetails == null ? null : skuDetails.getType();
    }

    private static Purchase findOwned(String sku) {
        for (Purchase purchase : sOwned) {
            if (purchase.getSku().equals(sku)) return purchase;
        }
        return null;
    }

    /**
     * Makes the purchase JSON with a new order id and token, and signs it with its SHA-256 digest.
     */
    private Purchase buy(String sku) {
        try {
            JSONObject json = new JSONObject();
            json.put("orderId", String.format(Locale.US, "GPA.%04d", ++sOrderCount));
            json.put("packageName", mContext.getPackageName());
            json.put("productId", sku);
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseState", Purchase.PurchaseState.PURCHASED);
            json.put("purchaseToken", UUID.randomUUID().toString());
            String originalJson = json.toString();
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(originalJson.getBytes("UTF-8"));
            String signature = Base64.encodeToString(digest, Base64.NO_WRAP);
            Purchase purchase = new Purchase(originalJson, signature);
            sOwned.add(purchase);
            sHistory.remove(sku);
            sHistory.put(sku, new PurchaseHistoryRecord(originalJson, signature));
            return purchase;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static class Builder {
        private final Context mContext;
        private PurchasesUpdatedListener mListener;

        private Builder(Context context) {
            mContext = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            mListener = listener;
            return this;
        }

        /**
         * Pending purchases never happen here: a paid flow buys at once.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(mContext, mListener);
        }
    }
}
