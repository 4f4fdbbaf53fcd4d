/*
 * Handles the reply to the user check started by EmailFragment, picking the next screen and
 * closing its progress dialog.
 */
package app.auth.ui

import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import app.data.ApiClient
import app.data.UserManager
import app.data.json.FragmentNavigator
import com.qualelia.footballsession.view.auth_screen.AuthActivity

class EmailCheckCallback(private val fragment: EmailFragment,
                                  private val dialog: AlertDialog): ApiClient.ResultListener<Any>() {

    override fun resultCode(success: Boolean, message: String, code: Int) {

            if(success){
                // A connected user goes straight to the status screen, which sends the login
                // e-mail; anyone else sees the terms page first.
                if (UserManager.connected) FragmentNavigator.showFragment(
                    fragment.activity as AuthActivity, AuthStatusFragment())
                else FragmentNavigator.showFragment(fragment.activity as AuthActivity,
                TermsFragment.factory.newInstance("file:///android_asset/bootstrap-4.3.1-dist/TOUA.html"))
            }
            else {
                // Any failure code other than -1 leads to the name step; with -1 only the toast
                // below is shown.
                if (code != -1) {
                    FragmentNavigator.showFragment(
                        fragment.activity as AuthActivity,
                        NameFragment()
                    )
                }

                Toast.makeText(fragment.context, message, Toast.LENGTH_SHORT).show()
            }
        // Reached in both branches, so the non-cancelable dialog is closed whatever the outcome.
        dialog.dismiss()
    }
}
