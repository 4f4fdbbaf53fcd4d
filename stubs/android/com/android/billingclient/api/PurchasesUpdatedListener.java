// Stand-in for Google Play Billing Library 1.x's PurchasesUpdatedListener, written from the app's
// calls (BillingFlow implements it).
package com.android.billingclient.api;

import java.util.List;

/** Told the outcome of a billing flow. */
public interface PurchasesUpdatedListener {
    /**
     * @param responseCode a BillingClient.BillingResponse code
     * @param purchases the purchases made on OK; null otherwise
     */
    void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
}
