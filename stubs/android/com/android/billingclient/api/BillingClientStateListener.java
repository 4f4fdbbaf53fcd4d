// Stand-in for Google Play Billing Library 1.x's BillingClientStateListener, written from the
// app's calls (BillingFlow.connect).
package com.android.billingclient.api;

/** Told how BillingClient.startConnection went. */
public interface BillingClientStateListener {
    /** @param responseCode a BillingClient.BillingResponse code; OK means the client is ready */
    void onBillingSetupFinished(int responseCode);

    /**
     * BillingClient here never calls this; the library calls it when the billing service
     * connection is lost.
     */
    void onBillingServiceDisconnected();
}
