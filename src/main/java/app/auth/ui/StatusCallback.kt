/*
 * Turns the reply to the login e-mail request into what AuthStatusFragment shows. Both branches
 * hide the progress bar and set the other four indicators to opposite values, so the screen ends
 * in one of two states.
 */
package app.auth.ui

import android.view.View
import app.data.ApiClient
import com.qualelia.footballplayer.R

class StatusCallback(private val statusFragment: AuthStatusFragment) :
    ApiClient.ResultListener<Any>() {
    override fun resultCode(
        success: Boolean,
        message: String,
        code: Int
    ) {
        // Skips all updates once the fragment is detached, since getString needs an attached
        // context and the views may be gone.
        if (statusFragment.isAdded) {
            if (success) {
                statusFragment.tvStatusMain.text =
                    statusFragment.getString(R.string.verification_sent_message_1)
                statusFragment.tvStatusSub.text =
                    statusFragment.getString(R.string.verification_sent_message_2)
                statusFragment.ivEmailSent.visibility = View.VISIBLE
                statusFragment.ivEmailError.visibility = View.INVISIBLE
                statusFragment.pbLoading.visibility = View.INVISIBLE
                // Success offers the manual PIN link and hides the relogin link; failure does the
                // reverse.
                statusFragment.tvPin.visibility = View.VISIBLE
                statusFragment.tvRelogin.visibility = View.INVISIBLE
            } else {
                // The server message becomes the headline.
                statusFragment.tvStatusMain.text = message
                statusFragment.tvStatusSub.text =
                    statusFragment.getString(R.string.auth_error)
                statusFragment.ivEmailSent.visibility = View.INVISIBLE
                statusFragment.ivEmailError.visibility = View.VISIBLE
                statusFragment.pbLoading.visibility = View.INVISIBLE
                statusFragment.tvPin.visibility = View.INVISIBLE
                statusFragment.tvRelogin.visibility = View.VISIBLE
            }
        }
    }

}
