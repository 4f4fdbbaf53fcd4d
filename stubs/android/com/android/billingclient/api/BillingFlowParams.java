// Stand-in for Google Play Billing Library 1.x's BillingFlowParams, written from the app's calls
// (BillingFlow.launchFlow).
package com.android.billingclient.api;

/** What BillingClient.launchBillingFlow is asked to sell. */
public class BillingFlowParams {
    private String sku;
    private String skuType;
    private String oldSku;

    private BillingFlowParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getSku() {
        return sku;
    }

    public String getSkuType() {
        return skuType;
    }

    /** The subscription this purchase replaces, or null. */
    public String getOldSku() {
        return oldSku;
    }

    public static class Builder {
        private final BillingFlowParams params = new BillingFlowParams();

        private Builder() {
        }

        public Builder setSku(String sku) {
            params.sku = sku;
            return this;
        }

        /** @param type BillingClient.SkuType.SUBS or INAPP */
        public Builder setType(String type) {
            params.skuType = type;
            return this;
        }

        public Builder setOldSku(String oldSku) {
            params.oldSku = oldSku;
            return this;
        }

        public BillingFlowParams build() {
            return params;
        }
    }
}
