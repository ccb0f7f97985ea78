package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for Google Play Billing's SkuDetailsParams: the skus and the type of a catalog query.
 */
public class SkuDetailsParams {
    private List<String> mSkusList;
    private String mType;

    public static Builder newBuilder() {
        return new Builder();
    }

    List<String> getSkusList() {
        return mSkusList;
    }

    String getType() {
        return mType;
    }

    public static class Builder {
        private final SkuDetailsParams mParams = new SkuDetailsParams();

        public Builder setSkusList(List<String> skusList) {
            mParams.mSkusList = skusList;
            return this;
        }

        public Builder setType(String type) {
            mParams.mType = type;
            return this;
        }

        /**
         * Builds with no checks, unlike Play Billing, which throws when the sku type or list is
         * unset.
         */
        public SkuDetailsParams build() {
            return mParams;
        }
    }
}
