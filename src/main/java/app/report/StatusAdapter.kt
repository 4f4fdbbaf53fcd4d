/*
 * Binds each status row in one of two ways. A four-corner row shows its answered-question count as
 * a tinted progress bar and text. A comment row shows pending or completed, depending on whether
 * the report's comment has text. All counts are read from the ReportSource at bind time, so
 * notifyDataSetChanged recomputes them.
 */
package app.report

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.football.fragment.FilterableAdapter
import com.qualelia.footballplayer.R
import com.qualelia.footballsession.model.FourCorner
import com.qualelia.footballsession.model.Note
import com.qualelia.footballsession.model.Question
import com.qualelia.footballsession.model.ReportSource

class StatusAdapter(context: Context?,
                    items: List<Item>,
                    private val reportSource: ReportSource)
    : FilterableAdapter<StatusAdapter.Item>(context, items.toMutableList()) {

    /**
     * Both fields may be set. The comment block binds after the four-corner block, so it
     * overwrites that row's title, progress and status.
     */
    data class Item(
        var fourCorner: FourCorner? = null,
        var comment: Note? = null
    )

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.i_report_status, viewGroup, false)
            .also {
                return StatusViewHolder(it)
            }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        if (holder is StatusViewHolder) {

            item.fourCorner?.let { fc ->
                val completed = reportSource.getQuestions(fc, Question.SCORE_0).size
                val total = reportSource.getQuestions(fc, Question.SCORE_INVALID).size
                holder.titleView.text = fc.title
                holder.progressBar.max = 100
                // Integer percentage. For example, completed 3 of total 8 gives 300 / 8 = 37. A
                // total of 0 gives 0 instead of dividing by zero.
                holder.progressBar.progress = if (total != 0) (completed * 100 / total) else 0
                // fc.color must be a string that Color.parseColor accepts, such as "#RRGGBB"
                // (black when missing). Otherwise it throws IllegalArgumentException.
                holder.progressBar.progressTintList = ColorStateList.valueOf(Color.parseColor(fc.color ?: "#000000"))
                // of_answered is formatted with completed, then total. With a null context the
                // text becomes null.
                holder.statusView.text = context?.getString(R.string.of_answered)?.format(completed, total)
            }

            item.comment?.let {
                holder.titleView.text = context?.getString(R.string.comment)
                holder.progressBar.progress = if (reportSource.comment.text.isNullOrEmpty()) 0 else 100
                // The !! throws if context is null when a comment row binds.
                holder.progressBar.progressTintList = ColorStateList.valueOf(context?.resources?.getColor(R.color.purple, null)!!)
                holder.statusView.text = if (reportSource.comment.text.isNullOrEmpty())
                    context!!.getString(R.string.pending) else
                    context!!.getString(R.string.completed)
            }

        }
    }

    /**
     * Declared inner so the click handler can reach the adapter's itemClickListener.
     */
    private inner class StatusViewHolder constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val titleView: TextView = itemView.findViewById(R.id.tv_fourcorner)
        val progressBar: ProgressBar = itemView.findViewById(R.id.pb_completion)
        val statusView: TextView = itemView.findViewById(R.id.tv_completed)

        init {
            // itemClickListener!! throws on a click if no listener was set. adapterPosition is
            // read at click time, so it follows rows that have moved.
            itemView.setOnClickListener { view -> itemClickListener!!.onItemClick(view, adapterPosition) }
        }
    }
}
