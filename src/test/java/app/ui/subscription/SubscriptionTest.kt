/*
 * Robolectric tests of the subscription screens reached from the navigation drawer, backed by the
 * fake billing store in BillingClient. openFromDrawer resets the statically held subscription and
 * store state, signs in and selects the purchase item. loadedList then waits for the one catalogue
 * product, and tapFirstRow opens its detail screen. The purchase test clicks the buy button
 * against three store answers in turn: nothing queued, a current renewing purchase, and an old
 * lapsed one. The free-package test checks the alternate screen and that a locked resource then
 * opens.
 */
package app.ui.subscription

import android.text.Spanned
import android.text.style.LeadingMarginSpan
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.TestSupport
import app.TestSupport.server
import app.TestSupport.waitFor
import app.data.UserManager
import app.policy.PdfFragment
import app.policy.ResourceListFragment
import app.policy.openFromDrawer
import app.policy.rows
import app.purchase.PurchaseManager
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.google.android.material.navigation.NavigationView
import com.qualelia.footballplayer.R
import com.qualelia.footballsession.model.Package
import com.qualelia.footballsession.model.Resource
import com.qualelia.footballsession.view.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class SubscriptionTest {

    /**
     * Every call starts from a clean state: the subscription and the fake store's queued and owned
     * purchases are held statically, so without these lines a purchase from an earlier test would
     * still count.
     */
    private fun openFromDrawer(email: String, freePackage: String = ""): MainActivity {
        PurchaseManager.subscription = null
        BillingClient.clearTestPurchases()
        server.setFreeUserPackage(email, freePackage)
        TestSupport.signIn(email)
        UserManager.profile.free_user_package = freePackage
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val item = main.findViewById<NavigationView>(R.id.drawer_view).menu.findItem(R.id.navigation_purchase)
        main.drawerHelper.onNavigationItemSelected(item)
        // Returns once whatever fragment now fills the container has a view; callers check or cast
        // its type themselves.
        waitFor { main.supportFragmentManager.findFragmentById(R.id.container)?.view != null }
        return main
    }

    private fun loadedList(email: String): SubscriptionFragment {
        val main = openFromDrawer(email)
        val list = main.supportFragmentManager.findFragmentById(R.id.container) as SubscriptionFragment
        // One item, because BillingClient's catalogue holds a single subscription.
        waitFor { list.adapter!!.itemCount == 1 }
        return list
    }

    private fun tapFirstRow(list: SubscriptionFragment): View {
        // A RecyclerView has no view holders until it is measured and laid out; measure(0, 0)
        // passes unspecified specs, and the 1000 by 2000 pixel layout leaves room for row 0, else
        // findViewHolderForAdapterPosition gives null and the !! throws.
        list.recyclerView.measure(0, 0)
        list.recyclerView.layout(0, 0, 1000, 2000)
        val row = list.recyclerView.findViewHolderForAdapterPosition(0)!!.itemView
        row.performClick()
        waitFor { list.activity!!.supportFragmentManager.findFragmentById(R.id.container) is PurchaseDetailFragment }
        return row
    }

    /**
     * Collects TextView texts depth-first in child order, skipping null text; for the product row
     * this yields title, description and price.
     */
    private fun texts(v: View): List<String> =
        if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else listOfNotNull((v as? TextView)?.text?.toString())

    /**
     * The purchase JSON names the first sku with the given time in milliseconds and renewal flag;
     * the signature is kept but never checked by the fake store.
     */
    private fun purchase(time: Long, renew: Boolean) = Purchase("{\"productId\":\"${PurchaseManager.SKUS[0]}\"," +
        "\"purchaseTime\":$time,\"purchaseToken\":\"tok\",\"autoRenewing\":$renew}", "sig")

    @Test
    fun drawerListsTheProductsAndATapOpensTheDetail() {
        val list = loadedList("list@example.com")
        // Sets the indicator as a swipe would, then waits for the fragment to clear it, which
        // shows the reload finished.
        list.refresh.isRefreshing = true
        list.onRefresh()
        waitFor { !list.refresh.isRefreshing }
        val main = list.activity!!
        val row = tapFirstRow(list)
        assertEquals(listOf("Player subscription", "Unlimited self assessments and all resources for one year.",
            "£9.99 / year"), texts(row))
        assertTrue(row.findViewById<View>(R.id.iv_image).background != null)

        val body = main.findViewById<TextView>(R.id.tv_body).text as Spanned
        assertTrue(body.startsWith("Player subscription\n") && "* " !in body)
        // DpSizeConfigurator's 50 dp block margin indents the list items
        assertTrue(body.getSpans(0, body.length, LeadingMarginSpan::class.java).any { it.getLeadingMargin(true) == 50 })
        assertEquals("Player yearly", main.title)
    }

    @Test
    fun subscribeUnlocksOnlyWhatTheStoreReportsPaid() {
        ShadowLog.clear()
        val main = tapFirstRow(loadedList("buyer@example.com")).context as MainActivity
        // the purchases query at start sends DELETE; let it finish before the PUT
        waitFor { ShadowLog.getLogsForTag("--SubscriptionAPI").any { it.msg.startsWith("Subscription Delete") } }
        val player = Resource().apply { packages_.add(Package().apply { title = "Player" }) }
        val button = main.findViewById<View>(R.id.btn_purchase)

        // No purchase is queued, so the fake store ends this flow with USER_CANCELED, and nothing
        // may be unlocked.
        button.performClick()
        waitFor { true }
        assertNull(PurchaseManager.subscription)
        assertFalse(PurchaseManager.canAccess(player))

        BillingClient.setTestPurchase(purchase(System.currentTimeMillis(), true))
        button.performClick()
        waitFor { server.subscriptionSkuFor("buyer@example.com") == PurchaseManager.SKUS[0] }
        assertEquals(PurchaseManager.SKUS[0], PurchaseManager.subscription!!.sku)
        assertTrue("You are subscribed!" in texts(ShadowDialog.getLatestDialog().window!!.decorView))
        assertTrue(PurchaseManager.canAccess(player))

        // Clearing first also empties the owned list, otherwise the store would answer
        // ITEM_ALREADY_OWNED. The next purchase is 2 × 366 × 86,400,000 = 63,244,800,000 ms, about
        // 732 days old, and not renewing, so the server's sku is expected to be cleared.
        BillingClient.clearTestPurchases()
        BillingClient.setTestPurchase(purchase(System.currentTimeMillis() - 2 * 366 * 86400000L, false))
        button.performClick()
        waitFor { server.subscriptionSkuFor("buyer@example.com") == null }
        assertNull(PurchaseManager.subscription)
    }

    @Test
    fun aFreePackageUserSeesTheFreeUserScreen() {
        val main = openFromDrawer("free@example.com", "Player")
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.container) is FreeUserFragment)
        assertEquals(main.getString(R.string.free_user_main), main.findViewById<TextView>(R.id.tv_message).text.toString())
        // the package grants the player subscription while the app runs: the locked resource opens
        waitFor { PurchaseManager.subscription?.sku == PurchaseManager.SKUS[0] }
        // Row 1 of the three resources is "Training plan"; opening it must show its PDF, which
        // PDFView reports as one page only once its posted load has run.
        val resources = main.openFromDrawer(R.id.navigation_resources) as ResourceListFragment
        waitFor { resources.adapter!!.itemCount == 3 }
        assertEquals("Training plan", resources.adapter!!.items[1].title)
        resources.recyclerView.rows()[1].performClick()
        waitFor { (main.supportFragmentManager.findFragmentById(R.id.container) as? PdfFragment)?.pdfView?.pageCount == 1 }
    }
}
