/*
 * Checks the status screen of a new report. Each four corner gets one row counting its answered
 * questions, and the forward FAB is enabled only when every question has a score. Forward opens
 * ReportFragment2, and the delete menu removes the report. Native graphics mode makes Robolectric
 * really draw, which the first check relies on: that only the status view is drawn in the
 * container.
 */
package app.report

import android.widget.ProgressBar
import android.widget.TextView
import app.TestSupport
import app.data.FootballDataManager
import app.data.ReportManager
import app.home.HomeFragment
import com.qualelia.footballplayer.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
class ReportStatusTest {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun rowsCountAnswersForwardOpensGenerateAndDeleteRemoves() {
        val main = Flow.home("status@example.com")
        val status = Flow.status(main)
        assertTrue(TestSupport.onlyTopIsDrawn(main.findViewById(R.id.container), status.requireView()))
        val report = ReportManager.currentReport
        // Answered on the slides, all but the first (technical) question.
        report.questions.drop(1).forEach { it.score = 50 }
        Flow.slides(status, 0)
        main.onBackPressed()
        TestSupport.waitFor { Flow.top(main) === status }
        status.recyclerView.measure(0, 0)
        status.recyclerView.layout(0, 0, 1000, 2000)
        // Rows follow the sorted four corners. For example, a row with 8 questions and one
        // unscored shows "7 of 8 answered" with progress 7 * 100 / 8 = 87, because integer
        // division drops the fraction.
        for ((i, fc) in FootballDataManager.fourCorners.values.sorted().withIndex()) {
            val row = status.recyclerView.findViewHolderForAdapterPosition(i)!!.itemView
            val total = report.questions.count { it.segment_!!.four_corner == fc.pk }
            val done = if (i == 0) total - 1 else total
            assertEquals(fc.title, row.findViewById<TextView>(R.id.tv_fourcorner).text)
            assertEquals("$done of $total answered", row.findViewById<TextView>(R.id.tv_completed).text)
            assertEquals(done * 100 / total, row.findViewById<ProgressBar>(R.id.pb_completion).progress)
        }
        assertFalse(status.fab.isEnabled)

        // Scoring the last question and passing through the slides again enables the FAB.
        report.questions[0].score = 50
        Flow.slides(status, 0)
        main.onBackPressed()
        TestSupport.waitFor { Flow.top(main) === status }
        assertTrue(status.fab.isEnabled)
        status.fab.performClick()
        TestSupport.waitFor { Flow.top(main) is ReportFragment2 }
        main.onBackPressed()
        TestSupport.waitFor { Flow.top(main) === status }

        shadowOf(main).clickMenuItem(R.id.delete)
        // Delete returns to HomeFragment and removes the report from ReportManager.reports.
        TestSupport.waitFor { Flow.top(main) is HomeFragment && report !in ReportManager.reports }
    }
}
