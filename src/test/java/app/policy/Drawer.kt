/*
 * Two extensions for the drawer tests: openFromDrawer goes through drawerHelper and idles the main
 * looper so the fragment change is done before the container is read, and rows lays a list out at
 * 1000 by 4000 pixels.
 */
package app.policy

import android.os.Looper
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import com.qualelia.footballplayer.R
import com.qualelia.footballsession.view.MainActivity
import org.robolectric.Shadows.shadowOf

/**
 * Picks a drawer menu item the way a tap does and returns the screen shown in the container.
 */
fun MainActivity.openFromDrawer(itemId: Int): Fragment? {
    drawerHelper.onNavigationItemSelected(findViewById<NavigationView>(R.id.drawer_view).menu.findItem(itemId))
    shadowOf(Looper.getMainLooper()).idle()
    return supportFragmentManager.findFragmentById(R.id.container)
}

/**
 * Lays the list out on a tall screen and returns its bound rows.
 */
fun RecyclerView.rows(): List<View> {
    measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
    layout(0, 0, 1000, 4000)
    // findViewHolderForAdapterPosition gives null for a row that is not laid out, so the !! throws
    // if the rows outgrow 4000 pixels.
    return (0 until adapter!!.itemCount).map { findViewHolderForAdapterPosition(it)!!.itemView }
}
