/*
 * Shows report records in a pull-to-refresh list, fetched from the report service and sorted
 * before display. onResume, onActivityCreated, onViewCreated and a pull to refresh each call
 * loadReports. Its asynchronous callback fills the adapter, passes an unsorted copy to the
 * optional listener, then updates the blank state and stops the refresh spinner.
 */
package app.report

import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentActivity
import app.data.ApiClient
import app.network.api.ReportApi
import app.network.api.SelfAssessmentReportCallback
import app.football.fragment.FilterableAdapter
import app.football.fragment.RefreshListFragment
import app.football.fragment.Reloadable
import app.data.json.FragmentNavigator
import com.qualelia.footballplayer.R
import com.qualelia.footballsession.model.ReportRecords
import com.qualelia.footballsession.model.ReportRecords.ReportRecord

open class ReportListFragment2 : RefreshListFragment<ReportRecord>(), Reloadable {

    /**
     * Lets a host receive each successful fetch, in the order the service returned it rather than
     * the sorted order the list shows.
     */
    interface ReportListListener {
        fun onReportsRetrieved(reportRecords: List<ReportRecord>)
    }

    var listener: ReportListListener? = null

    override fun onResume() {
        super.onResume()
        loadReports()
        updateBlankState()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        loadReports()
        updateBlankState()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        blankHeader.text = getString(R.string.no_assessment_submitted)
        blankDescription.text = getString(R.string.no_assessments_have_been_created)

        activity?.let { activity ->
            val adapter = ReportRecordAdapter(activity)
            // The listener reads records from this same adapter, so a click position indexes the
            // list currently shown.
            adapter.itemClickListener = ReportListClickListener(adapter, activity)
            setItemAdapter(activity, adapter)
        }

        // The floating button from the base fragment is hidden for this list.
        fab.visibility = View.GONE

        loadReports()
    }

    private class ReportListClickListener(
        private val adapter: ReportRecordAdapter,
        private val activity: FragmentActivity
    ) : FilterableAdapter.OnItemClickListener {

        override fun onItemClick(view: View, position: Int) {
            val fragment = ReportWebFragment()
            fragment.reportRecord = adapter.items[position]
            FragmentNavigator.showFragment(activity, fragment)
        }
    }

    override fun onRefresh() {
        loadReports()
    }

    /**
     * Fetches the submitted report records and shows them sorted.
     */
    open fun loadReports() {
        val reportApi = ApiClient.reportService
        val reportService = reportApi.retrofit.create(ReportApi.ReportService::class.java)
        val call = reportService.fetchReportIndex("1")
        call.enqueue(
            SelfAssessmentReportCallback(reportApi, object : ApiClient.ResultListener<ReportRecords>() {
                override fun resultItem(success: Boolean, message: String, item: ReportRecords?) {
                    // On success the records must be present, or the !! calls throw. On failure
                    // the list keeps its previous items, and only the blank state and spinner are
                    // updated.
                    if (success) {
                        // sort() uses ReportRecord's natural ordering on a new copy, so
                        // item.reportRecords stays in service order for the listener below.
                        adapter?.submitItems(item?.reportRecords!!.toMutableList().apply { sort() })

                        listener?.onReportsRetrieved(item?.reportRecords!!.toMutableList())
                    }

                    updateBlankState()
                    refresh.isRefreshing = false
                }
            })
        )

    }

}
