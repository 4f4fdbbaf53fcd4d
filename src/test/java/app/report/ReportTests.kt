/*
 * Helpers shared by the report tests. They start MainActivity signed in, build an answered report
 * in ReportManager, drive the status screen's forward step, count submitted reports on the server,
 * and run the main looper. answeredReport changes shared state, because it adds the report to
 * ReportManager.reports and makes it current. That is why generate and later screens work on the
 * most recent report built.
 */
package app.report

import android.os.Looper
import androidx.fragment.app.Fragment
import app.TestSupport
import app.data.ApiClient
import app.data.FootballDataManager
import app.data.ReportManager
import app.data.json.FragmentNavigator
import app.network.api.ReportApi
import com.qualelia.footballplayer.R
import com.qualelia.footballsession.model.Player
import com.qualelia.footballsession.model.ReportSource
import com.qualelia.footballsession.view.MainActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Shared by the report job tests: MainActivity signed in, and a report answered through the app's
 * model the way CreateAssessmentFragment builds one.
 */
object ReportTests {
    fun main(email: String): MainActivity {
        TestSupport.signIn(email)
        // Idling once lets the home screen's startup work run before the caller looks at it.
        return Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }
    }

    fun answeredReport(score: Int = 75): ReportSource {
        val report = ReportSource()
        report.reportType = FootballDataManager.selfReportType
        report.player = Player().also { it.name = "Sam Player" }
        // Takes the last age group and the last position, giving findQuestions both values it
        // selects by.
        report.ageGroup = FootballDataManager.ageGroups.values.last()
        report.position = FootballDataManager.positions.values.last()
        report.questions = FootballDataManager.findQuestions(report)
        report.questions.forEach { it.score = score }
        ReportManager.reports.add(report)
        ReportManager.currentReport = report
        return report
    }

    /**
     * Opens the current report's status screen and presses forward, as after answering, then runs
     * the main looper, its clock moving on, until done (by default: the result page shows).
     */
    fun generate(main: MainActivity, done: () -> Boolean = { top(main) is ReportFragment2 }) {
        FragmentNavigator.showFragment(main, ReportStatusFragment())
        idle()
        (top(main) as ReportStatusFragment).fab.performClick()
        // Each poll moves the looper clock 100 ms, so delayed steps and replies posted back can
        // run, and done decides when to stop.
        TestSupport.waitFor { idle(100); done() }
    }

    /** How many submitted self-assessments the stand-in holds for the signed-in player. */
    fun submittedCount() = ApiClient.reportService.retrofit.create(ReportApi.ReportService::class.java)
        .fetchReportIndex("1").execute().body()!!.getAsJsonArray("reports").size()

    fun top(main: MainActivity): Fragment? = main.supportFragmentManager.findFragmentById(R.id.container)

    /**
     * idleFor runs every task due within ms while moving the clock, and with 0 it runs only what
     * is already due.
     */
    fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
}
