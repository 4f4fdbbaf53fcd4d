/*
 * Hosts the main screens. onCreate loads cached and then fresh data, derives the per-user profile
 * and report file names from the profile email, binds the views, shows HomeFragment and builds the
 * drawer, search and billing helpers around them. onBackPressed offers the back press to the
 * visible screen in a fixed order, and only then to the default handling. onResume replays the
 * pops queued in FragmentNavigator's tag list and then empties it. The screen tracker is
 * registered in onCreate and unregistered in onDestroy.
 */
package com.qualelia.footballsession.view

import android.graphics.Color
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.drawerlayout.widget.DrawerLayout
import app.purchase.BillingFlow
import app.purchase.PurchaseManager
import app.data.DataDownloader
import app.data.ReportManager
import app.data.UserManager
import app.home.GuidanceFragment
import app.home.HomeFragment
import app.report.ReportFragment
import app.report.ReportStatusFragment
import app.report.ReportWebFragment
import app.report.ReportFragment2
import app.data.json.FragmentNavigator
import app.data.json.LifecycleScreenTracker
import app.data.json.NavigationDrawerController
import app.data.json.ToolbarHolder
import com.google.android.material.navigation.NavigationView
import com.qualelia.footballplayer.R
import com.qualelia.footballsession.view.custom_view.CustomToolbar

class MainActivity : AppCompatActivity() {
    private lateinit var drawerView: NavigationView
    private lateinit var drawerLayout: DrawerLayout
    /**
     * Other code reads these through public getters, but only onCreate sets them, so reading one
     * before onCreate throws UninitializedPropertyAccessException.
     */
    lateinit var toolbar: CustomToolbar
        private set
    lateinit var searchView: SearchView
        private set
    lateinit var drawerHelper: NavigationDrawerController
        private set
    lateinit var searchHelper: ToolbarHolder
        private set
    lateinit var billingManager: BillingFlow
        private set
    private val screenTracker = LifecycleScreenTracker(this)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Cached data is loaded before loadDatas is called.
        DataDownloader.loadCachedDatas()
        DataDownloader.loadDatas()
        UserManager.setProfileFileName(
            "profile_" + UserManager.profile.email + ".json"
        )
        ReportManager.loadReports("reports_" + UserManager.profile.email)
        toolbar = findViewById(R.id.toolbar)
        searchView = findViewById(R.id.sv)
        drawerView = findViewById(R.id.drawer_view)
        drawerLayout = findViewById(R.id.drawer_layout)
        val homeFragment = HomeFragment()
        // The same HomeFragment instance goes to the drawer controller, and onBackPressed reaches
        // it later through drawerHelper.homeFragment.
        FragmentNavigator.replaceAllFragments(this, homeFragment, R.id.container)
        drawerHelper = NavigationDrawerController(this, homeFragment, drawerView, drawerLayout, toolbar)
        searchHelper = ToolbarHolder(this, searchView)
        billingManager = BillingFlow(this, PurchaseManager.purchaseListener)
        // With false, only fragments held directly by this manager are reported, not their child
        // fragments.
        supportFragmentManager
            .registerFragmentLifecycleCallbacks(screenTracker, false)
        UserManager.refreshSession(this)
        UserManager.fetchPlayerData(this)
    }

    /**
     * Shows the title in the toolbar on the given background colour ("#RRGGBB" or "#AARRGGBB").
     */
    fun setHeader(title: String, color: String) {
        toolbar.title = title
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
        toolbar.setBackgroundColor(Color.parseColor(color))
    }

    // The visible screen gets the first chance to handle back; otherwise the default handling runs.
    override fun onBackPressed() {
        val manager = this.supportFragmentManager
        if (FragmentNavigator.isFragmentVisible(this, ReportStatusFragment::class.java.name)) {
            // This branch needs at least one back-stack entry. The flags value -1 has every bit
            // set, including POP_BACK_STACK_INCLUSIVE, so entry 0 is popped as well, which empties
            // the stack. The self-report pager then returns to page 0.
            val entry = manager.getBackStackEntryAt(0)
            manager.popBackStack(entry.id, -1)
            drawerHelper.homeFragment.getSelfReportFragment().pageToSelect = 0
        } else if (
            FragmentNavigator.isFragmentVisible(this, ReportFragment2::class.java.name)
        ) {
            val reportFragment: ReportFragment2 = this.supportFragmentManager
                .findFragmentByTag(ReportFragment2::class.java.name) as ReportFragment2
            // The fragment's own history is used first; once that runs out, the stack is popped
            // back to ReportFragment.
            if (reportFragment.canGoBack()) {
                reportFragment.goBackIfPossible()
            } else {
                FragmentNavigator.popBackStackTo(manager, ReportFragment::class.java.name)
            }
        } else if (drawerHelper.homeFragment.isPagerActive()
            && drawerHelper.homeFragment.pager.currentItem == 2) {
            // The cast assumes pager page 2 is always GuidanceFragment.
            val fragment: GuidanceFragment =
                drawerHelper.homeFragment.getPagerAdapter().getItem(2) as GuidanceFragment
            // GuidanceFragment handles back itself, so this branch never reaches the default
            // handling.
            fragment.goBack()
        } else if (
            FragmentNavigator.isFragmentVisible(this, ReportWebFragment::class.java.name)
        ) {
            val webFragment = this.supportFragmentManager
                .findFragmentByTag(ReportWebFragment::class.java.name) as ReportWebFragment
            // The web fragment's history is used first; after that, one back-stack entry is
            // popped.
            if (webFragment.canGoBack()) {
                webFragment.goBackIfPossible()
            } else {
                this.supportFragmentManager.popBackStack()
            }
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // This runs on every destroy, including when the activity is recreated after a
        // configuration change.
        billingManager.ensureFreeSubscription()
        supportFragmentManager
            .unregisterFragmentLifecycleCallbacks(screenTracker)
    }

    override fun onResume() {
        super.onResume()
        // Each queued tag is popped to, in list order. The list is then cleared so the next resume
        // does not repeat the same pops.
        for (s in FragmentNavigator.getBackStackTags()) {
            FragmentNavigator.popBackStackTo(supportFragmentManager, s)
        }
        FragmentNavigator.getBackStackTags().clear()
    }

    override fun onSupportNavigateUp(): Boolean {
        // The Up arrow goes through the same back-press logic, and returning true marks the
        // navigation as handled.
        onBackPressed()
        return true
    }
}
