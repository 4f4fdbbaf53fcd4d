/*
 * Confirmation screen that submits the report ReportManager currently holds. onViewCreated picks
 * up that report and sets the texts, and the confirm button calls submitReport. submitReport
 * disables the button, marks the report submitted, shows a spinner dialog and sends the report
 * through ApiClient.reportService. SubmitResultCallback then closes the dialog and enables the
 * button again.
 */
package app.report

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import app.data.ApiClient
import app.football.fragment.ConfirmFragment
import app.data.ReportManager
import com.qualelia.footballplayer.R
import com.qualelia.footballsession.model.ReportSource

class ReportSubmitFragment : ConfirmFragment() {

    /**
     * Set from ReportManager.currentReport in onViewCreated, so submitReport needs the view to
     * have been created.
     */
    lateinit var reportSource: ReportSource

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        reportSource = ReportManager.currentReport
        tvMessage.text = getString(R.string.assessment_submission_confirmation)
        confirmButton.text = getString(R.string.submit)
        confirmButton.setOnClickListener {
            submitReport(this)
        }
    }

    companion object {
        fun submitReport(fragment: ReportSubmitFragment) {
            // Disabled before anything else so that a second tap cannot send the report twice
            // while the request runs.
            fragment.confirmButton.isEnabled = false
            val activity = fragment.activity ?: return

            // Set before sending, so the report goes to the server already flagged as submitted.
            fragment.reportSource.submitted = true

            val params = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )

            val progressCircle = ProgressBar(activity)
            progressCircle.isIndeterminate = true
            progressCircle.layoutParams = params

            val wrapper = LinearLayout(activity)
            wrapper.addView(progressCircle)

            val builder = AlertDialog.Builder(activity)
            // The dialog cannot be cancelled, so only SubmitResultCallback's dismiss closes it.
            builder.setCancelable(false)
            builder.setView(wrapper)

            val dialog = builder.create()
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            // The transparent background leaves just the spinning circle visible.
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.show()

            ApiClient.reportService.submitReport(
                fragment.reportSource,
                SubmitResultCallback(activity, dialog, fragment)
            )
        }
    }
}
