/*
 * Robolectric tests of SplashActivity opened with a VIEW intent carrying a link. open builds the
 * splash with the link and returns the class name of the first activity it starts. A link with a
 * pin the server did not issue must sign the user out to AuthActivity with an "Unauthorized"
 * toast. The link the test server sends after a login request must lead to MainActivity with a
 * token stored.
 */
package com.qualelia.footballsession.view

import android.content.Intent
import android.net.Uri
import android.os.Looper
import app.TestSupport
import app.data.ApiClient
import app.data.UserManager
import app.network.api.AccountApi
import com.qualelia.footballsession.view.auth_screen.AuthActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DeepLinkTest {

    private fun open(link: String): String {
        val splash = Robolectric.buildActivity(SplashActivity::class.java,
            Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get()
        // Polls until the splash has started an activity; peeking leaves it queued for the read
        // below.
        TestSupport.waitFor { shadowOf(splash).peekNextStartedActivity() != null }
        return shadowOf(splash).nextStartedActivity.component!!.className
    }

    @Test
    fun pinLinkSignsInAndAWrongPinSignsOut() {
        val email = "link@example.com"
        TestSupport.signIn(email)
        assertEquals(AuthActivity::class.java.name, open("https://player.service.example/1"))
        assertNull(UserManager.token)
        assertEquals("Unauthorized", ShadowToast.getTextOfLatestToast())
        // The login mail, as the sign-in screen asks for it.
        ApiClient.authService.retrofit.create(AccountApi.AccountService::class.java)
            .loginWithEmail(email, null, false, true, UserManager.appId!!, "PLAYER").execute()
        assertEquals(MainActivity::class.java.name, open(TestSupport.server.pinLinkFor(email)))
        assertNotNull(UserManager.token)
    }

    @Test
    fun aLinkWithoutPinOpensLikeALaunch() {
        TestSupport.signOut()
        val splash = Robolectric.buildActivity(SplashActivity::class.java,
            Intent(Intent.ACTION_VIEW, Uri.parse("https://player.service.example"))).setup().get()
        // Advances the main looper's clock by two seconds so delayed work the splash posted runs
        // before the started activity is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(AuthActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
    }
}
