/*
 * Tracks the user's current subscription in one shared object and decides from it which resources
 * are unlocked. Billing results arrive through purchaseListener, which first runs
 * updateSubscriptions to keep or clear subscription and sync it with the backend. It then runs
 * ensureFreeSubscription to restore a backend-assigned package, and finally shows a success dialog
 * on registered purchase screens. List rows call bindSubscribeButton, which either starts the
 * purchase flow through SubscribeClickListener or forwards the tap through ResultClickListener.
 * Because subscription is global mutable state, canAccess and isSubscribedTo reflect whatever the
 * last purchase update left behind.
 */
package app.purchase

import android.content.Context
import android.graphics.Typeface
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.data.ApiClient
import app.data.FootballDataManager
import app.data.UserManager
import app.data.json.FragmentNavigator
import app.football.fragment.FilterableAdapter
import app.ui.subscription.PurchaseDetailFragment
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsResponseListener
import com.qualelia.footballplayer.R
import com.qualelia.footballsession.model.Resource
import com.qualelia.footballsession.model.Subscription
import com.qualelia.footballsession.model.SubscriptionText
import com.qualelia.footballsession.view.MainActivity
import java.util.Calendar

object PurchaseManager {
    /**
     * Null means the user can open only free resources; it is written by updateSubscriptions and
     * ensureFreeSubscription and read by canAccess, isSubscribedTo and the success dialog text.
     */
    var subscription: Subscription? = null
    /**
     * SubscribeClickListener replaces this with the SkuDetails whose sku matched the tapped row,
     * just before it shows PurchaseDetailFragment.
     */
    var placeholderSku = SkuDetails("{}")

    /**
     * Index 0 is the only SKU the rest of this object ever checks against.
     */
    val SKUS: Array<String> = arrayOf("subs_player_yearly")

    /**
     * Returns false whenever subscription is null, so a missing subscription never matches any
     * SkuDetails.
     */
    fun isSubscribedTo(skuDetails: SkuDetails): Boolean {
        return subscription != null && subscription?.sku == skuDetails.sku
    }

    fun hasFreeUserPackage(): Boolean {
        // A profile value made only of whitespace counts as having no free package.
        return UserManager.profile.free_user_package.isNotBlank()
    }

    /**
     * if user has a pre-assigned package from backend but no subscription with a sku yet,
     * give the user a subscription for the player sku.
     */
    fun ensureFreeSubscription() {
        if (hasFreeUserPackage()) {
            // An existing sku is left alone, so a subscription already set from the store is never
            // overwritten.
            if (subscription?.sku == null) {
                subscription = Subscription().also {
                    it.sku = SKUS[0]
                }
            }
        }
    }

    /**
     * since we only have 1 type of subscription, we go through the purchases list
     * to verify if the user has any active subscription.
     */
    fun updateSubscriptions(purchases: List<Purchase>) {
        Log.d("PurchaseManager", "purchases size: ${purchases.size}")
        if (purchases.isNotEmpty()) {
            var target: Subscription = Subscription()
            for (purchase in purchases) {
                Log.d("PurchaseManager", "purchases json: ${purchase.originalJson}")
                // Only the first purchase for SKUS[0] is used; if none matches, target stays a
                // freshly constructed Subscription.
                if (purchase.sku == SKUS[0]) {
                    target = Subscription(purchase)
                    break
                }
            }
            // the target could be user's package that was unexpired or still auto renew
            if (target.endDate >= Calendar.getInstance().time) {
                subscription = target
                // A target with a null sku is kept locally but is never sent to the backend.
                if (target.sku != null) ApiClient.subscriptionService.updateSubscription(target)
            } else {
                if (target.autoRenew == true) {
                    subscription = target
                    if (target.sku != null) ApiClient.subscriptionService.updateSubscription(target)
                } else {
                    subscription = null  // we set purchase to null when canceled
                    ApiClient.subscriptionService.deleteSubscription()
                }
            }
            Log.d("PurchaseManager", subscription?.sku.toString())
        } else {
            // An empty purchase list is handled like a cancellation: local state is cleared and
            // the backend copy is deleted.
            subscription = null  // we set purchase to null when canceled
            ApiClient.subscriptionService.deleteSubscription()
        }
        Log.d("PurchaseManager", "current subscription${subscription?.sku.toString()}")
    }

    fun getSubscriptionText(sku: String): SubscriptionText {
        // singleOrNull gives null when there is no "Player" package or more than one, and either
        // case returns an empty SubscriptionText.
        val pkg = FootballDataManager.packages.values.singleOrNull { it.title == "Player" }
            ?: return SubscriptionText()
        return when (sku) {
            SKUS[0] -> FootballDataManager.subscriptionTexts.values.singleOrNull { it.packageId == pkg.pk } ?: SubscriptionText()
            else -> SubscriptionText()
        }
    }

    fun getSkuResource(skuDetails: SkuDetails): SkuRes {
        return when (skuDetails.sku) {
            // Any other SKU gets a SkuRes with all three fields left at -1.
            SKUS[0] -> SkuRes(R.drawable.boots)
            else -> SkuRes()
        }
    }

