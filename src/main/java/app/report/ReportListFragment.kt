/*
 * Lists the player's reports, fetched from the report service, in a refreshable list, and opens a
 * report's PDF when an item is tapped. Every fetch goes through loadReports, which runs in
 * onCreate, onViewCreated, onResume and reload. On success, a sorted copy goes to this list's
 * adapter and the records are also handed to a SubmittedReportFragment. That fragment is what the
 * toolbar search opens while this screen is resumed. Each reply, success or not, refreshes the
 * blank state and stops the refresh spinner.
 */
package app.report

import android.os.Bundle
import android.view.View
import app.data.ApiClient
import app.data.ResultListener
import app.data.json.FragmentNavigator
import app.data.json.FragmentClickListener
import app.football.fragment.FilterableAdapter
import app.football.fragment.RefreshListFragment
import app.football.fragment.Reloadable
import app.network.api.PlayerReportCallback
import app.network.api.ReportApi
import com.qualelia.footballplayer.R
import com.qualelia.footballsession.model.ReportRecords
import com.qualelia.footballsession.view.MainActivity

class ReportListFragment : RefreshListFragment<ReportRecords.ReportRecord>(), Reloadable {

    /**
     * Assigned a new instance in onViewCreated, so onResume, which the lifecycle runs after view
     * creation, always finds it set.
     */
    lateinit var reportSearch: SubmittedReportFragment

    override fun onResume() {
        super.onResume()
        // Starts a new fetch on every resume; updateBlankState right after reflects the old
        // adapter contents until the reply arrives.
        loadReports();
        updateBlankState()
        val mainActivity = activity as MainActivity
        mainActivity.toolbar.title = mainActivity.getString(R.string.player_profile_reports)
        val searchHelper = mainActivity.searchHelper
        val search = reportSearch
        // The search view stays visible only while this fragment is resumed, because onPause sets
        // it back to GONE.
        searchHelper.searchView.let { searchView ->
            searchView.visibility = View.VISIBLE
            searchView.setOnSearchClickListener(FragmentClickListener(searchHelper, search))
        }
    }

    override fun onPause() {
        super.onPause()
        (activity as MainActivity).searchHelper.activity.searchView.visibility = View.GONE
    }

    private fun loadReports() {
        val api = ApiClient.reportService
        // On failure the listed items are left unchanged, but the blank state and refresh spinner
        // are still updated below.
        val listener = object : ResultListener<ReportRecords>() {
            override fun resultItem(
                success: Boolean, message: String,
                item: ReportRecords?
            ) {
                if (success) {
                    // toMutableList makes a copy, so sort() reorders only the copy and the record
                    // list keeps its server order; sort() uses ReportRecord's natural ordering.
                    adapter?.submitItems(item?.reportRecords!!.toMutableList().apply { sort() })
                    // Hand the unsorted records to the search fragment as well
                    reportSearch = reportSearch.apply {
                        submittedReports = item?.reportRecords?.toMutableList()
                        adapter?.notifyDataSetChanged()
                    }
                }
                updateBlankState()
                refresh.isRefreshing = false
            }
        }
        // enqueue runs the request asynchronously, and PlayerReportCallback passes the result back
        // to the listener above.
        api.retrofit.create(ReportApi.ReportService::class.java).fetchReportIndex("")
            .enqueue(PlayerReportCallback(api, listener))
    }

    override fun reload() {
        loadReports()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Texts shown by the blank state when the list has no reports.
        blankHeader.text = getString(R.string.no_player_report)
        blankDescription.text = getString(R.string.no_player_reports_have_been_created)
        reportSearch = SubmittedReportFragment()

        activity?.let {
            val adapter = ReportRecordAdapter(activity)
            adapter.itemClickListener = object : FilterableAdapter.OnItemClickListener {
                override fun onItemClick(view: View, position: Int) {
                    ReportPdfFragment().let { fragment ->
                        fragment.report = adapter.items[position]
                        FragmentNavigator.showFragment(it, fragment)
                    }
                }
            }

            setItemAdapter(it, adapter)
        }

        // This screen has no add action, so the floating button is hidden.
        fab.visibility = View.GONE
        loadReports()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The adapter may not exist yet here; the null-safe submitItems call then skips the list and
        // only the blank state is updated.
        loadReports()
        updateBlankState()
    }
}
