/*
 * Drives the slides of a new report. page selects a ViewPager item, lays the pager out so the item
 * is attached, and finds its fragment by the tag FragmentPagerAdapter gives it. The main test
 * walks every page, answering question slides, counting header pages and writing the note, then
 * checks the scores, the green tracker and the final dialog. Other tests change
 * FootballDataManager.fourCorners and restore it in finally, since that map is shared by all
 * tests. One test recreates the activity while slides are open.
 */
package app.report

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.viewpager.widget.ViewPager
import app.TestSupport
import app.assessment.slide.SlideQuestionFragment
import app.data.FootballDataManager
import app.data.ReportManager
import app.football.fragment.HelpFragment
import app.football.fragment.NoteFragment
import app.home.HomeFragment
import com.qualelia.footballplayer.R
import com.qualelia.footballsession.model.FourCorner
import com.qualelia.footballsession.view.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SlidesTest {

    private fun pager(slides: ReportSlidesFragment) = slides.requireView().findViewById<ViewPager>(R.id.vp_slides)

    private fun page(slides: ReportSlidesFragment, i: Int): Any? {
        // The ViewPager creates the selected page's fragment only after it has been measured and
        // laid out, so both are done here.
        pager(slides).apply { currentItem = i; measure(0, 0); layout(0, 0, 1000, 2000) }
        TestSupport.waitFor { true }
        // "android:switcher:<pager id>:<position>" is the tag FragmentPagerAdapter gives its
        // fragments.
        return slides.childFragmentManager.findFragmentByTag("android:switcher:${R.id.vp_slides}:$i")
    }

    @Test
    fun answeringEverySlideCompletesTheReport() {
        val main = Flow.home("slides@example.com")
        val status = Flow.status(main)
        val report = ReportManager.currentReport
        // Tapping the second row starts on its header slide.
        var slides = Flow.slides(status, 1)
        // The toolbar shows the four corner of the second row, "Physical".
        assertEquals("Physical", main.toolbar.findViewById<TextView>(R.id.custom_title).text)
        main.onBackPressed()
        TestSupport.waitFor { Flow.top(main) === status }

        slides = Flow.slides(status, 0)
        val count = pager(slides).adapter!!.count
        var headers = 0
        for (i in 0 until count) {
            // Headers are HelpFragment pages and the note page is a NoteFragment. Question pages
            // are SlideQuestionFragment, answered with the slider when it shows and otherwise with
            // the No button.
            when (val slide = page(slides, i)) {
                is HelpFragment -> headers++
                is SlideQuestionFragment ->
                    if (slide.sbScoreSlide.isShown) slide.sbScoreSlide.progress = 60 else slide.tbNo.performClick()
                is NoteFragment -> slide.requireView().findViewById<EditText>(R.id.et_note).setText("Good week")
            }
            // A dialog is showing only on the last page.
            assertEquals(i == count - 1, ShadowDialog.getLatestDialog()?.isShowing == true)
        }
        // There is exactly one header per four corner.
        assertEquals(FootballDataManager.fourCorners.size, headers)
        // Slider questions, of type "A", keep 60, and questions answered No are expected at 24.
        assertTrue(report.questions.all { it.score == if (it.type == "A") 60 else 24 })
        for (i in 0 until slides.llTracker.childCount)
            // Every tracker cell must be green once all slides are answered.
            assertEquals(Color.GREEN, (slides.llTracker.getChildAt(i).background as ColorDrawable).color)
        assertEquals("Good week", report.comment.text)

        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        TestSupport.waitFor { Flow.top(main) === status }
        assertTrue(status.fab.isEnabled)
        // Back on the status screen the answers are saved.
        TestSupport.waitFor { File(main.filesDir, ReportManager.userId).listFiles()!!.single().readText().contains("Good week") }
    }

    @Test
    fun aFourCornerWithNoColourOpensOnAWhiteHeader() {
        val status = Flow.status(Flow.home("colour@example.com"))
        // Key 1 in fourCorners is the technical one, shown in the first row. Its colour is cleared
        // here and restored in finally so other tests see it unchanged.
        val technical = FootballDataManager.fourCorners[1]!!
        val color = technical.color
        technical.color = null
        try {
            val header = page(Flow.slides(status, 0), 0) as HelpFragment
            // With a null colour, the header background falls back to white.
            assertEquals(Color.WHITE, (header.requireView().findViewById<View>(R.id.sv_help).background as ColorDrawable).color)
        } finally {
            technical.color = color
        }
    }

    @Test
    fun aFourCornerWithoutQuestionsOpensOnTheFirstSlide() {
        val main = Flow.home("tactical@example.com")
        FootballDataManager.fourCorners[5] = FourCorner().also { it.pk = 5; it.title = "Tactical" }
        try {
            // Tapping row 4 opens on the first slide, which the toolbar shows as the technical
            // header.
            Flow.slides(Flow.status(main), 4)
            assertEquals("Technical", main.toolbar.findViewById<TextView>(R.id.custom_title).text)
        } finally {
            // The added entry is removed in finally, leaving the shared map as it was.
            FootballDataManager.fourCorners.remove(5)
        }
    }

    @Test
    fun recreatingTheScreenOnTheSlidesKeepsItRunning() {
        TestSupport.signIn("turn@example.com")
        val screen = Robolectric.buildActivity(MainActivity::class.java).setup()
        TestSupport.waitFor { Flow.top(screen.get()) is HomeFragment }
        // On a header and its questions, then on the last question and the comment.
        page(Flow.slides(Flow.status(screen.get()), 0), 1)
        // recreate rebuilds the activity with its fragments saved and restored, and the next
        // status screen is reached on the new activity.
        screen.recreate()
        val slides = Flow.slides(Flow.status(screen.get()), 3)
        page(slides, pager(slides).adapter!!.count - 1)
        screen.recreate()
        // The test passes as long as the container holds a fragment after the second recreate.
        TestSupport.waitFor { Flow.top(screen.get()) != null }
    }
}