    // a resource is open when one of its packages is free or the user holds the player subscription
    fun canAccess(resource: Resource): Boolean {
        // For example, a resource with packages "Free" and "Player" is open to everyone, while one
        // with only "Player" opens only when subscription's sku is "subs_player_yearly".
        return resource.packages_.any { it.title == "Free" } || subscription?.sku == SKUS[0]
    }

    fun bindSubscribeButton(context: Context, rowView: View, lockView: View,
                            locked: Boolean, position: Int, listener: FilterableAdapter.OnItemClickListener) {
        // The same flag drives both the lock icon and the click handler, so a locked row never
        // reaches the item listener.
        lockView.visibility = if (locked) View.VISIBLE else View.GONE
        if (locked) {
            rowView.setOnClickListener(SubscribeClickListener(context, SKUS[0]))
        } else {
            rowView.setOnClickListener(ResultClickListener(listener, rowView, position))
        }
    }

    /**
     * purchaseListener casts every entry here to PurchaseDetailFragment.
     */
    val listeners: MutableList<PurchaseListener> = ArrayList()

    val purchaseListener = object : BillingFlow.Listener {
        override fun onPurchasesUpdated(purchases: List<Purchase>) {
            updateSubscriptions(purchases)
            // Runs after updateSubscriptions because that call may set subscription to null; for
            // users with a free package this puts the SKUS[0] subscription back.
            ensureFreeSubscription()
            listeners.forEach {
                val purchaseFragment = it as PurchaseDetailFragment
                // The dialog appears only on a screen with a purchase pending, and only when the
                // refreshed subscription matches that screen's SKU.
                if (purchaseFragment.purchasePending && isSubscribedTo(PurchaseDetailFragment.skuDetails)) {
                    for (purchase in purchases) {
                        if (purchase.sku == PurchaseDetailFragment.skuDetails.sku) {
                            purchaseFragment.context?.let { context ->
                                FragmentNavigator.getBackStackTags().add(PurchaseDetailFragment::class.java.name)
                                val title = PurchaseDetailFragment.skuDetails.title
                                val text = "Your subscription will auto-renew on ${subscription?.endDateInString} unless you cancel within this time"
                                // The store title is cut at its last " (", so "Player Plan (App)"
                                // becomes "Player Plan".
                                hintSuccessSubscribe(context, "Thank you for subscribing to the ${title.substring(0, title.lastIndexOf(" ("))}. $text")
                            }
                            // Stopping at the first matching purchase shows at most one dialog per
                            // registered screen.
                            break
                        }
                    }
                }
            }
         }
    }

    /**
     * helper function to provide feedback after successful subscription
     */
    private fun hintSuccessSubscribe(context: Context, text: String) {
        val resources = context.resources
        // Converts 16 dp to pixels; at a density of 2.0 this gives 32.
        val margin = Math.round(resources.displayMetrics.density * 16)
        val titleView = TextView(context).apply {
            setText("You are subscribed!")
            textSize = 20F
            setTypeface(typeface, Typeface.BOLD_ITALIC)
            setPadding(margin, margin, margin, margin)
        }
        val messageView = TextView(context).apply {
            setText(text)
            textSize = 16F
            setPadding(margin, margin, margin, margin)
        }
        val parent = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(titleView)
            addView(messageView)
        }
        AlertDialog.Builder(context).apply{
            setView(parent)
            setCancelable(true)
            // A null click listener means OK only dismisses the dialog.
            setPositiveButton("OK", null)
        }.show()
    }

    interface PurchaseListener // marks the screens kept in listeners

    class SubscribeClickListener (private val context: Context, private val sku: String): View.OnClickListener {
        override fun onClick(v: View) {
            // The cast requires the row's context to be MainActivity.
            val activity = context as MainActivity
            // Details are requested for every entry in SKUS, and the callback keeps only those
            // whose sku equals this listener's sku.
            activity.billingManager.querySkuDetails(BillingClient.SkuType.SUBS, SKUS.toList(), object: SkuDetailsResponseListener{
                override fun onSkuDetailsResponse(responseCode: Int, skuDetailsList: List<SkuDetails>) {
                    for (skuDetails in skuDetailsList) {
                        if (skuDetails.sku == sku) {
                            placeholderSku = skuDetails
                            FragmentNavigator.showFragment(activity, PurchaseDetailFragment())
                        }
                    }
                }
            })
        }
    }

    class ResultClickListener (private val listener: FilterableAdapter.OnItemClickListener,
                               private val rowView: View,
                               private val position: Int): View.OnClickListener{
        override fun onClick(v: View?) {
            // Forwards the row and the position that were captured when bindSubscribeButton ran,
            // not the clicked view v.
            listener.onItemClick(rowView, position)
        }
    }

    data class SkuRes(
        var drawable: Int = -1,
        var content: Int = -1,
        var packageInfo: Int = -1
    )
}
