/*
 * Handles the server's reply to a report submission. On success it deletes the local report, syncs
 * reports, returns to the first back-stack entry and logs a "submit_assessment" analytics event
 * with the report's bundle. On failure it shows the server message in a toast. In both cases it
 * closes the spinner dialog and enables the confirm button again.
 */
package app.report

import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import app.data.ResultListener
import app.data.ReportManager
import com.google.firebase.analytics.FirebaseAnalytics
import com.qualelia.footballsession.model.ReportResult

class SubmitResultCallback(
    private val activity: FragmentActivity,
    private val dialog: AlertDialog,
    private val fragment: ReportSubmitFragment,
) : ResultListener<ReportResult>() {
    override fun resultItemWithCode(
        success: Boolean, message: String,
        item: ReportResult?, code: Int
    ) {
        when (success) {
            true -> {
                // The local copy is removed before syncing, so the sync runs without the report
                // just sent.
                ReportManager.deleteReport(fragment.reportSource)
                ReportManager.syncReports()
                activity.supportFragmentManager.let {
                    // Pops back to the id of the bottom back-stack entry, which
                    // getBackStackEntryAt(0) expects to exist.
                    it.popBackStack(
                        it.getBackStackEntryAt(0).id,
                        -1
                    )
                }

                // The analytics event is logged only if the fragment is still attached to an
                // activity.
                fragment.activity?.let { act ->
                    val eventName = "submit_assessment"

                    val bundle = fragment.reportSource.onCreateAnalyticsBundle()

                    Log.d("ANALYTIC-byClick", eventName)

                    FirebaseAnalytics.getInstance(act).logEvent(eventName, bundle)
                }
            }
            false -> Toast.makeText(fragment.context, message, Toast.LENGTH_SHORT).show()
        }

        // Runs for both outcomes, so the spinner never stays open after a reply.
        dialog.dismiss()
        fragment.confirmButton.isEnabled = true
    }
}
