/*
 * Binds the rows of the report loading screen and drives a three-second count-up animation for
 * each four-corner row as it is bound. Every started animation increments startedCount and every
 * finished one increments completedCount. When the two counts meet, the adapter marks the
 * ReportFragment's animation as done. If ReportCallback has already stored a result, it then
 * performs the same navigation or error dialog the callback would. The listener passed in is cast
 * to ReportFragment, so it must be one.
 */
package app.report

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.data.json.FragmentNavigator
import app.football.fragment.FilterableAdapter
import com.qualelia.footballplayer.R
import com.qualelia.footballsession.model.FourCorner
import com.qualelia.footballsession.model.Note
import com.qualelia.footballsession.model.ReportSource

class ReportLoadingAdapter(context: Context?, items: List<Item>, private val reportSource: ReportSource, private val listener: ReportLoadingListener): FilterableAdapter<ReportLoadingAdapter.Item>(context, items.toMutableList())
{
	data class Item(var fourCorner: FourCorner? = null, var comment: Note? = null)

	interface ReportLoadingListener
	{

	}

	/**
	 * Counts rows whose animation has ended; it is compared against startedCount in
	 * onAnimationEnd.
	 */
	var completedCount = 0
	// Only rows laid out on screen are bound, so only they animate; a short screen binds fewer
	// than itemCount.
	var startedCount = 0

	override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int)
	{
		val item = items[position]
		if (holder is ViewHolder)
		{
			val fourCorner = item.fourCorner
			// An item is expected to carry either a fourCorner or a comment; if both were set, the
			// comment block runs second and its visibility settings win.
			if (fourCorner != null)
			{
				holder.apply()
				{
					titleView?.text = fourCorner.title
					// A missing colour falls back to black.
					progressBar?.progressTintList = ColorStateList.valueOf(Color.parseColor(fourCorner.color ?: "#000000"))
					scoreView?.text = "${reportSource.getFourCornerScore(fourCorner)}"
					animateScore(fourCorner)
					scoreView?.visibility = View.VISIBLE
					progressBar?.visibility = View.VISIBLE
					commentView?.visibility = View.GONE
				}
			}
			if (item.comment != null)
			{
				holder.apply()
				{
					titleView?.text = context?.resources?.getString(R.string.comment)
					commentView?.text = reportSource.comment.text
					scoreView?.visibility = View.GONE
					progressBar?.visibility = View.GONE
					commentView?.visibility = View.VISIBLE
				}
			}
		}
	}

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder
	{
		return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.i_report_loading, parent, false))
	}

	inner class ViewHolder(view: View): RecyclerView.ViewHolder(view)
	{
		var titleView: TextView? = null
		var scoreView: TextView? = null
		var commentView: TextView? = null
		var progressBar: ProgressBar? = null

		var animator: ValueAnimator? = null

		init
		{
			titleView = itemView.findViewById(R.id.tv_title)
			scoreView = itemView.findViewById(R.id.tv_score)
			commentView = itemView.findViewById(R.id.tv_comment)
			progressBar = itemView.findViewById(R.id.pb_progress)
		}

		fun animateScore(fourCorner: FourCorner)
		{
			// The animator always runs from 0 to 100 whatever the score; the update listener caps
			// the shown value at the row's rounded score.
			animator = ValueAnimator.ofInt(0, 100)
			startedCount++
			animator?.apply()
			{
				this.duration = 3000
				this.addUpdateListener()
				{ animation ->
					val score = reportSource.getFourCornerScore(fourCorner)
					// Math.rint rounds half to even, so 72.5 becomes 72 and 73.6 becomes 74. The
					// shown value climbs with the animation and then holds at this target; for
					// example, at animatedValue 90 with target 74 it shows 74%.
					val target = Math.rint(score.toDouble()).toFloat().toInt()
					val current = Math.min(target, animation.animatedValue as Int)
					scoreView?.text = "$current%"
					progressBar?.setProgress(current)
				}
				this.addListener(object : AnimatorListenerAdapter()
				{
					override fun onAnimationEnd(animation: Animator)
					{
						super.onAnimationEnd(animation)
						completedCount++
						Log.d("ReportLoading", "Adapter $completedCount")
						Log.d("ReportLoading", "Adapter ${itemCount}")
						// This fires when the last started animation ends. Both counts grow by one
						// at a time, so equality holds once unless another row starts later.
						if (completedCount == startedCount)
						{
							// The cast succeeds only when the listener is a ReportFragment, which
							// is how ReportFragment constructs this adapter.
							val fragment = listener as ReportFragment
							fragment.animationDone = true
							// A result that arrived during the animation is handled here
							if (fragment.reportReceived)
							{
								if (fragment.reportSuccess)
								{
									fragment.activity?.let()
									{
										val resultHolder = fragment.resultHolder
										if (resultHolder != null)
										{
											FragmentNavigator.showFragment(it, resultHolder)
										}
									}
								}
								else
								{
									fragment.activity?.let()
									{
										// The loading screen is popped before the dialog is shown,
										// matching the callback's failure path.
										it.supportFragmentManager.popBackStack()
										// ReportCallback sets unauthorized only for HTTP 401, so
										// that case gets the subscription dialog.
										if (fragment.unauthorized)
										{
											fragment.showMaxReportsDialog(fragment.lastError)
										}
										else
										{
											fragment.showConnectionError(fragment.lastError)
										}
									}
								}
							}
						}
					}
				})
				this.start()
			}
		}
	}
}
