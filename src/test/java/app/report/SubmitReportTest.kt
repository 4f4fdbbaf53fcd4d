/*
 * Follows a generated report through submission. The forward FAB opens ReportSubmitFragment, and
 * the report's JSON file is saved under the user's folder. A submit with TestSupport.server down
 * fails with a toast and re-enables the button, and a second submit reaches the server. Success
 * clears the back stack to HomeFragment, deletes the local file and adds one submitted report.
 */
package app.report

import app.TestSupport
import app.data.ReportManager
import app.home.HomeFragment
import app.report.ReportTests.top
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SubmitReportTest {

    @Test
    fun submittedReportLeavesThePhoneForTheServer() {
        val main = ReportTests.main("submit@example.com")
        val report = ReportTests.answeredReport()
        ReportTests.generate(main)
        (top(main) as ReportFragment2).fab.performClick()
        ReportTests.idle()
        val submit = top(main) as ReportSubmitFragment
        // The saved report lives at <filesDir>/<userId>/reportSource-<diskUUID>.json.
        val file = { File(main.filesDir, ReportManager.userId + "/reportSource-" + report.diskUUID + ".json") }
        TestSupport.waitFor { file().exists() }
        TestSupport.server.setDown(true)
        try {
            submit.confirmButton.performClick()
            // The button is disabled while the submit runs and enabled again on failure, which is
            // the point where this wait ends.
            TestSupport.waitFor { submit.confirmButton.isEnabled }
        } finally { TestSupport.server.setDown(false) }
        assertEquals("No connection", ShadowToast.getTextOfLatestToast())
        submit.confirmButton.performClick()
        TestSupport.waitFor { top(main) is HomeFragment }
        // No back entries remain, so back cannot return to the submitted report.
        assertEquals(0, main.supportFragmentManager.backStackEntryCount)
        TestSupport.waitFor { !file().exists() }
        assertEquals(1, ReportTests.submittedCount())
    }
}
