/*
 * Checks the completed self-assessment list. Reports submitted through ApiClient appear in it, a
 * pull-to-refresh picks up one submitted later, and tapping a row loads its page in
 * ReportWebFragment. submitOnServer blocks until the server answers, so the expected row count is
 * fixed before each wait.
 */
package app.report

import androidx.viewpager.widget.ViewPager
import app.TestSupport
import app.data.ApiClient
import app.home.HomeFragment
import app.report.ReportTests.top
import com.qualelia.footballplayer.R
import com.qualelia.footballsession.model.ReportResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CompletedReportTest {

    /**
     * Submits a fresh answered report already marked submitted and waits for the reply. done takes
     * the success flag, so only a successful submit ends the wait.
     */
    private fun submitOnServer() {
        var done = false
        val report = ReportTests.answeredReport().also { it.submitted = true }
        ApiClient.reportService.submitReport(report, object : ApiClient.ResultListener<ReportResult>() {
            override fun resultItemWithCode(success: Boolean, message: String, item: ReportResult?, responseCode: Int) { done = success }
        })
        TestSupport.waitFor { done }
    }

    @Test
    fun submittedSelfAssessmentsAreListedRefreshedAndOpened() {
        val main = ReportTests.main("completed@example.com")
        submitOnServer()
        val self = (top(main) as HomeFragment).getSelfReportFragment()
        // Page 1 of the self-report pager holds the completed list, and selecting it creates
        // ReportListFragment2 among the child fragments.
        self.view!!.findViewById<ViewPager>(R.id.vp_report_main).currentItem = 1
        val list = self.childFragmentManager.fragments.first { it is ReportListFragment2 } as ReportListFragment2
        // Each poll first advances the main looper by 100 ms, so delayed list work can run between
        // checks.
        val rows = { n: Int -> TestSupport.waitFor { ReportTests.idle(100); list.recyclerView.childCount == n } }
        rows(1)
        submitOnServer()
        list.refresh.isRefreshing = true
        // onRefresh is called directly, as the swipe would call it, and it must clear the spinner
        // set on the line above.
        list.onRefresh()
        rows(2)
        assertFalse(list.refresh.isRefreshing)
        val record = list.adapter!!.getItem(0)
        list.recyclerView.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        ReportTests.idle()
        // The row opens the server page at ApiClient.buildUrl of its report_link.
        assertEquals(ApiClient.buildUrl(record.report_link), shadowOf((top(main) as ReportWebFragment).webView).lastLoadedUrl)
    }
}
