/*
 * Shows a report-generation screen: it fills a header from ReportManager.currentReport, lists one
 * animated row per four-corner category plus a comment row, then submits the report with a
 * ReportCallback. The callback and the adapter's animation-end handler share this fragment's
 * public flags (reportReceived, reportSuccess, unauthorized, animationDone, resultHolder,
 * lastError). Whichever of the two finishes second performs the navigation or error dialog, and
 * both call the dialog helpers below.
 */
package app.report

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import app.data.ApiClient
import app.data.FootballDataManager
import app.data.ReportManager
import app.data.json.FragmentNavigator
import app.football.fragment.BaseListFragment
import app.ui.subscription.SubscriptionFragment
import com.qualelia.footballplayer.R
import com.qualelia.footballsession.model.ReportSource
import java.util.Calendar

class ReportFragment: BaseListFragment<ReportLoadingAdapter.Item>(), ReportLoadingAdapter.ReportLoadingListener
{
	lateinit var reportSource: ReportSource
	var reportReceived = false
	var reportSuccess = false
	var unauthorized = false
	// Set only by the adapter once every started row animation has ended; until then, a received
	// result is parked in the fields around it.
	var animationDone = false
	var resultHolder: ReportFragment2? = null

	var lastError = ""

	override fun onViewCreated(view: View, savedInstanceState: Bundle?)
	{
		super.onViewCreated(view, savedInstanceState)
		reportSource = ReportManager.currentReport
		lHeader.visibility = View.VISIBLE
		headerTitle.text = reportSource.player?.name
		detailText1.text = reportSource.ageGroup?.title
		detailText2.text = reportSource.position?.title
		detailText3.text = reportSource.reportType?.title
		scoreBox.text = "${"%.1f".format(reportSource.totalScore)}%"
		scoreBox.visibility = View.VISIBLE
		// A pool limit of zero for view type 0 keeps no scrapped holders, so rows are inflated
		// anew rather than rebound from a pool.
		recyclerView.recycledViewPool.setMaxRecycledViews(0, 0)
		fab.visibility = View.GONE
		waveLoadingView.visibility = View.GONE
		pb.visibility = View.VISIBLE
		ll.visibility = View.VISIBLE
		ll_tvProgress.text = "Generating report... 0%"

		activity?.let()
		{
			it.title = getString(R.string.assessment_summary)
			val items = ArrayList<ReportLoadingAdapter.Item>().apply()
			{
				// The map's values are copied into a list and sorted by FourCorner's natural
				// order; each becomes a row with no comment.
				FootballDataManager.fourCorners.values.toMutableList().apply() { sort() }.forEach() { this.add(ReportLoadingAdapter.Item(it)) }
				// The comment row comes last; it has no animation.
				this.add(ReportLoadingAdapter.Item(comment = reportSource.comment))
			}
			setItemAdapter(it, ReportLoadingAdapter(activity, items, reportSource, this@ReportFragment))
		}

		// The state is set before the request starts, so the callback can clear submittedDate
		// again on failure.
		reportSource.submittedDate = Calendar.getInstance().time
		reportSource.submitted = false
		ApiClient.reportService.submitReport(reportSource, ReportCallback(this))
	}

	object DismissListener: DialogInterface.OnClickListener
	{
		override fun onClick(dialog: DialogInterface, which: Int)
		{
			dialog.dismiss()
		}
	}

	class SubmitListener(private val activity: FragmentActivity): DialogInterface.OnClickListener
	{
		override fun onClick(dialog: DialogInterface?, which: Int)
		{
			FragmentNavigator.showFragment(activity, SubscriptionFragment())
		}
	}

	object CancelListener: DialogInterface.OnClickListener
	{
		override fun onClick(dialog: DialogInterface, which: Int)
		{
			dialog.dismiss()
		}
	}

	fun showMaxReportsDialog(message: String)
	{
		activity?.let()
		{
			AlertDialog.Builder(it)
				.setTitle("Maximum reports reached")
				.setMessage(message)
				.setPositiveButton(R.string.subscribe, SubmitListener(it))
				.setNegativeButton(getString(R.string.cancel), CancelListener)
				.setCancelable(true)
				.create().apply() {
					show()
				}
		}
	}

	fun showConnectionError(message: String)
	{
		activity?.let()
		{
			AlertDialog.Builder(it)
				.setTitle("Connection error")
				.setMessage(message)
				.setPositiveButton(R.string.okay, DismissListener)
				.setCancelable(true)
				.create().apply() {
					show()
				}
		}
	}
}
