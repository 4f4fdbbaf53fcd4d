/*
 * Robolectric tests of a plain launch: launch builds SplashActivity without intent data, runs two
 * seconds of main-looper time and returns the class of the activity it starts. Without a stored
 * token that is AuthActivity showing EmailFragment; after signIn it is MainActivity showing
 * HomeFragment.
 */
package com.qualelia.footballsession.view

import android.os.Looper
import app.TestSupport
import app.auth.ui.EmailFragment
import app.home.HomeFragment
import com.qualelia.footballplayer.R
import com.qualelia.footballsession.view.auth_screen.AuthActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LaunchTest {

    private fun launch(): Class<*> {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // Returns the Class itself, so the assertions compare classes rather than names.
        return Class.forName(shadowOf(splash).nextStartedActivity.component!!.className)
    }

    @Test
    fun withoutTokenTheSignInScreenShows() {
        TestSupport.signOut()
        assertEquals(AuthActivity::class.java, launch())
        val auth = Robolectric.buildActivity(AuthActivity::class.java).setup().get()
        // Runs pending main-thread tasks so the first fragment is in the container before it is
        // checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(auth.supportFragmentManager.findFragmentById(R.id.container) is EmailFragment)
    }

    @Test
    fun withStoredTokenTheHomeScreenShows() {
        TestSupport.signIn("launch@example.com")
        assertEquals(MainActivity::class.java, launch())
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.container) is HomeFragment)
    }
}
