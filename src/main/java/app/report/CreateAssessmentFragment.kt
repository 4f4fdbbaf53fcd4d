/*
 * Builds the form that starts a new assessment and turns ReportManager's current report into a
 * stored report. onViewCreated binds the shared current ReportSource, gives it a player named from
 * the user profile and shows three rows: player name, age group and position. Each edit comes back
 * through onFormEvent, which writes the chosen value into the ReportSource, updates the row text,
 * may show a warning dialog and enables the forward button only while FormAdapter says the form is
 * valid. The button's CreateClickListener logs an analytics event, stamps the date, loads
 * questions, registers the report and opens ReportStatusFragment.
 */
package app.report

import android.app.Activity
import android.graphics.Typeface
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import app.data.FootballDataManager
import app.data.ReportManager
import app.data.UserManager
import app.data.json.FragmentNavigator
import app.football.fragment.BaseListFragment
import app.football.fragment.FormAdapter
import app.football.fragment.FormItem
import app.football.fragment.FormListener
import app.football.fragment.StateHolder
import com.google.firebase.analytics.FirebaseAnalytics
import com.qualelia.footballplayer.R
import com.qualelia.footballsession.model.AgeGroup
import com.qualelia.footballsession.model.Physio
import com.qualelia.footballsession.model.Player
import com.qualelia.footballsession.model.Position
import com.qualelia.footballsession.model.ReportSource
import com.qualelia.footballsession.view.MainActivity
import java.util.Calendar

class CreateAssessmentFragment : BaseListFragment<FormItem>(), FormListener {
    /**
     * Assigned in onViewCreated. onFormEvent and the button listener use this same object, so form
     * edits land directly in ReportManager.currentReport.
     */
    lateinit var reportSource: ReportSource
    var formItems: MutableList<FormItem>? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        (activity as MainActivity).setTitle(getString(R.string.start_new_assessment))

        reportSource = ReportManager.currentReport
        fab.setImageResource(R.drawable.ic_arrow_forward)
        // A fresh Player replaces any player already on the current report. Only the name is
        // copied from the profile.
        val player = Player()
        player.name = UserManager.profile.name
        reportSource.player = player

        // Order matters: onFormEvent reads the player name from adapter item 0, so the name row
        // must stay first.
        formItems = mutableListOf(
            FormItem(
                name = getString(R.string.player_name),
                value = reportSource.player?.name,
                edittable = true
            ),
            FormItem(
                type = 1,
                name = getString(R.string.age_group),
                items = FootballDataManager.getReportTypeHint(reportSource.reportType)?.ageGroups_,
                hint = getString(R.string.select_an_age_group)
            ),
            FormItem(
                type = 1,
                name = getString(R.string.position),
                items = FootballDataManager.getReportTypeHint(reportSource.reportType)?.positions_,
                hint = getString(R.string.select_position)
            )
        )



