// Stand-in for Google Play Billing Library 1.x's BillingClient, written from the app's calls
// (BillingFlow, PurchaseDetailFragment). No store can be reached here, so the store side is a
// small in-process fake: a catalogue holding the app's one subscription, and a list of owned
// purchases that only a test's own call can fill (see setTestPurchase). Without that, every
// billing flow ends unpaid (USER_CANCELED) and nothing is owned.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;

/**
 * Talks to the (fake) store. Answers come on the main thread, after the call returns, as with the
 * real client; queryPurchases answers at once.
 */
public class BillingClient {

    /** Response codes of the billing calls. */
    public @interface BillingResponse {
        /**
         * The library's BillingResponse also has FEATURE_NOT_SUPPORTED (-2), the answer of
         * isFeatureSupported; this stub has neither.
         */
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    /** Product types. */
    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    /** The fake store's products, as the store describes them (SkuDetails JSON). */
    private static final String[] CATALOGUE = {
        "{\"productId\":\"subs_player_yearly\",\"type\":\"subs\",\"price\":\"\u00a39.99\","
            + "\"title\":\"Player yearly (Football)\","
            + "\"description\":\"A year of the player resources and reports\","
            + "\"subscriptionPeriod\":\"P1Y\"}"
    };

    /** Purchases queued by tests, each answering the next billing flow for its sku. */
    private static final List<Purchase> testPurchases = new ArrayList<>();
    /** Purchases the fake store holds for the user: only those a queued purchase paid for. */
    private static final List<Purchase> ownedPurchases = new ArrayList<>();

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean ready;
    private boolean closed;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    /**
     * The context is ignored here; the library's builder keeps it, and its build() throws
     * IllegalArgumentException for a null context as well as for a null listener.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        /** Receives the outcome of every billing flow; required. */
        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("A PurchasesUpdatedListener is required");
            }
            return new BillingClient(listener);
        }
    }

    /**
     * Only tests call this. Queues a purchase as the answer to the next billing flow for its sku
     * (standing for the user paying); that flow then reports OK with it, and from then on
     * queryPurchases lists it. App code must never call this.
     */
    public static synchronized void setTestPurchase(Purchase purchase) {
        testPurchases.add(purchase);
    }

    /** Only tests call this. Forgets queued and owned purchases (the store state is per process). */
    public static synchronized void clearTestPurchases() {
        testPurchases.clear();
        ownedPurchases.clear();
    }

    /** Connects; the listener hears OK on the main thread. A client ended once cannot connect again. */
    public void startConnection(final BillingClientStateListener listener) {
        if (closed) {
            mainHandler.post(() -> listener.onBillingSetupFinished(BillingResponse.DEVELOPER_ERROR));
            return;
        }
        // Each call posts another OK, even while one is still pending; the library answers
        // DEVELOPER_ERROR to a call made while it is still connecting.
        mainHandler.post(() -> {
            if (closed) return;
            ready = true;
            listener.onBillingSetupFinished(BillingResponse.OK);
        });
    }

    public void endConnection() {
        ready = false;
        closed = true;
    }

    public boolean isReady() {
        return ready;
    }

    /** Answers with the catalogue entries among the ids asked for that have the type asked for. */
    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        if (!ready) {
            mainHandler.post(() -> listener.onSkuDetailsResponse(BillingResponse.SERVICE_DISCONNECTED, null));
            return;
        }
        // An empty sku type gets OK with an empty list here, and a null sku list throws; the
        // library answers both with DEVELOPER_ERROR and a null list.
        final List<SkuDetails> found = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            SkuDetails details = findProduct(sku, params.getSkuType());
            if (details != null) found.add(details);
        }
        mainHandler.post(() -> listener.onSkuDetailsResponse(BillingResponse.OK, found));
    }

    /**
     * Runs a purchase. Returns OK when the flow started; its outcome goes to the
     * PurchasesUpdatedListener: USER_CANCELED with a null list (unpaid), or OK with the purchase a
     * test queued for that sku. Failures (not connected, unknown product, already owned) are
     * returned and also sent to the listener.
     */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) return reportFlow(BillingResponse.SERVICE_DISCONNECTED, null);
        String sku = params.getSku();
        if (findProduct(sku, params.getSkuType()) == null) return reportFlow(BillingResponse.ITEM_UNAVAILABLE, null);
        Purchase paid;
        synchronized (BillingClient.class) {
            if (findPurchase(ownedPurchases, sku) != null) return reportFlow(BillingResponse.ITEM_ALREADY_OWNED, null);
            paid = findPurchase(testPurchases, sku);
            if (paid != null) {
                testPurchases.remove(paid);
                // a new subscription replaces the one it upgrades or downgrades
                ownedPurchases.remove(findPurchase(ownedPurchases, params.getOldSku()));
                ownedPurchases.add(paid);
            }
        }
        if (paid == null) {
            reportFlow(BillingResponse.USER_CANCELED, null);
        } else {
            reportFlow(BillingResponse.OK, Collections.singletonList(paid));
        }
        return BillingResponse.OK;
    }

    /** The owned purchases of one type, at once. */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!ready) return new Purchase.PurchasesResult(BillingResponse.SERVICE_DISCONNECTED, null);
        // An empty sku type gets OK with an empty list here; the library returns DEVELOPER_ERROR
        // with a null list.
        List<Purchase> owned = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (Purchase purchase : ownedPurchases) {
                if (findProduct(purchase.getSku(), skuType) != null) owned.add(purchase);
            }
        }
        return new Purchase.PurchasesResult(BillingResponse.OK, owned);
    }

    private int reportFlow(final int responseCode, final List<Purchase> purchases) {
        mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(responseCode, purchases));
        return responseCode;
    }

    /** The catalogue entry with this id and type, or null. */
    private static SkuDetails findProduct(String sku, String skuType) {
        for (String json : CATALOGUE) {
            SkuDetails details;
            try {
                details = new SkuDetails(json);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            if (details.getSku().equals(sku) && details.getType().equals(skuType)) return details;
        }
        return null;
    }

    private static Purchase findPurchase(List<Purchase> purchases, String sku) {
        for (Purchase purchase : purchases) {
            if (purchase.getSku().equals(sku)) return purchase;
        }
        return null;
    }
}
