package app.football.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.qualelia.footballplayer.R

open class WebFragment : Fragment() {
    lateinit var webView: WebView
    lateinit var fab: FloatingActionButton
    lateinit var tvBlankHeader: TextView

    /**
     * onResume calls this on every resume; screens with content to load override it.
     */
    open fun loadData() {
    }

    override fun onResume() {
        super.onResume()
        loadData()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.tf_webview, container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        tvBlankHeader = view.findViewById(R.id.tv_blank_header)
        fab = view.findViewById(R.id.fab)
        webView = view.findViewById(R.id.wv)
        // Pages are always fetched from the network, never from the cache.
        webView.settings.cacheMode = WebSettings.LOAD_NO_CACHE
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        // The !! throws if the fragment has no activity at this point.
        webView.setBackgroundColor(
            activity?.resources?.getColor(
                R.color.colorPrimaryLight,
                null
            )!!
        )
        // This callback fires for any failed request, not only the main page. Only a failed main
        // page hides the WebView and shows the blank header; a failed image or script does not.
        webView.webViewClient = object : WebViewClient() {
            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                if (request?.isForMainFrame != false) {
                    view?.visibility = View.GONE
                    tvBlankHeader.visibility = View.VISIBLE
                }
                super.onReceivedError(view, request, error)
            }
        }
    }

    /**
     * Does nothing when there is no earlier page in the history.
     */
    fun goBackIfPossible() {
        if (webView.canGoBack())
            webView.goBack()
    }

    fun canGoBack() = webView.canGoBack()
}