        activity?.let {
            setItemAdapter(it, FormAdapter(it, formItems!!, this, forListView = true), false, false)
            // Allowing zero pooled views for view type 0 means rows of that type are never reused
            // from the pool, and each gets a new holder.
            recyclerView.recycledViewPool.setMaxRecycledViews(0, 0)
            fab.setOnClickListener(CreateClickListener(activity as MainActivity, reportSource))
        }
        // The button starts disabled unless the initial values already pass
        // FormAdapter.isFormValid.
        setFabEnabled((adapter as FormAdapter).isFormValid())
    }

    class CreateClickListener(val activity: Activity, val report: ReportSource) :
        View.OnClickListener {
        override fun onClick(v: View) {
            // Analytics
            val bundle = report.onCreateAnalyticsBundle()
            Log.d("ANALYTIC-byClick", "create_assessment")
            FirebaseAnalytics.getInstance(activity).logEvent("create_assessment", bundle)

            // Creation time is taken at the click, not when the form opened.
            report.createdDate = Calendar.getInstance().time

            // If question lookup throws CloneNotSupportedException, the report is still created,
            // with an empty question list.
            report.questions = try {
                FootballDataManager.findQuestions(report)
            } catch (e: CloneNotSupportedException) {
                e.printStackTrace()
                arrayListOf()
            }
            // The report is appended to the list and stays current, so ReportStatusFragment sees
            // the same object.
            ReportManager.reports.add(report)
            ReportManager.currentReport = report

            FragmentNavigator.showFragment(
                activity as MainActivity,
                ReportStatusFragment()
            )
        }

    }

    /**
     * The title is reset only when the fragment becomes visible again.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        if (!hidden) {
            (activity as MainActivity).toolbar.setTitle(getString(R.string.start_new_assessment))
        }
    }

    /**
     * Called by the adapter with its own validity flag.
     */
    override fun refreshItems(fabEnabled: Boolean) {
        setFabEnabled(fabEnabled)
    }

    override fun getEventText(holder: StateHolder): String? {
        return null
    }

    override fun navigateTo(fragment: Fragment) {
        FragmentNavigator.switchFragment(activity as MainActivity, fragment, this)

    }

    /**
     * Called for each form edit. The runtime type of holder.value picks which report field is
     * updated.
     */
    override fun onFormEvent(holder: StateHolder) {
        if (reportSource.player == null) {
            reportSource.player = Player()
        }
        // A String event rereads the name from row 0 instead of using holder.value, and trims the
        // spaces around it.
        if (holder.value is String) {
            reportSource.player?.let {
                it.name = adapter?.getItem(0)?.text?.trim()?.toString()
            }
        }

        if (holder.value is Physio.Option) {
            adapter?.getItem(holder.index)?.text = holder.value.toString()
            val option = holder.value as Physio.Option
            // Physio options are keyed by code, so a later option with the same code replaces the
            // earlier title.
            reportSource.playerPhysio[option.code] = option.title
        }
        if (holder.value is AgeGroup) {
            val ageGroup = holder.value as AgeGroup
            adapter?.getItem(holder.index)?.text = ageGroup.title
            reportSource.ageGroup = ageGroup
        }
        if (holder.value is Position) {
            val position = holder.value as Position
            adapter?.getItem(holder.index)?.text = position.title
            reportSource.position = position
        }
        // Runs after either field changes, so the check sees the newest pair. For example, picking
        // Goalkeeper while "Age 9-10" is already set shows the dialog. Picking Goalkeeper first
        // shows nothing until an age in those two groups is chosen.
        if(holder.value is AgeGroup || holder.value is Position){ // warn when a young player is picked as goalkeeper
            // The match is by object equality against FootballDataManager's entries titled
            // "Goalkeeper". A null position never matches.
            val isGoalKeeper = FootballDataManager.positions.filterValues { it.title == "Goalkeeper" }.containsValue(reportSource.position)
            val isAge6_9 = FootballDataManager.ageGroups.filterValues { it.title == "Age 6-8" || it.title == "Age 9-10" }.containsValue(reportSource.ageGroup)
            if ( isGoalKeeper && isAge6_9){
                context?.let {
                    val title = getString(R.string.young_goalkeeper_warning_title)
                    val message = getString(R.string.young_goalkeeper_warning)
                    // Converts 16dp to pixels; at density 2.0 this gives 32 px.
                    val padding = Math.round(it.resources.displayMetrics.density * 16)
                    val titleView = TextView(it)
                    titleView.text = title
                    titleView.textSize = 20f
                    titleView.setTypeface(titleView.typeface, Typeface.BOLD_ITALIC)
                    titleView.setPadding(padding, padding, padding, padding)
                    val messageView = TextView(it)
                    messageView.text = message
                    messageView.textSize = 16f
                    messageView.setPadding(padding, padding, padding, padding)
                    val layout = LinearLayout(it)
                    layout.orientation = LinearLayout.VERTICAL
                    layout.addView(titleView)
                    layout.addView(messageView)
                    AlertDialog.Builder(it)
                        .setCancelable(true)
                        .setView(layout)
                        .setPositiveButton("OK", null)
                        .show()
                }
            }
        }
        // Rechecked after every event, so the button follows the current state of the form.
        setFabEnabled((adapter as FormAdapter).isFormValid())
    }
}
