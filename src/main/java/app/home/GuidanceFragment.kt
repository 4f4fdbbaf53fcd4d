/*
 * A WebFragment that shows a bundled HTML page. It hides the inherited action button and sets the
 * toolbar title each time it resumes.
 */
package app.home

import android.os.Bundle
import android.view.View
import app.football.fragment.WebFragment
import com.qualelia.footballplayer.R
import com.qualelia.footballsession.view.MainActivity

/**
 * The guidance page shipped in the app's assets; Back walks its page history, then returns to the
 * first page of the home pager.
 */
class GuidanceFragment : WebFragment() {

    override fun onResume() {
        super.onResume()
        // Assumes the host is MainActivity; any other host makes this cast throw.
        val activity = activity as MainActivity
        activity.toolbar.setTitle(activity.getString(R.string.guidance))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        fab.visibility = View.GONE
        webView.loadUrl("file:///android_asset/guidance.html")
    }

    fun goBack() {
        // Assumes the parent is HomeFragment; pager position 0 is its self-assessment page.
        if (canGoBack()) goBackIfPossible()
        else (parentFragment as HomeFragment).pager.currentItem = 0
    }
}
