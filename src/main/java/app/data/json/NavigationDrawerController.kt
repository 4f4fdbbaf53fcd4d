/*
 * Wires the main activity's toolbar, drawer and navigation menu together and opens screens chosen
 * from the menu. Construction sets the toolbar as the action bar, creates the drawer toggle, and
 * registers this object for menu selections and back stack changes. animateNavigationIcon morphs
 * the toolbar icon between the drawer indicator and a back arrow by feeding synthetic slide
 * offsets to the toggle. Menu selections open screens through FragmentNavigator and then close the
 * drawer.
 */
package app.data.json

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.view.MenuItem
import android.view.animation.DecelerateInterpolator
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.FragmentManager
import com.google.android.material.navigation.NavigationView
import com.qualelia.footballplayer.R
import com.qualelia.footballsession.view.MainActivity
import com.qualelia.footballsession.view.custom_view.CustomToolbar
import app.home.HomeFragment
import app.policy.AboutFragment
import app.policy.DeviceListFragment
import app.policy.PolicyFragment
import app.policy.ProfileEditFragment
import app.policy.ResourceListFragment
import app.ui.subscription.FreeUserFragment
import app.ui.subscription.SubscriptionFragment
import app.purchase.PurchaseManager
import app.data.UserManager

class NavigationDrawerController(
    private val activity: MainActivity,
    val homeFragment: HomeFragment,
    private val navigationView: NavigationView,
    private val drawerLayout: DrawerLayout,
    private val toolbar: CustomToolbar,
) : FragmentManager.OnBackStackChangedListener, NavigationView.OnNavigationItemSelectedListener {
    /**
     * One toggle is shared by the drawer listener, the toolbar click handling and the icon
     * animation.
     */
    private val drawerToggle: ActionBarDrawerToggle

    init {
        activity.setSupportActionBar(toolbar)
        activity.supportActionBar?.setDisplayHomeAsUpEnabled(true)

        drawerToggle = ActionBarDrawerToggle(
            activity, drawerLayout, toolbar,
            R.string.navigation_drawer_open,
            R.string.navigation_drawer_close
        )

        // The toggle follows the drawer as it opens, slides and closes.
        drawerLayout.addDrawerListener(drawerToggle)

        // Called after the listener is added, so the indicator matches the drawer's current open
        // state.
        drawerToggle.syncState()

        navigationView.setNavigationItemSelectedListener(this)

        activity.supportFragmentManager.addOnBackStackChangedListener(this)
    }

    fun animateNavigationIcon(visible: Boolean) {
        // Hiding while the drawer indicator is already enabled leaves nothing to animate.
        if (!visible && drawerToggle.isDrawerIndicatorEnabled) {
            return
        }
        if (visible) {
            if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                drawerToggle.isDrawerIndicatorEnabled = false
            }
            // While the arrow shows, tapping it acts as back instead of opening the drawer.
            drawerToggle.setToolbarNavigationClickListener {
                activity.onBackPressed()
            }
        } else {
            drawerToggle.setToolbarNavigationClickListener(drawerToggle.toolbarNavigationClickListener)
        }
        // Offset 0 draws the drawer indicator and 1 the arrow, so 0 to 1 brings in the arrow and 1
        // to 0 restores the indicator, each over 400 ms.
        val animator: ValueAnimator = if (visible) ValueAnimator.ofFloat(
            0f,
            1f
        ) else ValueAnimator.ofFloat(1f, 0f)
        animator.interpolator = DecelerateInterpolator()
        animator.duration = 400

        animator.addUpdateListener { animation ->
            val slideOffset = animation.animatedValue as Float
            drawerToggle.onDrawerSlide(drawerLayout, slideOffset)
            // When hiding, the indicator is re-enabled from the first frame so the toggle draws
            // the reversing arrow.
            if (!visible) {
                drawerToggle.isDrawerIndicatorEnabled = true
            }
        }
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                if (visible) {
                    // Disabling the indicator at the end leaves the arrow in place and sends
                    // toolbar taps to the back listener.
                    drawerToggle.isDrawerIndicatorEnabled = false
                }
            }
        })
        animator.start()
    }

    override fun onBackStackChanged() {
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.navigation_purchase -> {
                // Holders of the free-user package get the free-user screen; everyone else gets
                // the subscription screen.
                if (PurchaseManager.hasFreeUserPackage()) {
                    FragmentNavigator.addFragment(activity, FreeUserFragment())
                } else {
                    FragmentNavigator.addFragment(activity, SubscriptionFragment())
                }
            }
            R.id.navigation_profile -> FragmentNavigator.addFragment(activity, ProfileEditFragment())
            R.id.navigation_resources -> FragmentNavigator.addFragment(activity, ResourceListFragment())
            R.id.navigation_devices -> FragmentNavigator.addFragment(activity, DeviceListFragment())
            R.id.navigation_about -> FragmentNavigator.addFragment(activity, AboutFragment())
            // Privacy and terms both use PolicyFragment with different bundled pages; because
            // addFragment matches by class, one policy page is not opened while the other is
            // visible.
            R.id.navigation_privacy -> FragmentNavigator.addFragment(activity, PolicyFragment.newInstance("file:///android_asset/bootstrap-4.3.1-dist/OPP.html"))
            R.id.navigation_terms_and_condition -> FragmentNavigator.addFragment(activity, PolicyFragment.newInstance("file:///android_asset/bootstrap-4.3.1-dist/TOUA.html"))
            R.id.navigation_logout -> UserManager.logout(activity)
        }
        // The drawer closes after every selection, logout included.
        drawerLayout.closeDrawer(GravityCompat.START)
        // Returning false leaves the tapped item unhighlighted in the menu.
        return false
    }

}
