/*
 * Wraps a Play Billing client so that callers need not track its connection. runWhenReady either
 * runs a request at once or queues it and starts connecting. A successful setup first reports the
 * owned subscriptions, then runs the queued requests in order. After a failed setup or a
 * disconnect, queued requests wait for the next connect call. Purchases come back through
 * Listener, and SKU query results through the caller's SkuDetailsResponseListener.
 */
package app.purchase

import android.app.Activity
import android.util.Log
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener

/**
 * The billing connection of one MainActivity. It connects at construction; SKU queries and billing
 * flows asked for before the connection is ready wait for it. Purchases reach the listener after
 * each connection (the ones owned) and after each successful billing flow.
 */
class BillingFlow(private val activity: Activity, private val listener: Listener) : PurchasesUpdatedListener {

    interface Listener {
        fun onPurchasesUpdated(purchases: List<Purchase>)
    }

    /**
     * The client reports purchase results to this object, which is its PurchasesUpdatedListener.
     */
    private val billingClient: BillingClient = BillingClient.newBuilder(activity).setListener(this).build()
    /**
     * Prevents a second startConnection while one is in progress; both the setup and the
     * disconnect callbacks clear it.
     */
    private var connecting = false
    // requests waiting for the connection, run in order once it is ready
    private val pendingRequests: MutableList<() -> Unit> = ArrayList()

    /**
     * Connecting at construction lets the owned purchases arrive without any request from the
     * caller.
     */
    init {
        connect()
    }

    /**
     * Starts the connection unless it is ready or on its way. Once set up, the owned subscriptions
     * are handed to the listener and the waiting requests run.
     */
    fun connect() {
        if (billingClient.isReady || connecting) return
        connecting = true
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(responseCode: Int) {
                connecting = false
                Log.d(TAG, "billing setup: $responseCode")
                // Only an OK response runs the queue; any other code leaves the requests waiting
                // for a later connect.
                if (responseCode == BillingClient.BillingResponse.OK) {
                    queryPurchases()
                    // The queue is copied and cleared before anything runs, so a request that
                    // queues more work does not change the list while it is being iterated.
                    val requests = ArrayList(pendingRequests)
                    pendingRequests.clear()
                    requests.forEach { it() }
                }
            }

            override fun onBillingServiceDisconnected() {
                connecting = false
                Log.d(TAG, "billing service disconnected")
            }
        })
    }

    fun querySkuDetails(skuType: String, skuList: List<String>, listener: SkuDetailsResponseListener) {
        runWhenReady {
            val params = SkuDetailsParams.newBuilder().setSkusList(skuList).setType(skuType).build()
            billingClient.querySkuDetailsAsync(params, listener)
        }
    }

    /**
     * Starts the purchase of skuId; oldSku is the subscription it replaces, if any. The outcome
     * arrives in onPurchasesUpdated.
     */
    fun launchFlow(skuId: String, oldSku: String?, billingType: String) {
        runWhenReady {
            val params = BillingFlowParams.newBuilder().setSku(skuId).setType(billingType).setOldSku(oldSku).build()
            // The returned code only tells whether the flow started; the purchase result arrives
            // later in onPurchasesUpdated.
            val responseCode = billingClient.launchBillingFlow(activity, params)
            Log.d(TAG, "launch billing flow: $responseCode")
        }
    }

    /**
     * Only a successful flow changes the purchases; a cancel or an error is logged.
     */
    override fun onPurchasesUpdated(responseCode: Int, purchases: List<Purchase>?) {
        if (responseCode == BillingClient.BillingResponse.OK && purchases != null) {
            listener.onPurchasesUpdated(purchases)
        } else {
            Log.d(TAG, "purchases update: $responseCode")
        }
    }

    /**
     * Called when the activity is destroyed: grants the pre-assigned package's subscription if
     * there is one, and ends the billing connection.
     */
    fun ensureFreeSubscription() {
        PurchaseManager.ensureFreeSubscription()
        // Waiting requests are dropped before the connection ends, so none of them run against a
        // closed client.
        pendingRequests.clear()
        billingClient.endConnection()
    }

    private fun queryPurchases() {
        // Reads the client's subscription list synchronously; a null list is reported to the
        // listener as empty.
        val result = billingClient.queryPurchases(BillingClient.SkuType.SUBS)
        if (result.responseCode == BillingClient.BillingResponse.OK) {
            listener.onPurchasesUpdated(result.purchasesList ?: emptyList())
        } else {
            Log.d(TAG, "query purchases: ${result.responseCode}")
        }
    }

    private fun runWhenReady(request: () -> Unit) {
        // isReady decides here, not the connecting flag. While a connection is in progress,
        // connect returns at once and the request just waits in the queue.
        if (billingClient.isReady) {
            request()
        } else {
            pendingRequests.add(request)
            connect()
        }
    }

    companion object {
        private const val TAG = "BillingFlow"
    }
}
