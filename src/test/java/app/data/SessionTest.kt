/*
 * Checks the two ways a session ends: a drawer logout, which keeps the token while the server
 * cannot be reached, and a token the server refuses when MainActivity starts. Both lead to
 * AuthActivity with the token cleared, and nextScreen waits until MainActivity starts another
 * activity and takes its class name.
 */
package app.data

import app.TestSupport
import app.TestSupport.server
import com.google.android.material.navigation.NavigationView
import com.qualelia.footballplayer.R
import com.qualelia.footballsession.view.MainActivity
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

@RunWith(RobolectricTestRunner::class)
class SessionTest {

    private fun nextScreen(main: MainActivity): String {
        // peek leaves the intent in place, and the next line takes it.
        TestSupport.waitFor { shadowOf(main).peekNextStartedActivity() != null }
        return shadowOf(main).nextStartedActivity.component!!.className
    }

    @Test
    fun logoutFromTheDrawerEndsTheSession() {
        TestSupport.signIn("logout@example.com")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val logout = main.findViewById<NavigationView>(R.id.drawer_view).menu.findItem(R.id.navigation_logout)
        // finally brings the shared server back even if the toast never shows.
        server.setDown(true)
        try {
            main.drawerHelper.onNavigationItemSelected(logout)
            TestSupport.waitFor { ShadowToast.showedToast("No connection.") }
        } finally {
            server.setDown(false)
        }
        assertNotNull(UserManager.token)
        // The same logout with the server up now reaches AuthActivity.
        main.drawerHelper.onNavigationItemSelected(logout)
        assertEquals(AuthActivity::class.java.name, nextScreen(main))
        assertNull(UserManager.token)
    }

    @Test
    fun aRefusedTokenAtStartLeadsToSignIn() {
        TestSupport.signIn("revoked@example.com")
        // Overwriting the saved token leaves one the server never issued.
        UserManager.token = "revoked"
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals(AuthActivity::class.java.name, nextScreen(main))
        TestSupport.waitFor { ShadowToast.showedToast("Invalid token.") }
        assertNull(UserManager.token)
    }
}
