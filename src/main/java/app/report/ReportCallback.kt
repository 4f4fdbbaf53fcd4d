/*
 * Handles the server's answer to a report submission by recording the outcome on the waiting
 * ReportFragment. If the loading animation has already ended, it navigates or shows a dialog at
 * once. Otherwise the adapter's animation-end handler reads these flags and acts later.
 */
package app.report

import android.view.View
import app.data.ApiClient
import app.data.ReportManager
import app.data.json.FragmentNavigator
import com.qualelia.footballsession.model.ReportResult

class ReportCallback(private val reportFragment: ReportFragment): ApiClient.ResultListener<ReportResult>()
{
	override fun resultItemWithCode(isSuccess: Boolean, message: String, report: ReportResult?, httpCode: Int)
	{
		// Both flags are set before any branch, so the animation-end handler can tell that a
		// result arrived and which path to take.
		reportFragment.reportReceived = true
		reportFragment.reportSuccess = isSuccess
		if (isSuccess)
		{
			reportFragment.ll_tvProgress.text = "Report generated... 100%"
			reportFragment.loadingBar.visibility = View.GONE
			reportFragment.doneIcon.visibility = View.VISIBLE
			reportFragment.pb.progress = 100
			reportFragment.reportSource.result_uuid = report?.uuid
			ReportManager.syncReports()
			reportFragment.resultHolder = ReportFragment2()
			reportFragment.resultHolder?.report = report
			// Navigate only once the loading animation has finished
			if (reportFragment.animationDone)
			{
				reportFragment.activity?.apply() { FragmentNavigator.showFragment(this, reportFragment.resultHolder!!) }
			}
		}
		else
		{
			reportFragment.lastError = message
			// HTTP 401 selects the maximum-reports dialog; every other failure selects the
			// connection error dialog.
			if (httpCode == 401)
			{
				reportFragment.unauthorized = true
				if (reportFragment.animationDone)
				{
					reportFragment.activity?.supportFragmentManager?.popBackStack()
					reportFragment.showMaxReportsDialog(reportFragment.lastError)
				}
			}
			else
			{
				if (reportFragment.animationDone)
				{
					reportFragment.activity?.supportFragmentManager?.popBackStack()
					reportFragment.showConnectionError(reportFragment.lastError)
				}
			}
			// On any failure, the submission time set in onViewCreated is cleared again.
			reportFragment.reportSource.submittedDate = null
		}
	}
}
