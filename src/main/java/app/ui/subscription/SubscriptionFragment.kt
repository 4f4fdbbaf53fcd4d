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
import a.b.a.a.i_2
import a.b.a.a.j_2
import d.l.a.e_2

/**
 * Lists the subscription items and reloads them on pull-to-refresh or through Reloadable.
 */
class SubscriptionFragment : RefreshListFragment<i_2>(), Reloadable {

    /**
     * After the base class's handling, the list is fetched again every time this callback runs.
     */
    override fun E() {
        super.E()
        loadSubscriptions()
    }

    /**
     * Does nothing when h() returns null. The callback replaces the whole list, then clears the
     * refresh indicator.
     */
    fun loadSubscriptions() {
        (h() as MainActivity?)?.let {
            it.billingManager.connect()
            // Queries the "subs" type for every id in PurchaseManager.skus.
            it.billingManager.querySkuDetails("subs", PurchaseManager.skus.toList(),
                    object : j_2 {
                        override fun a(responseCode: Int, skuDetailsList: MutableList<i_2>) {
                            adapter?.items = skuDetailsList

                            //re-assign
                            recyclerView.adapter = adapter
                            updateBlankState()
                            refresh.isRefreshing = false
                        }
                    }
            )

        }
    }

    /**
     * The blank-state texts are set here, before any data arrives.
     */
    override fun a(view: View, savedInstanceState: Bundle?) {
        super.a(view, savedInstanceState)

        val header = a(R.string.no_purchasable_items)
        val description = a(R.string.purchase_empty_state_body)

        tvBlankHeader.text = header
        tvBlankDescription.text = description

        h()?.let {
            it.title = a(R.string.subscription)

            // The click listener holds this same adapter, so a click reads whatever items it holds
            // at that moment.
            val subscriptionAdapter = SubscriptionAdapter(it).apply {
                itemClickListener = SubscriptionItemClickListener(this, it)
            }
            setItemAdapter(it, subscriptionAdapter, false)
        }

        // The floating button is hidden on this screen.
        fab.visibility = View.GONE
    }

    override fun onRefresh() {
        loadSubscriptions()
    }


    class SubscriptionItemClickListener(private val adapter: SubscriptionAdapter, private val activity: e_2) : FilterableAdapter.OnItemClickListener {
        /**
         * The tapped item is handed over through PurchaseManager, not as a fragment argument. It
         * must be set before the detail fragment is shown. A position outside items throws.
         */
        override fun onItemClick(view: View?, position: Int) {
            PurchaseManager.setPlaceholderSku(adapter.items[position])
            FragmentNavigator.showFragment(activity, PurchaseDetailFragment())
        }
    }

}
