/*
 * Shows the result of the e-mail login request, which it sends itself as soon as its view exists.
 * onViewCreated binds the views into public lateinit fields, wires two links, then enqueues the
 * request. The reply goes through PinRequestCallback to StatusCallback, which rewrites those same
 * fields. So the fields must be bound before the request is enqueued, and StatusCallback touches
 * them only while the fragment is added.
 */
package app.auth.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.data.ApiClient
import app.data.UserManager
import app.network.api.AccountApi.AccountService
import app.network.api.PinRequestCallback
import app.data.json.FragmentNavigator
import com.qualelia.footballplayer.R
import com.qualelia.footballsession.view.auth_screen.AuthActivity

class AuthStatusFragment : Fragment() {

    /**
     * Public so StatusCallback can set text and visibility; reading one before onViewCreated binds
     * it throws.
     */
    lateinit var tvStatusMain: TextView
    lateinit var tvStatusSub: TextView
    lateinit var ivEmailSent: ImageView
    lateinit var ivEmailError: ImageView
    lateinit var tvPin: TextView
    lateinit var pbLoading: ProgressBar
    lateinit var tvRelogin: TextView

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.f_auth_status, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        tvStatusMain = view.findViewById(R.id.tv_status_main)
        tvStatusSub = view.findViewById(R.id.tv_status_sub)
        ivEmailSent = view.findViewById(R.id.iv_email_sent)
        ivEmailError = view.findViewById(R.id.iv_email_error)
        tvPin = view.findViewById(R.id.tv_pin_manual_link)
        pbLoading = view.findViewById(R.id.pb_progress)
        tvRelogin = view.findViewById(R.id.tv_relogin)

        // Opens the PIN entry screen in R.id.container with the navigator's shared animations; the
        // cast assumes the host is an AuthActivity.
        tvPin.setOnClickListener { _ ->
            FragmentNavigator.showFragment(
                    activity as AuthActivity, PinFragment(),
                    R.id.container, FragmentNavigator.animations)
        }
        // Returns to the first screen of the back stack so the user can start over.
        tvRelogin.setOnClickListener { _ ->
            FragmentNavigator.popBackStackToRoot(activity?.supportFragmentManager)
        }
        // Send the login e-mail for the stored profile; the result updates this screen
        val authService = ApiClient.authService
        // Profile fields are read at this moment; appId must already be set, because the !! throws
        // otherwise.
        authService.retrofit.create(AccountService::class.java).loginWithEmail(UserManager.profile.email.toString(),
                UserManager.profile.name, UserManager.profile.marketingOptIn,
                UserManager.profile.termsPolicyAgree,
                UserManager.appId!!, "PLAYER")
                .enqueue(PinRequestCallback(authService,
                        StatusCallback(this)))
    }

}
