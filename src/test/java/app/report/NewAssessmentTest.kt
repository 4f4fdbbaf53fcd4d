/*
 * Fills the new-assessment form and checks its validation before the report is created. The name
 * row starts with the signed-in profile's name, and the FAB stays disabled while any field is
 * blank, including a name of spaces only. Choosing a young age for a goalkeeper raises a warning
 * dialog but keeps the choice. Submitting adds the report to ReportManager with the questions that
 * FootballDataManager selects for it.
 */
package app.report

import android.widget.EditText
import android.widget.TextView
import app.TestSupport
import app.data.FootballDataManager
import app.data.ReportManager
import com.qualelia.footballplayer.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class NewAssessmentTest {

    @Test
    fun validFormCreatesTheReportWithItsQuestions() {
        val main = Flow.home("create@example.com", name = "Kim Keeper")
        val form = Flow.form(main)
        assertEquals("Kim Keeper", form.formItems!![0].text)
        assertFalse(form.fab.isEnabled)

        val name = form.recyclerView.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<EditText>(R.id.et_value)
        // A single space counts as empty, so the FAB stays off even after both picks are made.
        name.setText(" ")
        Flow.pick(main, form, 2, "Goalkeeper")
        Flow.pick(main, form, 1, "Age 11-12")
        // Goalkeeper with age 11-12 raises no dialog.
        assertNull(ShadowDialog.getLatestDialog())
        assertFalse(form.fab.isEnabled)
        name.setText("Kim K")
        assertTrue(form.fab.isEnabled)
        // A goalkeeper aged 9-10 is warned.
        Flow.pick(main, form, 1, "Age 9-10")
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        val row = form.recyclerView.findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals("Age 9-10", row.findViewById<TextView>(R.id.tv_value).text.toString())
        // The warning does not block the form: the value is kept and the FAB stays enabled.
        assertTrue(form.fab.isEnabled)

        form.fab.performClick()
        TestSupport.waitFor { Flow.top(main) is ReportStatusFragment }
        val report = ReportManager.currentReport
        assertTrue(report in ReportManager.reports)
        assertEquals("Kim K", report.player!!.name)
        assertEquals("Age 9-10", report.ageGroup!!.title)
        assertEquals("Goalkeeper", report.position!!.title)
        // The questions equal findQuestions for the saved age and position, compared by pk in the
        // same order.
        assertEquals(FootballDataManager.findQuestions(report).map { it.pk }, report.questions.map { it.pk })
    }
}
