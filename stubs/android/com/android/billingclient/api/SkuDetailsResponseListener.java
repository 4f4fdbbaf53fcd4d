// Stand-in for Google Play Billing Library 1.x's SkuDetailsResponseListener, written from the
// app's calls (PurchaseManager, SubscriptionFragment).
package com.android.billingclient.api;

import java.util.List;

/** Told the answer of BillingClient.querySkuDetailsAsync. */
public interface SkuDetailsResponseListener {
    /**
     * @param responseCode a BillingClient.BillingResponse code
     * @param skuDetailsList the known products asked for on OK (may be empty); null otherwise
     */
    void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList);
}
