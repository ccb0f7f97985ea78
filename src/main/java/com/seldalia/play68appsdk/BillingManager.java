/*
 * Wraps one BillingClient bound to one activity. The constructor builds the client with pending
 * purchases enabled and starts connecting, and the setup result's response code is passed to the
 * overridable onBillingSetupFinished(int). initiatePurchaseFlow keeps the caller's callback in a
 * single field, and the client's next purchase update goes to that callback once and then clears
 * it. SKU details, owned purchases, history and consumption requests go straight to the client.
 */
package com.seldalia.play68appsdk;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.List;

/**
 * Talks to Google Play Billing for Play68SdkManager. It connects on construction and hands the
 * response code to onBillingSetupFinished, which the caller overrides.
 */
public class BillingManager implements PurchasesUpdatedListener {
    private Activity mActivity;
    private BillingClient mBillingClient;
    /**
     * Holds at most one pending purchase callback. A second initiatePurchaseFlow before the first
     * ends replaces it.
     */
    private PurchaseUpdated mPurchaseUpdated;

    public interface PurchaseUpdated {
        void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
    }

    public BillingManager(Activity activity) {
        mActivity = activity;
        // The client reports purchase updates to this object, which is why the class implements
        // PurchasesUpdatedListener.
        mBillingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
        startConnection();
    }

    /**
     * Does nothing here. It receives the code passed on by the listener in startConnection.
     */
    public void onBillingSetupFinished(int code) {
    }

    public boolean isReady() {
        return mBillingClient.isReady();
    }

    public void startConnection() {
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                BillingManager.this.onBillingSetupFinished(billingResult.getResponseCode());
            }
        });
    }

    public void destroy() {
        mBillingClient.endConnection();
    }

    public void getSkuDetailsAsync(List<String> skuList, String type, SkuDetailsResponseListener listener) {
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skuList).setType(type).build();
        mBillingClient.querySkuDetailsAsync(params, listener);
    }

    /**
     * How the flow ends reaches purchaseUpdated, at once when the flow could not start.
     */
    public void initiatePurchaseFlow(SkuDetails skuDetails, PurchaseUpdated purchaseUpdated) {
        BillingFlowParams params = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
        // Set before launching, so the callback is in place for any update that follows the
        // launch.
        mPurchaseUpdated = purchaseUpdated;
        BillingResult result = mBillingClient.launchBillingFlow(mActivity, params);
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            // Cleared first, so no later update can reach the callback a second time.
            mPurchaseUpdated = null;
            purchaseUpdated.onPurchasesUpdated(result.getResponseCode(), null);
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Taken and cleared before the call, so each callback gets at most one update. An update
        // with no pending flow is dropped.
        PurchaseUpdated purchaseUpdated = mPurchaseUpdated;
        mPurchaseUpdated = null;
        if (purchaseUpdated != null) {
            purchaseUpdated.onPurchasesUpdated(billingResult.getResponseCode(), purchases);
        }
    }

    public List<Purchase> queryPurchases(String type) {
        // Synchronous, unlike the other queries. It returns the list from the client's query for
        // the given SKU type.
        return mBillingClient.queryPurchases(type).getPurchasesList();
    }

    public void queryPurchaseHistoryAsync(String type, PurchaseHistoryResponseListener listener) {
        mBillingClient.queryPurchaseHistoryAsync(type, listener);
    }

    /**
     * Consumes the purchase of this token, so that its item can be bought again.
     */
    public void handlePurchase(String purchaseToken, ConsumeResponseListener listener) {
        ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();
        mBillingClient.consumeAsync(params, listener);
    }
}
