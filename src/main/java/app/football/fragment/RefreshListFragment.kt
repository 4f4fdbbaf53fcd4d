/*
 * Adds pull-to-refresh to BaseListFragment by enabling refresh and registering itself on the
 * l_refresh layout. A swipe calls reload() only when the subclass also implements Reloadable;
 * otherwise it does nothing.
 */
package app.football.fragment

import android.os.Bundle
import android.view.View
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.qualelia.footballplayer.R

open class RefreshListFragment<T : Any?> : BaseListFragment<T>(), SwipeRefreshLayout.OnRefreshListener {
  override fun onResume() {
    super.onResume()
    // Clears a spinner left showing from before; this needs the view to exist at resume.
    view!!.findViewById<SwipeRefreshLayout>(R.id.l_refresh).isRefreshing = false
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    refresh.isEnabled = true
    view.findViewById<SwipeRefreshLayout>(R.id.l_refresh).setOnRefreshListener(this)
    // The spinner cycles through these four colours in order.
    view.findViewById<SwipeRefreshLayout>(R.id.l_refresh).setColorSchemeResources(
        R.color.colorPrimary,
        android.R.color.holo_green_dark,
        android.R.color.holo_orange_dark,
        android.R.color.holo_blue_dark)
  }

  override fun onRefresh() {
    (this as? Reloadable)?.reload()
  }
}
