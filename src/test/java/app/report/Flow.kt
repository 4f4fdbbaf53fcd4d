/*
 * Helpers that reach screens the way a user does, and each one waits until the container's top
 * fragment is the expected one before it returns. home signs in and starts MainActivity, and form
 * opens the new-assessment form from the home screen. pick fills one form row through
 * OptionsFragment, status fills age and position and submits the form, and slides opens one status
 * row. The helpers build on each other in that order, so every helper after home needs the
 * activity that home returned.
 */
package app.report

import android.view.ViewGroup
import android.widget.ListView
import app.TestSupport
import app.football.fragment.OptionsFragment
import app.home.HomeFragment
import com.qualelia.footballplayer.R
import com.qualelia.footballsession.view.MainActivity
import org.robolectric.Robolectric

/**
 * Walks the app's own screens to a new assessment, for the tests of the screens after it.
 */
object Flow {
    fun top(main: MainActivity) = main.supportFragmentManager.findFragmentById(R.id.container)

    fun home(email: String, name: String = "Sam Player"): MainActivity {
        TestSupport.signIn(email, name)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        TestSupport.waitFor { top(main) is HomeFragment }
        return main
    }

    /** Taps the self-assessment FAB and returns the form it opens. */
    fun form(main: MainActivity): CreateAssessmentFragment {
        val reportMain = (top(main) as HomeFragment).getSelfReportFragment()
        (reportMain.requireView() as ViewGroup).getChildAt(1).performClick()
        TestSupport.waitFor { top(main) is CreateAssessmentFragment }
        return top(main) as CreateAssessmentFragment
    }

    /** Opens the options of a form row and taps the option with that title. */
    fun pick(main: MainActivity, form: CreateAssessmentFragment, row: Int, title: String) {
        form.recyclerView.findViewHolderForAdapterPosition(row)!!.itemView.performClick()
        TestSupport.waitFor { top(main) is OptionsFragment }
        val list = top(main)!!.requireView().findViewById<ListView>(R.id.list)
        // Options are matched by their toString, and first throws NoSuchElementException when no
        // option has the title, failing the test at this line.
        val index = (0 until list.adapter.count).first { list.adapter.getItem(it).toString() == title }
        // performItemClick calls the list's item listener for that position without needing a row
        // view.
        list.performItemClick(null, index, 0)
        TestSupport.waitFor { top(main) is CreateAssessmentFragment }
    }

    /** Fills the form and goes forward to the new report's status screen. */
    fun status(main: MainActivity, age: String = "Age 13-16", position: String = "Forward"): ReportStatusFragment {
        val form = form(main)
        // Row 1 is the age group and row 2 the position, while row 0, the name, keeps the profile
        // name.
        pick(main, form, 1, age)
        pick(main, form, 2, position)
        form.fab.performClick()
        TestSupport.waitFor { top(main) is ReportStatusFragment }
        return top(main) as ReportStatusFragment
    }

    /** Taps a row of the status screen and returns the slides it opens. */
    fun slides(status: ReportStatusFragment, row: Int): ReportSlidesFragment {
        // The RecyclerView has no size under the test, so it is measured and laid out at 1000 by
        // 2000 to bind view holders. Without this, findViewHolderForAdapterPosition returns null.
        status.recyclerView.measure(0, 0)
        status.recyclerView.layout(0, 0, 1000, 2000)
        status.recyclerView.findViewHolderForAdapterPosition(row)!!.itemView.performClick()
        TestSupport.waitFor { top(status.activity as MainActivity) is ReportSlidesFragment }
        return top(status.activity as MainActivity) as ReportSlidesFragment
    }
}
