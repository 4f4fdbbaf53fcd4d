/*
 * Lists submitted report records with ReportRecordAdapter and filters them using the search box in
 * MainActivity's toolbar. While this view exists, the search box replaces the toolbar title.
 * onHiddenChanged swaps them back and forth, and onDestroyView clears and hides the search box and
 * brings the title back. Typing and submitting both run the adapter's filter. Tapping a row opens
 * that record in a ReportWebFragment.
 */
package app.report

import android.view.View
import androidx.appcompat.widget.SearchView
import app.data.json.FragmentNavigator
import app.data.json.SearchViewListener
import app.football.fragment.BaseListFragment
import app.football.fragment.FilterableAdapter
import com.qualelia.footballplayer.R
import com.qualelia.footballsession.model.ReportRecords.ReportRecord
import com.qualelia.footballsession.view.MainActivity

class SubmittedReportFragment : BaseListFragment<ReportRecord>(), SearchView.OnQueryTextListener {
    /**
     * Read only in onViewCreated: if it is null then, the empty header stays and no adapter is
     * installed, and setting it later does not refill the list.
     */
    var submittedReports: List<ReportRecord>? = null

    override fun onDestroyView() {
        super.onDestroyView()
        val toolbarHelper = (activity as MainActivity).searchHelper
        // Detaches the close listener, which holds this fragment, from the activity's search view,
        // which outlives this view.
        toolbarHelper.searchView.setOnCloseListener(null)
        // Empty query with submit set to false, so onQueryTextSubmit is not called.
        toolbarHelper.searchView.setQuery("", false)
        toolbarHelper.searchView.isIconified = true
        toolbarHelper.searchView.visibility = View.GONE
        toolbarHelper.titleView.visibility = View.VISIBLE
    }

    override fun onViewCreated(view: android.view.View, savedInstanceState: android.os.Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val toolbarHelper = (activity as MainActivity).searchHelper
        // Points the helper at the activity's search view before any of its settings are changed.
        toolbarHelper.searchView = toolbarHelper.activity.searchView
        toolbarHelper.searchView.visibility = View.VISIBLE
        // Int.MAX_VALUE removes the width cap, so the expanded box can fill the toolbar.
        toolbarHelper.searchView.maxWidth = Int.MAX_VALUE
        toolbarHelper.searchView.apply {
            // isIconified = false shows the box already expanded instead of as an icon.
            isIconified = false
            setOnQueryTextListener(this@SubmittedReportFragment)
            setOnCloseListener(SearchViewListener(toolbarHelper, this@SubmittedReportFragment))
        }
        toolbarHelper.titleView.visibility = View.GONE
        fab.visibility = View.GONE
        blankHeader.text = getString(R.string.no_assessment_submitted)
        // With records present, the empty header is hidden and the adapter receives its own
        // mutable copy.
        submittedReports?.let {
            blankHeader.visibility = View.GONE
            val adapter = ReportRecordAdapter(activity, it.toMutableList())
            adapter.itemClickListener = SubmittedReportClickListener(adapter, this)
            setItemAdapter(requireActivity(), adapter)
        }
    }

    override fun onQueryTextSubmit(query: String?): Boolean {
        // A new ItemFilter is built on each call, and the query, including null, is passed on
        // unchanged.
        adapter?.ItemFilter()?.filter(query)
        return true
    }

    override fun onQueryTextChange(newText: String?): Boolean {
        adapter?.ItemFilter()?.filter(newText)
        return true
    }

    /**
     * Only swaps visibility. The query and listeners stay as onViewCreated set them.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        if (!hidden) {
            val toolbarHelper = (activity as MainActivity).searchHelper
            toolbarHelper.searchView.visibility = View.VISIBLE
            toolbarHelper.titleView.visibility = View.GONE
        } else {
            val toolbarHelper = (activity as MainActivity).searchHelper
            toolbarHelper.searchView.visibility = View.GONE
            toolbarHelper.titleView.visibility = View.VISIBLE
        }
    }

    class SubmittedReportClickListener(private val adapter: ReportRecordAdapter, private val fragment: SubmittedReportFragment) : FilterableAdapter.OnItemClickListener {
        override fun onItemClick(view: View, position: Int) {
            // fragment.activity!! throws if the fragment is detached at tap time. The record at
            // the tapped index of adapter.items is set on a new ReportWebFragment before the
            // switch.
            FragmentNavigator.switchFragment(fragment.activity!!, ReportWebFragment().apply {
                reportRecord = adapter.items[position]
            }, fragment)
        }
    }
}
