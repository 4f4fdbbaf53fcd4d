/*
 * Gives the tests one lazily started BackendServer, plus helpers that run the main looper, sign a
 * user in over HTTP the way the app does, and compare drawn bitmaps. Every read of server sets
 * both URL system properties, so signIn and signOut read it before anything else.
 */
package app

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import app.data.UserManager
import backend.BackendServer
import com.qualelia.footballsession.model.Profile
import com.qualelia.footballsession.view.auth_screen.AuthActivity
import com.squareup.picasso.PicassoProvider
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * Shared by the tests: one backend stand-in per test JVM, with the app's two base addresses
 * pointed at it before the app's clients are built.
 */
object TestSupport {
    /**
     * by lazy runs BackendServer.start once, on the first read, and later reads in the same
     * sandbox return that server.
     */
    private val started: BackendServer by lazy { BackendServer.start() }

    /** Each Robolectric sandbox (one per graphics mode) starts its own: each use points the app at it. */
    val server: BackendServer
        get() = started.also {
            System.setProperty("footballplayer.api.url", it.url())
            System.setProperty("footballplayer.media.url", it.url())
        }

    /**
     * Runs the main looper until the condition holds, so network replies posted to it arrive.
     */
    fun waitFor(timeoutMs: Long = 10000, condition: () -> Boolean) {
        // The condition is tested before the deadline, so one that already holds returns even with
        // a zero timeout; otherwise each round idles, tests, checks the time and sleeps 10 ms.
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            check(System.currentTimeMillis() < end) { "timed out waiting" }
            Thread.sleep(10)
        }
    }

    /**
     * Asks the stand-in for a PIN and signs in with it as this device, the way the app does, and
     * stores the session in UserManager as the PIN screen would.
     */
    fun signIn(email: String, name: String = "Sam Player", terms: Boolean = true): String {
        val base = server.url() + "/api/rv2/login/"
        val client = OkHttpClient()
        // The POST asks for a PIN for this e-mail and app id; the GET trades the PIN from pinFor
        // for the token in its JSON reply.
        client.newCall(Request.Builder().url(base).post(FormBody.Builder().add("email", email).add("name", name)
            .add("marketing_opt_in", "false").add("terms_policy_agree", terms.toString())
            .add("app_id", UserManager.appId!!).add("application", "PLAYER").build()).build()).execute().close()
        val reply = client.newCall(Request.Builder().url(base + "?pin=" + server.pinFor(email) + "&app_id=" +
            UserManager.appId + "&device=TEST&application=PLAYER").build()).execute()
        val token = JSONObject(reply.body()!!.string()).getString("token")
        AuthActivity.started = false
        // Android creates the manifest's providers at start; Robolectric only on request.
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        UserManager.token = token
        UserManager.profile = Profile().also { it.email = email; it.name = name }
        UserManager.savePreferences()
        return token
    }

    /**
     * Lays the screen container out and draws it, then its top screen alone: with NATIVE graphics,
     * equal bitmaps mean that nothing of the screens beneath shows.
     */
    fun onlyTopIsDrawn(container: View, top: View): Boolean {
        container.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        // Exact 480 by 800 specs and a layout at the origin give both bitmaps the same size.
        container.layout(0, 0, 480, 800)
        fun draw(v: View) = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888).also { v.draw(Canvas(it)) }
        // Bitmap.sameAs compares size, config and every pixel, so anything of a lower screen that
        // shows around or through the top one makes it false.
        return draw(container).sameAs(draw(top))
    }

    /**
     * Forgets the session the app objects keep between tests of one JVM.
     */
    fun signOut() {
        // The value is dropped, because the read is only there to set the URL properties.
        server.url()
        AuthActivity.started = false
        UserManager.token = null
        UserManager.profile = Profile()
        UserManager.savePreferences()
    }
}
