// Stand-in for Google Play Billing Library 1.x's Purchase, written from the app's calls
// (PurchaseManager, the Subscription model).
package com.android.billingclient.api;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the store reports it, read from its JSON (keys productId, purchaseTime,
 * purchaseToken, autoRenewing, orderId); a missing key reads as "", 0 or false.
 */
public class Purchase {
    /**
     * The library's Purchase also overrides equals to compare JSON and signature; this stub keeps
     * identity, so List.remove in BillingClient removes only that same instance.
     */
    private final String originalJson;
    private final String signature;
    private final JSONObject json;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        this.json = new JSONObject(jsonPurchaseInfo);
    }

    public String getSku() {
        return json.optString("productId");
    }

    /** Milliseconds since the epoch. */
    public long getPurchaseTime() {
        return json.optLong("purchaseTime");
    }

    public String getPurchaseToken() {
        return json.optString("purchaseToken");
    }

    public boolean isAutoRenewing() {
        return json.optBoolean("autoRenewing");
    }

    public String getOrderId() {
        return json.optString("orderId");
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    /** Answer of BillingClient.queryPurchases. */
    public static class PurchasesResult {
        private final int responseCode;
        private final List<Purchase> purchasesList;

        PurchasesResult(int responseCode, List<Purchase> purchasesList) {
            this.responseCode = responseCode;
            this.purchasesList = purchasesList;
        }

        /** A BillingClient.BillingResponse code. */
        public int getResponseCode() {
            return responseCode;
        }

        /** The purchases owned on OK (may be empty); null otherwise. */
        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }
}
