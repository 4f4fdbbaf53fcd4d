/*
 * Covers the forward step from the status screen. A generated report loads its server page in
 * ReportFragment2 and does not count as submitted. A report limit of zero, or TestSupport.server
 * being down, ends in a dialog that gives the reason instead. generateAndFail waits for a dialog
 * that differs from the one showing before, so an older dialog is never taken for the new one.
 */
package app.report

import android.content.DialogInterface
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.TestSupport
import app.ui.subscription.SubscriptionFragment
import app.report.ReportTests.top
import com.qualelia.footballsession.view.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class GenerateReportTest {

    @Test
    fun generatedReportShowsTheServersPage() {
        val main = ReportTests.main("generate@example.com")
        // A profile without a name: the field is left out, not the whole report.
        val report = ReportTests.answeredReport().also { it.player!!.name = null }
        ReportTests.generate(main)
        val url = shadowOf((top(main) as ReportFragment2).webView).lastLoadedUrl
        // The loaded URL ends with the report's result_uuid path, and generating adds nothing to
        // the submitted index.
        assertTrue(url.endsWith("/reports/" + report.result_uuid + "/"))
        assertEquals(0, ReportTests.submittedCount())
    }

    private fun generateAndFail(main: MainActivity): AlertDialog {
        val before = ShadowDialog.getLatestDialog()
        // Builds a new current report, which is the one that generate's status screen works on.
        ReportTests.answeredReport()
        ReportTests.generate(main) { ShadowDialog.getLatestDialog().let { it != before && it.isShowing } }
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    @Test
    fun refusedOrUnreachableGenerationExplainsWhy() {
        val main = ReportTests.main("refused@example.com")
        TestSupport.server.setReportLimit(0)
        // The limit is set back to 3 in finally so that a failed assertion cannot carry it into
        // later tests.
        val limit = try { generateAndFail(main) } finally { TestSupport.server.setReportLimit(3) }
        assertEquals("Maximum reports reached", limit.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text)
        // No ReportFragment opens after a refusal.
        assertTrue(top(main) !is ReportFragment)
        // The positive button of the limit dialog leads to SubscriptionFragment, and popping it
        // returns to the previous screen before the offline case.
        limit.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ReportTests.idle()
        assertTrue(top(main) is SubscriptionFragment)
        main.supportFragmentManager.popBackStackImmediate()
        TestSupport.server.setDown(true)
        val down = try { generateAndFail(main) } finally { TestSupport.server.setDown(false) }
        assertEquals("Connection error", down.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text)
    }
}
