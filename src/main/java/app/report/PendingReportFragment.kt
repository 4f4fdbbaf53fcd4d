/*
 * Lists the reports that ReportManager holds, using PendingReportAdapter on the shared list screen
 * with the add button hidden. onViewCreated sets two listeners on the adapter. The tap listener
 * makes the tapped report current and opens ReportStatusFragment. The long-press holder gives the
 * adapter's delete dialog access to this adapter and fragment. updateBlankState toggles the empty
 * message after setup, after reloads and after deletions.
 */
package app.report

import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentActivity
import app.data.ReportManager
import app.data.json.FragmentNavigator
import app.football.fragment.BaseListFragment
import app.football.fragment.FilterableAdapter
import com.qualelia.footballplayer.R
import com.qualelia.footballsession.model.ReportSource

class PendingReportFragment : BaseListFragment<ReportSource>() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        blankHeader.text = getString(R.string.no_report)
        blankDescription.text = getString(R.string.no_assessments_have_been_created)
        val activity = activity
        // Without an activity no adapter is installed, but the add button is still hidden and the
        // blank state still updates.
        if (activity != null) {
            // toMutableList gives the adapter its own list, so removing rows edits that copy
            // rather than ReportManager.reports itself.
            val adapter = PendingReportAdapter(activity, ReportManager.reports.toMutableList())
            adapter.itemClickListener = PendingReportClickListener(adapter, activity)
            adapter.selectionMarker = PendingReportLongClickListener(adapter, this)
            setItemAdapter(activity, adapter, true, false, getString(R.string.delete_assessment), getString(R.string.deleted_assessment_cannot_be_restored))
        }
        fab.visibility = View.GONE
        updateBlankState()
    }

    /**
     * Runs on each resume, so reports created, answered or deleted meanwhile show.
     */
    override fun loadData() {
        // Replaces the rows without submitItems, whose search copy would grow on every resume.
        adapter?.apply {
            items = ReportManager.reports.toMutableList()
            notifyDataSetChanged()
        }
        updateBlankState()
    }

    /**
     * Holds the adapter and fragment for the adapter's long-press code, which casts
     * selectionMarker to this type to reach them.
     */
    class PendingReportLongClickListener(val adapter: PendingReportAdapter, val fragment: PendingReportFragment) : FilterableAdapter.Selectable

    class PendingReportClickListener(private val adapter: PendingReportAdapter, private val activity: FragmentActivity) : FilterableAdapter.OnItemClickListener {
        override fun onItemClick(view: View, position: Int) {
            // The report at the tapped index becomes ReportManager.currentReport before
            // ReportStatusFragment is shown.
            ReportManager.currentReport = adapter.items[position]
            FragmentNavigator.showFragment(activity, ReportStatusFragment())
        }
    }
}
