/*
 * Hosts the assessment screen: a two-page ViewPager with tabs, showing pending reports on page 0
 * and ReportListFragment2 on page 1, plus a button that starts a new self-assessment. Both page
 * fragments are created in onViewCreated, and ReportPagerAdapter hands out those same instances.
 * Each page change is reported to ScreenTracker. A caller can set pageToSelect to choose which
 * page shows at the next resume.
 */
package app.report

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.tabs.TabLayout
import com.qualelia.footballplayer.R
import com.qualelia.footballsession.model.ReportRecords
import com.qualelia.footballsession.model.ReportSource
import com.qualelia.footballsession.view.MainActivity
import com.qualelia.footballsession.view.custom_view.CustomViewPager
import app.data.FootballDataManager
import app.data.ReportManager
import app.data.json.FragmentNavigator
import app.data.json.ScreenTracker

class ReportMainFragment : Fragment(), ReportListFragment2.ReportListListener {

    /**
     * -1 means no page was requested. Any other value is applied once in onResume and then reset
     * to -1.
     */
    var pageToSelect = -1
    private lateinit var pendingReport: PendingReportFragment
    private lateinit var submittedReport: ReportListFragment2
    private lateinit var pager: CustomViewPager

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDetach() {
        super.onDetach()

    }

    override fun onResume() {
        super.onResume()
        // The cast throws if the host activity is not MainActivity.
        val activity = activity as MainActivity
        activity.toolbar.setTitle(activity.getString(R.string.self_assessment))

        // onResume runs after onViewCreated, so pager is set. For example, pageToSelect = 1 opens
        // the second page once, and later resumes keep whatever page the user chose.
        if (pageToSelect != -1) {
            pager.currentItem = pageToSelect
            pageToSelect = -1
        }
    }


    override fun onReportsRetrieved(reportRecords: List<ReportRecords.ReportRecord>) {
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.f_report_main, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // create Fragment
        pendingReport = PendingReportFragment()
        submittedReport = ReportListFragment2()

        // This fragment receives the list's onReportsRetrieved calls, and its handler does
        // nothing.
        submittedReport.listener = this

        // childFragmentManager ties the page fragments to this fragment instead of to the
        // activity.
        val adapter = ReportPagerAdapter(childFragmentManager)

        // set up the view pager
        pager = view.findViewById(R.id.vp_report_main)
        pager.adapter = adapter
        pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // adapter.getItem only returns a stored field here, so tracking creates no new
            // fragment.
            override fun onPageSelected(position: Int) {
                activity?.let {
                    ScreenTracker.trackScreen(it, adapter.getItem(position))
                }
            }
        })
        // setup viewPager labels
        val tabLayout = view.findViewById<TabLayout>(R.id.tb_report_main)
        // The tab labels come from ReportPagerAdapter.getPageTitle.
        tabLayout.setupWithViewPager(pager)

        //setup floating action button
        val fab = view.findViewById<FloatingActionButton>(R.id.fab)
        fab.setOnClickListener {
            activity?.let {
                // A new ReportSource with the self report type is stored as
                // ReportManager.currentReport before CreateAssessmentFragment opens.
                val report = ReportSource()
                report.reportType = FootballDataManager.selfReportType
                ReportManager.currentReport = report
                FragmentNavigator.showFragment(it, CreateAssessmentFragment())
            }
        }
    }

    /**
     * With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page reaches the resumed state.
     * The other page stays started and resumes when it is selected.
     */
    internal inner class ReportPagerAdapter(fragmentManager: FragmentManager) : FragmentPagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        override fun getPageTitle(position: Int): CharSequence? {
            // Positions other than 0 and 1 get "-", but getCount limits the pager to those two
            // positions.
            return if (position == 0) {
                getString(R.string.pending_assessments)
            } else if (position == 1) {
                getString(R.string.completed_assessments)
            } else {
                "-"
            }
        }

        override fun getItem(position: Int): Fragment {
            // Every position except 1 maps to the pending page.
            return if (position == 1) {
                submittedReport
            } else pendingReport
        }

        override fun getCount(): Int {
            return 2
        }
    }
}
