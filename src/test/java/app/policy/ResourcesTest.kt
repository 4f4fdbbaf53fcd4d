/*
 * Drives the resources screen end to end for one signed-in user with no purchases. It checks that
 * the list loads and that the lock icon tells open rows from locked ones. An open row must render
 * its PDF both online and with TestSupport.server down, and a locked row must lead to the
 * subscription detail. After each click the main looper is idled so the fragment transaction lands
 * before the container is read.
 */
package app.policy

import android.os.Looper
import android.view.View
import app.TestSupport
import app.purchase.PurchaseManager
import app.ui.subscription.PurchaseDetailFragment
import com.android.billingclient.api.BillingClient
import com.qualelia.footballplayer.R
import com.qualelia.footballsession.view.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ResourcesTest {

    @Test
    fun anOpenResourceShowsItsPdfAndALockedOneTheSubscription() {
        // With no purchases held, the second resource stays locked, and the lock check below
        // depends on that.
        BillingClient.clearTestPurchases()
        TestSupport.signIn("resources@example.com")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val resources = main.openFromDrawer(R.id.navigation_resources) as ResourceListFragment
        TestSupport.waitFor { resources.adapter!!.itemCount == 3 }
        assertEquals(listOf("Healthy eating", "Training plan", "Warm-up routine"), resources.adapter!!.items.map { it.title })
        val rows = resources.recyclerView.rows()
        // Only the second row, "Training plan", shows the lock.
        assertEquals(listOf(View.GONE, View.VISIBLE, View.GONE), rows.map { it.findViewById<View>(R.id.iv_lock).visibility })

        rows[2].performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val pdf = main.supportFragmentManager.findFragmentById(R.id.container) as PdfFragment
        TestSupport.waitFor { pdf.pdfView.pageCount == 1 }
        main.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        // Offline, the copy kept from the last download shows.
        TestSupport.server.setDown(true)
        // setDown is undone in finally so that a failed wait cannot leave the server down for
        // later tests.
        try {
            rows[2].performClick()
            shadowOf(Looper.getMainLooper()).idle()
            val offline = main.supportFragmentManager.findFragmentById(R.id.container) as PdfFragment
            TestSupport.waitFor { offline.pdfView.pageCount == 1 }
        } finally { TestSupport.server.setDown(false) }
        main.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()

        rows[1].performClick()
        TestSupport.waitFor { main.supportFragmentManager.findFragmentById(R.id.container) is PurchaseDetailFragment }
        // Tapping the locked row ends on PurchaseDetailFragment, with
        // PurchaseManager.placeholderSku set to the yearly subscription.
        assertEquals("subs_player_yearly", PurchaseManager.placeholderSku.sku)
    }
}
