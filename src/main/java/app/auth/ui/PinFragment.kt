/*
 * Reuses the shared auth layout as a PIN sign-in step. The field is switched to centered numeric
 * input, the relogin link is shown, and the button sends the typed PIN to the server behind a
 * blocking progress dialog. The reply closes the dialog, then either routes the user onward
 * through UserManager or shows a toast.
 */
package app.auth.ui

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.view.Window
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import app.football.fragment.AuthFragment
import app.data.ApiClient
import app.data.UserManager
import app.data.json.FragmentNavigator
import com.qualelia.footballplayer.R
import com.qualelia.footballsession.view.auth_screen.AuthActivity

class PinFragment : AuthFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        ivLogo.visibility = View.GONE
        button.text = getString(R.string.sign_in)
        emailField.hint = getString(R.string.your_pin)
        // Limits the keyboard to digits; the text is still read and sent as a string, with no trim
        // or length check here.
        emailField.inputType = InputType.TYPE_CLASS_NUMBER
        emailField.textAlignment = View.TEXT_ALIGNMENT_CENTER
        // All four zeros remove any icon the shared layout gave the field.
        emailField.setCompoundDrawablesWithIntrinsicBounds(
                0, 0, 0, 0)

        tvRelogin.visibility = View.VISIBLE
        // Drops back to the first screen of the back stack to restart login.
        tvRelogin.setOnClickListener { FragmentNavigator.popBackStackToRoot(activity?.supportFragmentManager) }

        button.setOnClickListener {
            val pinText = emailField.text.toString()
            // Kept for the reply, which can come after the fragment has left its activity, e.g.
            // when the screen is turned during the request.
            val authActivity = activity as AuthActivity
            val dialog: AlertDialog = AlertDialog.Builder(authActivity).run {
                setView(LinearLayout(authActivity).run {
                    addView(ProgressBar(authActivity).run {
                        isIndeterminate = true
                        layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT)

                        this
                    })
                    this
                })
                // Blocks dismissal, so the dismiss call in the reply handler is what closes it.
                setCancelable(false)
                create()
            }

            dialog.run {
                requestWindowFeature(Window.FEATURE_NO_TITLE)
                window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

                show()
            }
            ApiClient.authService.login(pinText, object :
                ApiClient.ResultListener<Any>() {
                override fun resultCode(
                    success: Boolean,
                    message: String,
                    code: Int
                ) {
                    // Dismissed first so the dialog is gone before any screen change or toast.
                    dialog.dismiss()
                    if (success) {
                        UserManager.routeToScreen(authActivity)
                    }
                    else {
                        // A 401 gets a fixed text instead of the server message; any other
                        // failure, e.g. code 500, shows message as received.
                        val msg =
                            if (code == 401) "Authentication failed" else message
                        Toast.makeText(authActivity, msg, Toast.LENGTH_SHORT).show()
                    }
                }
            })
        }
    }
}
