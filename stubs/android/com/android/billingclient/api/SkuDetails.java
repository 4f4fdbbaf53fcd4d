// Stand-in for Google Play Billing Library 1.x's SkuDetails, written from the app's calls
// (PurchaseManager, PurchaseDetailFragment, SubscriptionAdapter).
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product as the store describes it, read from its JSON. A missing key reads as "", so the
 * app's placeholder SkuDetails("{}") answers "" everywhere.
 */
public class SkuDetails {
    private final String originalJson;
    private final JSONObject json;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        originalJson = jsonSkuDetails;
        json = new JSONObject(jsonSkuDetails);
    }

    public String getSku() {
        return json.optString("productId");
    }

    /** BillingClient.SkuType.SUBS or INAPP. */
    public String getType() {
        return json.optString("type");
    }

    /** Formatted price with its currency sign, e.g. "£9.99". */
    public String getPrice() {
        return json.optString("price");
    }

    public String getTitle() {
        return json.optString("title");
    }

    public String getDescription() {
        return json.optString("description");
    }

    /** ISO 8601 period of a subscription, e.g. "P1Y"; "" for other products. */
    public String getSubscriptionPeriod() {
        return json.optString("subscriptionPeriod");
    }

    public String getOriginalJson() {
        return originalJson;
    }
}
