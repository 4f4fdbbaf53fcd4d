/*
 * Walks AuthActivity's sign-in screens against the server. The e-mail screen routes to a status,
 * terms or name screen by what the server knows, sign-up gathers a name and consent, and the
 * status screen leads to a PIN screen that starts MainActivity.
 */
package app.auth.ui

import android.content.DialogInterface
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.CheckBox
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import app.TestSupport
import app.TestSupport.server
import app.TestSupport.waitFor
import app.data.UserManager
import app.data.json.FragmentNavigator
import app.football.fragment.AuthFragment
import com.qualelia.footballplayer.R
import com.qualelia.footballsession.view.MainActivity
import com.qualelia.footballsession.view.auth_screen.AuthActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SignInTest {

    private fun authScreen(): AuthActivity {
        // Signing out first makes the activity built next open on the e-mail screen that the tests
        // cast to EmailFragment.
        TestSupport.signOut()
        return Robolectric.buildActivity(AuthActivity::class.java).setup().get()
    }

    private fun top(a: AuthActivity): Fragment? = a.supportFragmentManager.findFragmentById(R.id.container)

    /** Types into the screen's field, taps its button and waits for the reply, if one was asked. */
    private fun submit(a: AuthActivity, text: String): Fragment? {
        val f = top(a) as AuthFragment
        f.emailField.setText(text)
        f.button.performClick()
        // The wait ends as soon as no dialog is showing, which holds at once when the submit
        // started no dialog.
        waitFor { ShadowDialog.getLatestDialog()?.isShowing != true }
        shadowOf(Looper.getMainLooper()).idle()
        return top(a)
    }

    /** E-mail of a known user whose terms are read, then its status screen once the mail is sent. */
    private fun mailSent(a: AuthActivity, email: String): AuthStatusFragment {
        // Signing in registers the e-mail on the server with terms agreed, and signing out forgets
        // only the app's copy, so the next submit finds a known user.
        TestSupport.signIn(email)
        TestSupport.signOut()
        val status = submit(a, email) as AuthStatusFragment
        waitFor { status.tvPin.visibility == View.VISIBLE }
        return status
    }

    @Test
    fun emailCheckRoutesByWhatTheServerKnows() {
        TestSupport.signIn("terms@example.com")
        TestSupport.signIn("noterms@example.com", terms = false)
        val a = authScreen()
        val email = top(a) as EmailFragment
        // The empty text and one without an @ both stay on the e-mail screen with the same error;
        // clearing the error each round makes each assertion see a fresh one.
        for (typed in listOf("", "not-an-email")) {
            email.emailField.error = null
            assertTrue(submit(a, typed) is EmailFragment)
            assertEquals(a.getString(R.string.email_required), email.emailField.error)
        }
        assertTrue(submit(authScreen(), "terms@example.com") is AuthStatusFragment)
        assertTrue(submit(authScreen(), "noterms@example.com") is TermsFragment)
        assertTrue(submit(authScreen(), "new${System.nanoTime()}@example.com") is NameFragment)
        // finally brings the server back even if the assertion fails, since later tests share it;
        // the toast is read afterwards because ShadowToast keeps the latest text.
        server.setDown(true)
        try {
            assertTrue(submit(a, "down@example.com") is EmailFragment)
        } finally {
            server.setDown(false)
        }
        assertEquals("No connection", ShadowToast.getTextOfLatestToast())
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun signUpTakesNameThenTermsPrivacyAndConsent() {
        val a = authScreen()
        val name = submit(a, "new${System.nanoTime()}@example.com") as NameFragment
        assertTrue(TestSupport.onlyTopIsDrawn(a.findViewById(R.id.container), name.requireView()))
        // The name screen reuses emailField for the name, and a blank name keeps that screen on
        // top with the name error.
        assertTrue(submit(a, " ") is NameFragment)
        assertEquals(a.getString(R.string.name_required), name.emailField.error)
        // The entry "sam  player" is stored as "Sam Player": each word is capitalised and the
        // double space is reduced to one.
        val terms = submit(a, "sam  player") as TermsFragment
        assertEquals("Sam Player", UserManager.profile.name)
        val web = shadowOf(terms.webView)
        assertEquals("file:///android_asset/bootstrap-4.3.1-dist/TOUA.html", web.lastLoadedUrl)
        // The first tap of the floating button moves from the terms page to the privacy page, and
        // the second tap opens the consent dialog.
        terms.fab.performClick()
        assertEquals("file:///android_asset/bootstrap-4.3.1-dist/OPP.html", web.lastLoadedUrl)
        terms.fab.performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val proceed = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
        assertFalse(proceed.isEnabled)
        dialog.findViewById<CheckBox>(R.id.cb_terms)!!.performClick()
        assertTrue(proceed.isEnabled)
        proceed.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(top(a) is AuthStatusFragment)
        assertTrue(UserManager.profile.termsPolicyAgree)
    }

    @Test
    fun loginMailShowsSentTextsAndPinLinkOrServerTextAndRelogin() {
        val a = authScreen()
        val status = mailSent(a, "mail@example.com")
        // A tap where the e-mail screen's button lies beneath reaches the status screen only.
        val next = a.supportFragmentManager.fragments.filterIsInstance<EmailFragment>()[0].button
        val at = IntArray(2).also { next.getLocationInWindow(it) }
        val dialog = ShadowDialog.getLatestDialog()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP))
            a.window.decorView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + 5f, at[1] + 5f, 0))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(dialog === ShadowDialog.getLatestDialog() && top(a) === status)
        assertEquals(a.getString(R.string.verification_sent_message_1), status.tvStatusMain.text.toString())
        assertEquals(a.getString(R.string.verification_sent_message_2), status.tvStatusSub.text.toString())
        status.tvPin.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(top(a) is PinFragment)
        // A request the server refuses.
        val b = authScreen()
        // With an empty e-mail the server refuses the request, so the status screen shows the
        // server's text and the relogin link.
        UserManager.profile.email = ""
        val refused = AuthStatusFragment()
        FragmentNavigator.showFragment(b, refused)
        waitFor { refused.isAdded && refused.tvRelogin.visibility == View.VISIBLE }
        assertEquals("Email is required.", refused.tvStatusMain.text.toString())
        refused.tvRelogin.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(top(b) is EmailFragment)
    }

    @Test
    fun pinSignsInAndAWrongPinIsRefused() {
        val a = authScreen()
        mailSent(a, "pin@example.com").tvPin.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // A one-digit PIN is refused: the PIN screen stays on top and a toast says so.
        assertTrue(submit(a, "1") is PinFragment)
        assertEquals("Authentication failed", ShadowToast.getTextOfLatestToast())
        submit(a, server.pinFor("pin@example.com"))
        assertEquals(MainActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        assertNotNull(UserManager.token)
    }

    @Test
    fun aPinReplyAfterTheScreenIsRecreatedStillSignsIn() {
        TestSupport.signOut()
        val screen = Robolectric.buildActivity(AuthActivity::class.java).setup()
        val a = screen.get()
        mailSent(a, "turn@example.com").tvPin.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        (top(a) as AuthFragment).apply { emailField.setText(server.pinFor("turn@example.com")) }.button.performClick()
        // The screen is recreated while the PIN request, tapped without submit's dialog wait, is
        // still open; the started MainActivity is then looked for on the first instance, a.
        screen.recreate()
        waitFor { shadowOf(a).peekNextStartedActivity() != null }
        assertEquals(MainActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
    }
}
