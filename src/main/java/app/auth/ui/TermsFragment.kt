/*
 * Shows the TOUA page and then the OPP page in a web view, then asks for consent before moving on
 * to the auth status screen. The floating button drives the flow: the url field records which page
 * is showing and decides what the next click does. Consent is taken in a dialog whose continue
 * button stays disabled until the terms box is ticked. The two box values are then written to
 * UserManager.profile. Factory sets the starting url on each new instance.
 */
package app.auth.ui

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import androidx.appcompat.app.AlertDialog
import app.data.UserManager
import app.data.json.FragmentNavigator
import app.policy.PolicyFragment
import com.qualelia.footballplayer.R
import com.qualelia.footballsession.view.auth_screen.AuthActivity

class TermsFragment : PolicyFragment() {

    companion object {
        val factory: Factory = Factory()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // selectedActivity is only replaced when the host is an AuthActivity; for any other host
        // it keeps its earlier value.
        val activity = this.activity
        if (activity is AuthActivity) {
            selectedActivity = activity
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        webView.setBackgroundColor(selectedActivity.getColor(R.color.colorPrimaryLight))

        fab.setOnClickListener {
            if (url == "file:///android_asset/bootstrap-4.3.1-dist/TOUA.html") {
                webView.loadUrl("file:///android_asset/bootstrap-4.3.1-dist/OPP.html")
                selectedActivity.title = getString(R.string.privacy_policy)
                // Updating url after loading the page is what sends the next click to the consent
                // branch; any other url makes a click do nothing.
                url = "file:///android_asset/bootstrap-4.3.1-dist/OPP.html"
            } else if (url == "file:///android_asset/bootstrap-4.3.1-dist/OPP.html") {

                        // Ask for consent before leaving the policy pages
                        val customLayout = View.inflate(context, R.layout.d_agree_checkbox, null)
                        var cbTerms: CheckBox = customLayout.findViewById(R.id.cb_terms)
                        var cbOffers: CheckBox = customLayout.findViewById(R.id.cb_offers)

                        val dialogBuilder = AlertDialog.Builder(selectedActivity)
                            .setTitle(getString(R.string.tc_continue_header_dialog))
                            .setView(customLayout)
                            .setPositiveButton(R.string.tc_continue, { dialogInterface, i ->
                                UserManager.profile.termsPolicyAgree = cbTerms.isChecked
                                // Both flags are read when continue is pressed, so they reflect
                                // the boxes' final state; an unticked offers box stores false.
                                UserManager.profile.marketingOptIn = cbOffers.isChecked
                                FragmentNavigator.showFragment(selectedActivity, AuthStatusFragment())
                            })

                        val dialog = dialogBuilder.create()

                        dialog.show()

                        // The dialog's buttons are only available once show() has run, so
                        // disabling and greying the continue button has to come after it.
                        val continueButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                        continueButton.isEnabled = false
                        context?.resources?.let {
                            dialog
                                .getButton(DialogInterface.BUTTON_POSITIVE)
                                .setTextColor(it.getColor(R.color.colorLightGray, null))
                        }

                        // The continue button is only usable once the terms are accepted
                        cbTerms.setOnCheckedChangeListener { buttonView, isChecked ->
                            dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled = isChecked

                            // Text colour follows the enabled state: primary-dark when the terms
                            // box is ticked, light grey when it is cleared again.
                            context?.resources?.let {

                                if (isChecked)
                                    dialog
                                        .getButton(DialogInterface.BUTTON_POSITIVE)
                                        .setTextColor(it.getColor(R.color.colorPrimaryDark, null))
                                else
                                    dialog
                                        .getButton(DialogInterface.BUTTON_POSITIVE)
                                        .setTextColor(it.getColor(R.color.colorLightGray, null))
                            }


                        }



            }
        }
    }

    class Factory{
        /**
         * The url is set on the instance before it is shown, so the click handler compares against
         * the starting page.
         */
        fun newInstance(url: String): TermsFragment {
            val fragment = TermsFragment()
            fragment.url = url
            return fragment
        }
    }
}
