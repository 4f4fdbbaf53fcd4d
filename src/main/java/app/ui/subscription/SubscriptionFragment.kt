/*
 * Lists the Play Billing subscription products in a pull-to-refresh list. Resuming, refreshing and
 * reload all run loadSubscriptions, which connects the host MainActivity's billing manager and
 * queries subscription details. The response replaces the adapter's items and updates the blank
 * state. Tapping a row stores its SkuDetails in PurchaseManager.placeholderSku and opens
 * PurchaseDetailFragment.
 */
package app.ui.subscription

import android.os.Bundle
import android.view.View
import app.purchase.PurchaseManager
import app.football.fragment.FilterableAdapter
import app.football.fragment.RefreshListFragment
import app.football.fragment.Reloadable
import app.data.json.FragmentNavigator
import com.qualelia.footballplayer.R
import com.qualelia.footballsession.view.MainActivity
import androidx.fragment.app.FragmentActivity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsResponseListener

class SubscriptionFragment : RefreshListFragment<SkuDetails>(), Reloadable {

    override fun onResume() {
        super.onResume()
        loadSubscriptions()
    }

    /**
     * Does nothing when there is no activity. The callback replaces the whole list, then clears the
     * refresh indicator.
     */
    fun loadSubscriptions() {
        (activity as MainActivity?)?.let {
            // The activity cast above throws if the host is not a MainActivity, and connect runs
            // before the query on every load.
            it.billingManager.connect()
            // Queries the "subs" type for every id in PurchaseManager.SKUS.
            it.billingManager.querySkuDetails(BillingClient.SkuType.SUBS, PurchaseManager.SKUS.toList(),
                    object : SkuDetailsResponseListener {
                        override fun onSkuDetailsResponse(responseCode: Int, skuDetailsList: List<SkuDetails>?) {
                            // The response code is not checked; a null list becomes an empty list,
                            // so the blank state shows instead of stale items.
                            adapter?.items = skuDetailsList?.toMutableList() ?: mutableListOf()

                            //re-assign
                            recyclerView.adapter = adapter
                            updateBlankState()
                            refresh.isRefreshing = false
                        }
                    }
            )

        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // These texts are for the empty state, shown after a load returns no items.
        blankHeader.text = getString(R.string.no_purchasable_items)
        blankDescription.text = getString(R.string.purchase_empty_state_body)

        activity?.let {
            it.title = getString(R.string.subscription)

            val subscriptionAdapter = SubscriptionAdapter(it).apply {
                // The listener keeps this adapter so it can look up the tapped item by position.
                itemClickListener = SubscriptionItemClickListener(this, it)
            }
            setItemAdapter(it, subscriptionAdapter, false)
        }

        fab.visibility = View.GONE
    }

    override fun onRefresh() {
        loadSubscriptions()
    }

    override fun reload() {
        loadSubscriptions()
    }


    class SubscriptionItemClickListener(private val adapter: SubscriptionAdapter, private val activity: FragmentActivity) : FilterableAdapter.OnItemClickListener {
        override fun onItemClick(view: View, position: Int) {
            // The SKU is stored before navigation, so it is already set by the time
            // PurchaseDetailFragment is created.
            PurchaseManager.placeholderSku = adapter.items[position]
            FragmentNavigator.showFragment(activity, PurchaseDetailFragment())
        }
    }

}
