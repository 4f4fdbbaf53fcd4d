/*
 * Checks the home pager and its guidance page, then the order in which back and up work. Back
 * first steps back in the web view's history, up returns the pager to page 0, and back on page 0
 * finishes MainActivity; waitFor { true } idles the main looper once and returns.
 */
package app.home

import android.net.Uri
import android.view.View
import android.webkit.WebResourceRequest
import android.widget.TextView
import app.TestSupport
import app.report.ReportListFragment
import app.report.ReportMainFragment
import com.qualelia.footballplayer.R
import com.qualelia.footballsession.view.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeTest {

    @Test
    fun pagerHoldsThreePagesAndBackLeavesGuidance() {
        TestSupport.signIn("home@example.com")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        TestSupport.waitFor { true }
        val home = main.supportFragmentManager.findFragmentById(R.id.container) as HomeFragment
        val adapter = home.getPagerAdapter()
        assertTrue(adapter.getItem(0) is ReportMainFragment)
        assertTrue(adapter.getItem(1) is ReportListFragment)
        assertTrue(adapter.getItem(2) is GuidanceFragment)
        assertEquals(main.getString(R.string.guidance), adapter.getPageTitle(2))
        // The first page is resumed at start, and guidance is checked once the pager has moved to
        // it.
        assertTrue(adapter.getItem(0).isResumed)

        home.pager.currentItem = 2
        TestSupport.waitFor { true }
        val guidance = adapter.getItem(2) as GuidanceFragment
        assertTrue(guidance.isResumed)
        // custom_title shows the guidance title while page 2 is shown.
        assertEquals(main.getString(R.string.guidance), main.findViewById<TextView>(R.id.custom_title).text.toString())
        val page = "file:///android_asset/guidance.html"
        assertEquals(page, shadowOf(guidance.webView).lastLoadedUrl)
        // A failed image leaves the page shown.
        val image = object : WebResourceRequest {
            override fun getUrl() = Uri.parse("file:///android_asset/logo.png")
            override fun isForMainFrame() = false
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = mapOf<String, String>()
        }
        shadowOf(guidance.webView).webViewClient.onReceivedError(guidance.webView, image, null)
        assertEquals(View.VISIBLE, guidance.webView.visibility)
        // Two history entries give the web view a page to go back to, so back is spent in it and
        // the pager stays on page 2.
        shadowOf(guidance.webView).pushEntryToHistory(page)
        shadowOf(guidance.webView).pushEntryToHistory("$page#next")
        main.onBackPressed()
        assertEquals(1, shadowOf(guidance.webView).goBackInvocations)
        assertEquals(2, home.pager.currentItem)
        main.onSupportNavigateUp()
        TestSupport.waitFor { true }
        assertEquals(0, home.pager.currentItem)
        assertFalse(main.isFinishing)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

}
