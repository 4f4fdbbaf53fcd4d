/*
 * Collects an e-mail address, checks its format on the device, stores it, then asks the server
 * about it behind a blocking progress dialog. The button handler validates and saves.
 * requestEmailVerification builds and shows the dialog, then hands it to EmailCheckCallback, which
 * dismisses it when the reply arrives.
 */
package app.auth.ui

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Patterns
import android.view.View
import android.view.Window
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import app.football.fragment.AuthFragment
import app.data.ApiClient
import app.data.UserManager
import app.data.json.KeyboardHelper
import com.qualelia.footballplayer.R
import com.qualelia.footballsession.view.auth_screen.AuthActivity

class EmailFragment : AuthFragment() {

    companion object {
        //when email field is filled
        internal fun requestEmailVerification(fragment: EmailFragment, email: String) {
            // Each run block configures its receiver and returns it through the trailing this, so
            // the nested calls yield one layout holding a full-width spinning bar.
            val dialog: AlertDialog = AlertDialog.Builder(fragment.activity as AuthActivity).run {
                setView(LinearLayout(fragment.activity as AuthActivity).run {
                    addView(ProgressBar(fragment.activity as AuthActivity).run {
                        isIndeterminate = true
                        layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT)

                        this
                    })
                    this
                })
                // Not cancelable, so the user cannot back out while the check is pending.
                setCancelable(false)
                create()
            }

            dialog.run {
                // Must come before show(), which is when the dialog installs its content.
                requestWindowFeature(Window.FEATURE_NO_TITLE)
                window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

                show()
            }

            ApiClient.authService.checkUser(email, EmailCheckCallback(fragment, dialog))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        button.setOnClickListener {
            KeyboardHelper.hideKeyboard(activity)
            val email = emailField.text.toString().trim()
            val emailValid = Patterns.EMAIL_ADDRESS.matcher(email).matches()
            if (email.isEmpty()) emailField.error = getString(R.string.email_required)
            else if (emailValid) {
                UserManager.profile.email = email
                // Saved before the network call, so the address is kept even if the check fails.
                UserManager.savePreferences()
                EmailFragment.requestEmailVerification(this, email)
            } else {
                emailField.error = getString(R.string.email_required)
            }
        }
    }
}
