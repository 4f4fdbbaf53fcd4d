/*
 * Opens About, Privacy policy and Terms of use from the drawer and checks the version text, the
 * asset page each policy screen loads and the title it sets. Back and an idle looper close the
 * privacy screen before terms opens.
 */
package app.policy

import android.os.Looper
import android.widget.TextView
import app.TestSupport
import com.qualelia.footballplayer.R
import com.qualelia.footballsession.view.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AboutTest {

    @Test
    fun aboutShowsTheVersionAndThePolicyPagesTheirTitles() {
        TestSupport.signIn("about@example.com")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val about = main.openFromDrawer(R.id.navigation_about) as AboutFragment
        assertEquals("Version 1.03(#20)", about.view!!.findViewById<TextView>(R.id.tv_version).text.toString())

        val dir = "file:///android_asset/bootstrap-4.3.1-dist/"
        val privacy = main.openFromDrawer(R.id.navigation_privacy) as PolicyFragment
        assertEquals(dir + "OPP.html", shadowOf(privacy.webView).lastLoadedUrl)
        assertEquals("Privacy policy", main.title)
        main.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()

        val terms = main.openFromDrawer(R.id.navigation_terms_and_condition) as PolicyFragment
        assertEquals(dir + "TOUA.html", shadowOf(terms.webView).lastLoadedUrl)
        assertEquals("Terms of use", main.title)
        // Reading the asset directly shows that the page the terms screen loads is present and
        // holds HTML.
        assertTrue(main.assets.open("bootstrap-4.3.1-dist/TOUA.html").reader().readText().contains("<html"))
        // A link to the privacy page inside the terms page retitles the screen.
        shadowOf(terms.webView).webViewClient.shouldOverrideUrlLoading(terms.webView, dir + "OPP.html")
        assertEquals("Privacy policy", main.title)
        assertEquals(dir + "OPP.html", shadowOf(terms.webView).lastLoadedUrl)
    }
}
