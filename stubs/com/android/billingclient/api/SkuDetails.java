package com.android.billingclient.api;

/**
 * Stand-in for Google Play Billing's SkuDetails: one catalog entry, as a test put it in the
 * catalog (BillingClient.addSku).
 */
public class SkuDetails {
    private final String mType;
    private final String mSku;
    private final String mTitle;
    private final String mDescription;
    private final String mIconUrl;
    private final String mPrice;
    private final long mPriceAmountMicros;
    private final String mPriceCurrencyCode;

    /**
     * Built here from separate fields; Play Billing's SkuDetails is built from the catalog JSON
     * string and reads each field from it.
     */
    SkuDetails(String type, String sku, String title, String description, String iconUrl,
               String price, long priceAmountMicros, String priceCurrencyCode) {
        mType = type;
        mSku = sku;
        mTitle = title;
        mDescription = description;
        mIconUrl = iconUrl;
        mPrice = price;
        mPriceAmountMicros = priceAmountMicros;
        mPriceCurrencyCode = priceCurrencyCode;
    }

    public String getType() {
        return mType;
    }

    public String getSku() {
        return mSku;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getIconUrl() {
        return mIconUrl;
    }

    public String getPrice() {
        return mPrice;
    }

    public long getPriceAmountMicros() {
        return mPriceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return mPriceCurrencyCode;
    }
}
