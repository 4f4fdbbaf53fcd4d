/*
 * Shows a bundled policy page in the inherited WebView and keeps the host activity's title matched
 * to the page. onViewCreated loads the url set by newInstance, and PolicyWebViewClient then
 * handles every link. The privacy page and other pages load in place with a matching title, while
 * mailto links open an email app. onCreate must run first, because it stores the MainActivity host
 * that every later step uses for the title, colours and intents.
 */
package app.policy

import android.content.Intent
import android.graphics.Bitmap
import android.net.MailTo
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.FragmentActivity
import app.football.fragment.WebFragment
import com.qualelia.footballplayer.R
import com.qualelia.footballsession.view.MainActivity
import java.util.HashMap

open class PolicyFragment : WebFragment() {

    /**
     * This starts as the page given to newInstance and is overwritten on each page start, so it
     * holds the page most recently started.
     */
    var url: String? = null
    protected lateinit var selectedActivity: FragmentActivity

    private var cache: HashMap<*, *>? = null

    override fun onDestroyView() {
        super.onDestroyView()
        // Clears the title that was set while the fragment was shown.
        selectedActivity.title = ""
        this.loadData()
    }

    /**
     * Declared inner so that it can write the fragment's url and use selectedActivity and
     * getString.
     */
    inner class PolicyWebViewClient: WebViewClient() {
        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            this@PolicyFragment.url = url
        }

        /**
         * Returning true for every URL stops the WebView's own navigation, so each branch loads
         * the URL or hands it off itself.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            val privacyUrl = "file:///android_asset/bootstrap-4.3.1-dist/OPP.html"

            if (url == privacyUrl) {
                selectedActivity.title = getString(R.string.privacy_policy)
                view.loadUrl(url)
            } else if (url.startsWith("mailto:")) {
                val mt: MailTo = MailTo.parse(url)
                // Missing mailto fields become empty strings so that no extra is null.
                val to: String = mt.to ?: ""
                val subject: String = mt.subject ?: ""
                val body: String = mt.body ?: ""
                val cc: String = mt.cc ?: ""
                val intent = Intent(Intent.ACTION_SEND)
                intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(to))
                intent.putExtra(Intent.EXTRA_TEXT, body)
                intent.putExtra(Intent.EXTRA_SUBJECT, subject)
                intent.putExtra(Intent.EXTRA_CC, arrayOf(cc))
                intent.type = "message/rfc822"
                selectedActivity.startActivity(intent)
                // Reloads the page that was showing, since the mailto link itself is never loaded.
                view.reload()
            } else {
                selectedActivity.title = getString(R.string.terms_and_condition)
                view.loadUrl(url)
            }
            return true
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        fab.setOnClickListener {
            selectedActivity.onBackPressed()
        }
        fab.setImageResource(R.drawable.ic_check)
        // The title is chosen by an exact match with the privacy asset path; any other url is
        // treated as terms and conditions.
        val id = if (this.url == "file:///android_asset/bootstrap-4.3.1-dist/OPP.html")
                R.string.privacy_policy else R.string.terms_and_condition
        selectedActivity.title = getString(id)
        webView.setBackgroundColor(selectedActivity.getColor(R.color.colorPrimaryLight))
        webView.loadUrl(this.url)
        webView.webViewClient = PolicyWebViewClient()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must be hosted by MainActivity. Otherwise selectedActivity stays unset and the first
        // read of it throws.
        getActivity().takeIf { it is MainActivity }?.apply {
            selectedActivity = this
        }
    }

    companion object PolicyFragmentFactory {
        fun newInstance(url: String): PolicyFragment {
            val f = PolicyFragment()
            f.url = url
            return f
        }
    }

    override fun loadData() {
        this.cache?.apply {
            clear()
        }
    }


}
