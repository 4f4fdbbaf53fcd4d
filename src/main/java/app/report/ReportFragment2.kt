package app.report

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import app.data.ApiClient
import app.data.json.FragmentNavigator
import app.football.fragment.WebFragment
import com.qualelia.footballplayer.R
import com.qualelia.footballsession.model.ReportResult
import com.qualelia.footballsession.view.MainActivity

open class ReportFragment2 : WebFragment() {

    /**
     * Must be set before the view is created; it is read only in onViewCreated, and a null report
     * loads the bare base address.
     */
    var report:ReportResult? = null

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (activity as MainActivity).toolbar.setTitle(R.string.player_assessment)

        // Enabled before loadUrl so the page runs its scripts from the first load.
        webView.settings.javaScriptEnabled = true
        webView.loadUrl(ApiClient.buildUrl(report?.report_link))

        fab.setOnClickListener {
            // Go to the submit screen
            FragmentNavigator.showFragment(activity as MainActivity, ReportSubmitFragment())
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
