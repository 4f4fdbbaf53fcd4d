/*
 * Builds a three-page tab pager over fragments that are created once with this HomeFragment and
 * reused for every page request. Tab titles come from string resources in page order. Each page
 * change is reported to ScreenTracker with the fragment now shown. Only the current page is
 * resumed, so a page fragment receives onResume as it becomes the visible page; GuidanceFragment
 * relies on this to set the toolbar title.
 */
package app.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.qualelia.footballplayer.R
import app.data.json.ScreenTracker
import app.report.ReportListFragment
import app.report.ReportMainFragment

/**
 * The root screen of MainActivity: a pager with the self-assessment screen at position 0, the
 * player reports at 1 and the guidance page at 2.
 */
class HomeFragment : Fragment() {

    /**
     * These are created with the HomeFragment rather than in getItem, so getSelfReportFragment and
     * the pager adapter return the same instances.
     */
    private val selfReportFragment = ReportMainFragment()
    private val reportListFragment = ReportListFragment()
    private val guidanceFragment = GuidanceFragment()
    private lateinit var pagerAdapter: HomePagerAdapter
    /**
     * Set in onViewCreated, which is why isPagerActive checks that it is initialised before
     * reading it.
     */
    lateinit var pager: ViewPager

    fun getSelfReportFragment() = selfReportFragment

    fun getPagerAdapter(): FragmentPagerAdapter = pagerAdapter

    /**
     * True while the pager is the screen on top, with no other screen stacked over it.
     */
    fun isPagerActive() = ::pager.isInitialized && isVisible && parentFragmentManager.backStackEntryCount == 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.f_home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The child fragment manager makes the pages owned by this fragment, so they are removed
        // along with it.
        pagerAdapter = HomePagerAdapter(childFragmentManager)
        pager = view.findViewById(R.id.vp_home)
        pager.adapter = pagerAdapter
        // onPageSelected does not fire for the page shown first, only when the selected page
        // changes.
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                activity?.let { ScreenTracker.trackScreen(it, pagerAdapter.getItem(position)) }
            }
        })
        // setupWithViewPager takes the tab labels from getPageTitle, so it must run after the
        // adapter is set.
        view.findViewById<TabLayout>(R.id.tb_home).setupWithViewPager(pager)
    }

    inner class HomePagerAdapter(fragmentManager: FragmentManager) :
        FragmentPagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        override fun getPageTitle(position: Int): CharSequence = getString(
            when (position) {
                0 -> R.string.self_assessment
                1 -> R.string.player_profile_reports
                else -> R.string.guidance
            }
        )

        override fun getItem(position: Int): Fragment = when (position) {
            0 -> selfReportFragment
            1 -> reportListFragment
            else -> guidanceFragment
        }

        override fun getCount() = 3
    }
}
