/*
 * Maps fragment types to analytics screen-name string resources and reports the current screen to
 * Firebase Analytics. getScreenNameResId is the single lookup and returns -1 for untracked
 * fragments. Both trackScreen and LifecycleScreenTracker check for that value before resolving the
 * string.
 */
package app.data.json

import android.app.Activity
import android.util.Log
import androidx.fragment.app.Fragment
import com.google.firebase.analytics.FirebaseAnalytics
import com.qualelia.footballplayer.R
import app.auth.ui.AuthStatusFragment
import app.auth.ui.EmailFragment
import app.auth.ui.NameFragment
import app.auth.ui.PinFragment
import app.auth.ui.TermsFragment
import app.home.GuidanceFragment
import app.home.HomeFragment
import app.policy.AboutFragment
import app.policy.DeviceListFragment
import app.policy.PdfFragment
import app.policy.PolicyFragment
import app.policy.ProfileEditFragment
import app.policy.ResourceListFragment
import app.report.CreateAssessmentFragment
import app.report.PendingReportFragment
import app.report.ReportFragment
import app.report.ReportFragment2
import app.report.ReportListFragment
import app.report.ReportListFragment2
import app.report.ReportMainFragment
import app.report.ReportPdfFragment
import app.report.ReportSlidesFragment
import app.report.ReportStatusFragment
import app.report.ReportSubmitFragment
import app.report.ReportWebFragment
import app.report.SubmittedReportFragment
import app.ui.subscription.PurchaseDetailFragment
import app.ui.subscription.SubscriptionFragment

object ScreenTracker {

    /**
     * Can be called directly, alongside the resume-driven reports from LifecycleScreenTracker;
     * each call that finds a name sends one event.
     */
    fun trackScreen(activity: Activity, fragment: Fragment) {
        if (getScreenNameResId(fragment) != -1) {
            Log.d("ANALYTIC-byFragment", activity.getString(getScreenNameResId(fragment)))
            // The screen name is the resolved string, and the screen class override is the
            // fragment's full class name.
            FirebaseAnalytics.getInstance(activity)
                .setCurrentScreen(
                    activity,
                    activity.getString(getScreenNameResId(fragment)),
                    fragment.javaClass.name
                )
        }
    }

    fun getScreenNameResId(fragment: Fragment): Int {
        // Branches are tested from top to bottom and the first is-match wins, so a type that
        // extends another listed type must sit above it to get its own name; anything unlisted
        // returns -1. For example, both the privacy and terms pages are PolicyFragment, so both
        // report a_terms.
        return when (fragment) {
            is EmailFragment -> R.string.a_auth_signin
            is AuthStatusFragment -> R.string.a_auth_status
            is TermsFragment -> R.string.a_auth_terms
            is NameFragment -> R.string.a_auth_signup
            is PinFragment -> R.string.a_auth_pin
            is HomeFragment -> R.string.a_home
            is ReportListFragment -> R.string.a_player_report_main
            is ReportPdfFragment -> R.string.a_player_report_pdf
            is SubmittedReportFragment -> R.string.a_report_search
            is ReportMainFragment -> R.string.a_report_main
            is PendingReportFragment -> R.string.a_pending_report
            is ReportListFragment2 -> R.string.a_submitted_report
            is ReportWebFragment -> R.string.a_submitted_report_view
            is CreateAssessmentFragment -> R.string.a_new_report
            is ReportStatusFragment -> R.string.a_report_status
            is ReportSlidesFragment -> R.string.a_question_listing
            is ReportFragment -> R.string.a_report_loading
            is ReportFragment2 -> R.string.a_report_view
            is ReportSubmitFragment -> R.string.a_report_confirm
            is ProfileEditFragment -> R.string.a_profile
            is ResourceListFragment -> R.string.a_resources
            is PdfFragment -> R.string.a_resources_pdf
            is PolicyFragment -> R.string.a_terms
            is AboutFragment -> R.string.a_about
            is DeviceListFragment -> R.string.a_device
            is SubscriptionFragment -> R.string.a_subscription_main
            is PurchaseDetailFragment -> R.string.a_subscription_detail
            is GuidanceFragment -> R.string.a_guidance_main
            else -> -1
        }
    }
}
