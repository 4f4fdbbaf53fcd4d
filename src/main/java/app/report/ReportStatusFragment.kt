/*
 * Builds a status screen for the report in ReportManager.currentReport. The header fields come
 * from that report, and the list gets one StatusAdapter row per four-corner entry from
 * FootballDataManager, sorted by the four corners' natural order. Tapping a row opens
 * ReportSlidesFragment for that four corner, and loadData later syncs the answers and redraws the
 * rows and the forward button. The options menu deletes the report and leaves the screen.
 */
package app.report

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import app.data.FootballDataManager
import app.data.ReportManager
import app.football.fragment.BaseListFragment
import app.football.fragment.FilterableAdapter
import app.data.json.FragmentNavigator
import com.qualelia.footballplayer.R
import com.qualelia.footballsession.model.ReportSource

/**
 * Shows the current report's header and one progress row per four-corner entry. The forward button
 * opens ReportFragment and is enabled only when the report is completed.
 */
class ReportStatusFragment : BaseListFragment<StatusAdapter.Item>() {

    /**
     * Set in onViewCreated. loadData and the click listener read it, so they rely on that having
     * run first, or Kotlin throws UninitializedPropertyAccessException.
     */
    lateinit var reportSource: ReportSource

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)

        reportSource = ReportManager.currentReport

        lHeader.visibility = View.VISIBLE
        headerTitle.text = reportSource.player?.name

        detailText1.text = reportSource.ageGroup?.title
        detailText2.text = reportSource.position?.title
        detailText3.text = reportSource.reportType?.title

        activity?.let {
            it.title = ""

            val fourCorners = FootballDataManager.fourCorners.values.sorted()
            val items = ArrayList<StatusAdapter.Item>().apply {
                for (fourCorner in fourCorners) {
                    add(StatusAdapter.Item(fourCorner = fourCorner))
                }
            }
            val adapter = StatusAdapter(activity, items, reportSource)
            // Inside let, this still refers to the fragment, which the listener needs for
            // reportSource and activity.
            adapter.itemClickListener = StatusClickListener(adapter, this)
            setItemAdapter(it, adapter)
        }

        fab.setImageResource(R.drawable.ic_arrow_forward)
        // activity!! throws if the fragment is detached when the button is pressed.
        fab.setOnClickListener { FragmentNavigator.showFragment(activity!!, ReportFragment()) }

        setFabEnabled(reportSource.isCompleted)
    }

    /**
     * Runs on each resume, e.g. back from the slides, so rows and button show the answers given
     * and the answers are saved.
     */
    override fun loadData() {
        ReportManager.syncReports()
        // Rows compute their progress while binding, so redrawing them is enough to show counts
        // changed by the sync.
        adapter?.notifyDataSetChanged()
        setFabEnabled(reportSource.isCompleted)
    }

    private class StatusClickListener(
        private val adapter: StatusAdapter,
        private val fragment: ReportStatusFragment
    ) : FilterableAdapter.OnItemClickListener {

        override fun onItemClick(view: View, position: Int) {
            // Taps do nothing while the report has no questions.
            if (fragment.reportSource.questions.isEmpty()) return
            val item = adapter.items[position]
            val fourCorner = item.fourCorner
            if (fourCorner != null) {
                fragment.activity?.let {
                    FragmentNavigator.showFragment(it, ReportSlidesFragment.newInstance(fourCorner, null))
                }
            }
        }
    }


    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.delete_menu, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.delete -> {
                // After the delete, back navigation leaves this screen, and returning true marks
                // the menu item as handled.
                ReportManager.deleteReport(reportSource)
                activity?.onBackPressed()
                return true
            }
            else -> return false
        }
    }

}
