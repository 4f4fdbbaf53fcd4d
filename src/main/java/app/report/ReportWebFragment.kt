package app.report

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import app.data.ApiClient
import app.data.json.KeyboardHelper
import com.qualelia.footballplayer.R
import com.qualelia.footballsession.model.ReportRecords.ReportRecord
import com.qualelia.footballsession.view.MainActivity

/**
 * Shows the server-rendered page for reportRecord.
 */
open class ReportWebFragment : ReportFragment2() {

    /**
     * Must be set before the view is created. A null record loads the bare base address.
     */
    var reportRecord: ReportRecord? = null

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (activity as MainActivity).toolbar.setTitle(R.string.review_player_assessment)
        fab.visibility = View.GONE

        // Display the report page in the WebView
        webView.loadUrl(ApiClient.buildUrl(reportRecord?.report_link))

    }

    /**
     * When hidden, it hides the keyboard, restores the title and reloads the page so it starts
     * fresh next time it is shown.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        if (!isVisibleToUser) {
            KeyboardHelper.hideKeyboard(activity as MainActivity)
            activity?.setTitle(R.string.player_assessment)

            // to reload the html page
            webView.loadUrl(ApiClient.buildUrl(reportRecord?.report_link))
        }
    }

}
