// Stand-in for Google Play Billing Library 1.x's SkuDetailsParams, written from the app's calls
// (BillingFlow.querySkuDetails).
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

/** What BillingClient.querySkuDetailsAsync is asked for: product ids of one type. */
public class SkuDetailsParams {
    private String skuType;
    private List<String> skusList;

    private SkuDetailsParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getSkuType() {
        return skuType;
    }

    public List<String> getSkusList() {
        return skusList;
    }

    public static class Builder {
        private final SkuDetailsParams params = new SkuDetailsParams();

        private Builder() {
        }

        public Builder setSkusList(List<String> skusList) {
            params.skusList = new ArrayList<>(skusList);
            return this;
        }

        /** @param type BillingClient.SkuType.SUBS or INAPP */
        public Builder setType(String type) {
            params.skuType = type;
            return this;
        }

        public SkuDetailsParams build() {
            return params;
        }
    }
}
