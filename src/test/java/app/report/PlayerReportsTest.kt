/*
 * Exercises the player's submitted reports list against TestSupport.server. Reports posted over
 * HTTP appear, a refresh fetches one posted later, the search view filters by player name, and a
 * row opens its PDF. Reports are posted directly with OkHttp under the signed-in token, so the
 * list depends only on what the server returns. The last part plants a corrupt cached PDF to check
 * that opening the report replaces it.
 */
package app.report

import android.os.Looper
import android.view.View
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.TestSupport
import app.policy.rows
import com.qualelia.footballplayer.R
import com.qualelia.footballsession.view.App
import com.qualelia.footballsession.view.MainActivity
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PlayerReportsTest {

    /** Submits a report for this player as the app's submit step does. */
    private fun submit(token: String, name: String) {
        // Posts a form with the player's name and fixed report fields to the report endpoint with
        // the token header. close releases the response.
        OkHttpClient().newCall(Request.Builder().url(TestSupport.server.url() + "/api/rv2/report/")
            .header("Authorization", "Token $token").post(FormBody.Builder().add("player_name", name)
                .add("report_type", "Self").add("age_group", "U16").add("position", "Striker")
                .add("report_source", "{\"submitted\":true}").add("questions", "[]").build()).build()).execute().close()
    }

    @Test
    fun reportsAreListedSearchedAndShownAsPdf() {
        val token = TestSupport.signIn("reports@example.com")
        submit(token, "Alex Stone")
        submit(token, "Sam Rivers")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Page 1 of the home pager holds the list, and idling lets that page be created before
        // getItem(1) is read.
        main.drawerHelper.homeFragment.pager.currentItem = 1
        shadowOf(Looper.getMainLooper()).idle()
        val reports = main.drawerHelper.homeFragment.getPagerAdapter().getItem(1) as ReportListFragment
        TestSupport.waitFor { reports.adapter!!.itemCount == 2 }

        // A pull (the listener the app registered) fetches a report submitted meanwhile.
        Thread.sleep(300)
        submit(token, "Kim Lake")
        shadowOf(Looper.getMainLooper()).idle()
        // Posting alone does not update the list, which still shows 2 until a refresh.
        assertEquals(2, reports.adapter!!.itemCount)
        // Setting isRefreshing does not call the refresh listener, and SwipeRefreshLayout has no
        // public way to fire it. So the registered listener is read from the private mListener
        // field and invoked the way a pull would invoke it.
        reports.refresh.isRefreshing = true
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            .get(reports.refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        TestSupport.waitFor { reports.adapter!!.itemCount == 3 }
        assertFalse(reports.refresh.isRefreshing)

        main.searchView.findViewById<View>(R.id.search_button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val search = main.supportFragmentManager.findFragmentById(R.id.container) as SubmittedReportFragment
        assertEquals(View.VISIBLE, main.searchView.visibility)
        // The query "sam" matches only "Sam Rivers". Passing false leaves the query unsubmitted,
        // so the filtering shown here runs on the text alone.
        main.searchView.setQuery("sam", false)
        TestSupport.waitFor { search.adapter!!.itemCount == 1 }
        assertEquals("Sam Rivers", search.adapter!!.items[0].player_name)
        main.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()

        // A cached copy that is no PDF is deleted and fetched again.
        val record = reports.adapter!!.items[0]
        // Writing text to player_report_<uuid>.pdf in cacheDir plants a cached file that is not a
        // valid PDF.
        File(App.appContext!!.cacheDir, "player_report_${record.uuid}.pdf").writeText("not a pdf")
        reports.recyclerView.rows()[0].performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val pdf = main.supportFragmentManager.findFragmentById(R.id.container) as ReportPdfFragment
        // A one-page render shows the bad copy was replaced, and the progress dialog must be gone
        // afterwards.
        TestSupport.waitFor { pdf.pdfView.pageCount == 1 }
        assertEquals(record, pdf.report)
        assertFalse(pdf.progressDialog.dialog.isShowing)
    }
}
