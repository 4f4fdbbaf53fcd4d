/*
 * Tests the pending list of unsent reports. Two saved reports survive an activity restart, a tap
 * opens one on its status screen, and both a long press and a right-to-left swipe ask for
 * confirmation before deleting. Each deletion is checked in the adapter and in the user's folder
 * under filesDir, where ReportManager.syncReports writes one file per report. A second test
 * reattaches the loading dots view and checks its child count.
 */
package app.report

import android.content.DialogInterface
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import app.TestSupport
import app.data.ReportManager
import app.home.HomeFragment
import app.report.ReportTests.top
import com.qualelia.footballsession.view.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PendingReportTest {

    /**
     * Presses the positive button of the latest dialog, runs the looper, and returns the dialog so
     * that the caller can tell two prompts apart.
     */
    private fun confirm(): AlertDialog = (ShadowDialog.getLatestDialog() as AlertDialog).also {
        it.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ReportTests.idle()
    }

    @Test
    fun savedReportsOutliveARestartOpenAndDelete() {
        TestSupport.signIn("pending@example.com")
        val first = Robolectric.buildActivity(MainActivity::class.java).setup()
        ReportTests.answeredReport(-1)
        ReportTests.answeredReport()
        ReportManager.syncReports()
        val files = { File(first.get().filesDir, ReportManager.userId).list()!!.size }
        TestSupport.waitFor { files() == 2 }
        // The first activity is torn down fully before a new one is built, so the list must come
        // from the saved files.
        first.pause().stop().destroy()

        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ReportTests.idle()
        val self = (top(main) as HomeFragment).getSelfReportFragment()
        val list = self.childFragmentManager.fragments.first { it is PendingReportFragment } as PendingReportFragment
        val rv = list.recyclerView
        // Each access first runs 100 ms of the looper so the RecyclerView rebinds after a change.
        val row = { ReportTests.idle(100); rv.findViewHolderForAdapterPosition(0)!!.itemView }
        assertEquals(2, list.adapter!!.itemCount)
        row().performClick()
        ReportTests.idle()
        assertEquals(list.adapter!!.getItem(0), (top(main) as ReportStatusFragment).reportSource)
        main.onBackPressed()
        ReportTests.idle()

        row().performLongClick()
        val asked = confirm()
        assertEquals(1, list.adapter!!.itemCount)
        TestSupport.waitFor { files() == 1 }
        row()
        var t = 0L
        // Actions 0, 2 and 1 are ACTION_DOWN, ACTION_MOVE and ACTION_UP. Together they drag from 5
        // px inside the right edge to x = 5 at y = 20, with 50 ms between events.
        for ((action, x) in listOf(0 to rv.width - 5f, 2 to rv.width - 60f, 2 to 5f, 1 to 5f)) {
            rv.dispatchTouchEvent(MotionEvent.obtain(0, t++ * 50, action, x, 20f, 0))
        }
        ReportTests.idle(1000)
        // The swipe raises its own confirmation, a different dialog from the one the long press
        // raised.
        assertNotSame(asked, confirm())
        assertEquals(0, list.adapter!!.itemCount)
        // Once the list is empty, the blank header shows.
        assertEquals(View.VISIBLE, list.blankHeader.visibility)
        TestSupport.waitFor { files() == 0 }
    }

    @Test
    fun theLoadingDotsStayTenWhenTheListIsAttachedAgain() {
        val main = Flow.home("dots@example.com")
        val self = (top(main) as HomeFragment).getSelfReportFragment()
        val dots = (self.childFragmentManager.fragments.first { it is PendingReportFragment } as PendingReportFragment).waveLoadingView
        (dots.parent as ViewGroup).apply { removeView(dots); addView(dots) }
        assertEquals(10, dots.childCount)
    }
}
