/*
 * Reuses the shared auth layout as a name entry step: the e-mail field becomes a name field with a
 * profile icon, and the logo is hidden. A non-empty trimmed name is written to the profile, and
 * the terms page follows.
 */
package app.auth.ui

import android.os.Bundle
import android.view.View
import app.football.fragment.AuthFragment
import app.data.UserManager
import app.data.json.FragmentNavigator
import app.data.json.KeyboardHelper
import com.qualelia.footballplayer.R
import com.qualelia.footballsession.view.auth_screen.AuthActivity
import app.ui.text.TextFormat

class NameFragment : AuthFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        button.text = getString(R.string.sign_up)
        emailField.hint = getString(R.string.your_name)
        // Only the end drawable is set; passing 0 clears the other three.
        emailField.setCompoundDrawablesWithIntrinsicBounds(
                0, 0, R.drawable.ic_profile, 0)
        ivLogo.visibility = View.GONE

        button.setOnClickListener {
            KeyboardHelper.hideKeyboard(activity)
            val nameText = emailField.text.toString().trim()
            // Whitespace-only input counts as empty after the trim.
            if (nameText.isEmpty()) emailField.error = getString(R.string.name_required)
            else {
                // Stored as returned by TextFormat.displayName, not as typed. Unlike the e-mail
                // step, no savePreferences call follows here.
                UserManager.profile.name = TextFormat.displayName(nameText)
                FragmentNavigator.showFragment(activity as AuthActivity,
                    TermsFragment.factory.newInstance("file:///android_asset/bootstrap-4.3.1-dist/TOUA.html"))
            }
        }
    }
}
