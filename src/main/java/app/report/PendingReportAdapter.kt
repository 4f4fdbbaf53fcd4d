/*
 * Shows each report from the list as a row with player name, type / age group / position, a
 * UK-style creation date and a completion bar, and deletes a report once the user confirms. Rows
 * come from the FilterableAdapter base class. Taps go to itemClickListener and long presses to
 * selectionMarker, and PendingReportFragment sets both of these. A long press builds a confirm
 * dialog whose delete button passes the row position to ReportDeleteConfirmListener, which then
 * acts on ReportManager and on this adapter.
 */
package app.report

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.data.ReportManager
import app.football.fragment.FilterableAdapter
import com.qualelia.footballplayer.R
import com.qualelia.footballsession.model.Question
import com.qualelia.footballsession.model.ReportSource
import com.qualelia.footballsession.view.MainActivity
import de.hdodenhof.circleimageview.CircleImageView
import java.text.SimpleDateFormat
import java.util.Locale

class PendingReportAdapter(context: Context, reportList: MutableList<ReportSource>) : FilterableAdapter<ReportSource>(context, reportList) {
    private val layoutId = R.layout.i_report_pending

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v = LayoutInflater.from(parent.context)
                .inflate(layoutId, parent, false)
        return ReportViewHolder(v)
    }

    /**
     * Reads the report at position before super.removeItem runs, so the store deletion and the row
     * removal act on the same report.
     */
    override fun removeItem(position: Int) {
        val report = items[position]
        ReportManager.deleteReport(report)
        super.removeItem(position)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val report = items[position]
        if (holder is ReportViewHolder) {
            holder.nameView.text = report.player?.name
            val detail = StringBuilder()
                    .append(report.reportType?.title)
                    .append(" /  ")
                    .append(report.ageGroup?.title)
                    .append(" / ")
                    .append(report.position?.title)
                    .toString()
            holder.detailView.text = String.format(detail)
            // The date format is LONG with a SHORT time in Locale.UK, so the date text does not
            // follow the device language.
            val date = StringBuilder("Created Date: ")
                    .append(SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.LONG, SimpleDateFormat.SHORT, Locale.UK).format(report.createdDate))
                    .toString()
            holder.dateView.text = String.format(date)
            // Each bind resets the bar to shown and the photo to hidden, so a recycled row keeps
            // nothing from the report it showed before.
            holder.progressBar.visibility = View.VISIBLE
            holder.photoView.visibility = View.GONE
            val unAnswerQuestions = report.getQuestions(Question.SCORE_0)
            // Share of questions with SCORE_0: 3 of 12 gives 0.25. With no questions this is
            // 0f/0f, which is NaN; NaN fails the check below and toInt turns it into a progress of
            // 0.
            val completion = unAnswerQuestions.size.toFloat() / report.questions.size
            // Only an exact 1f, where every question has SCORE_0, shows a full bar and the
            // completed label.
            if (completion == 1f) {
                holder.progressBar.progress = 100
                holder.completedView.visibility = View.VISIBLE
            } else {
                // Adds five points before truncation: 0.25 gives (0.05 + 0.25) * 100 = 30.
                holder.progressBar.progress = ((.05 + completion) * 100).toInt()
                // INVISIBLE keeps the label's space in the layout, so rows keep the same shape
                // whether or not the label shows.
                holder.completedView.visibility = View.INVISIBLE
            }

        }
    }

    /**
     * Looks up each child view once per holder, so binding only sets values on views it already
     * holds.
     */
    inner class ReportViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val nameView = itemView.findViewById<TextView>(R.id.tv_report_player_name)
        val detailView = itemView.findViewById<TextView>(R.id.tv_detail)
        val dateView = itemView.findViewById<TextView>(R.id.tv_report_date)
        val completedView = itemView.findViewById<TextView>(R.id.tv_completed)
        val progressBar = itemView.findViewById<ProgressBar>(R.id.pb_completion)
        val photoView = itemView.findViewById<CircleImageView>(R.id.civ_player_photo)

        init {
            val container = itemView.findViewById<LinearLayout>(R.id.ll_container)
            // adapterPosition is read at click time, so a row that moved after removals passes its
            // current index. itemClickListener must be set before the first tap, or the !! throws.
            itemView.setOnClickListener { v -> itemClickListener!!.onItemClick(v, adapterPosition) }
            itemView.setOnLongClickListener { longClickListener() }
        }

        private fun longClickListener(): Boolean {
            // The cast throws unless selectionMarker is the PendingReportLongClickListener that
            // PendingReportFragment assigns; it supplies the fragment for strings and context and
            // the adapter for deletion.
            val reportMainListener = selectionMarker!! as PendingReportFragment.PendingReportLongClickListener
            // The position is captured now and handed to the delete listener, which uses it only
            // when the button is pressed.
            val position = adapterPosition
            val context = reportMainListener.fragment.activity as MainActivity
            val title = reportMainListener.fragment.getString(R.string.delete_assessment)
            val message = reportMainListener.fragment.getString(R.string.deleted_assessment_cannot_be_restored)
            // dialog content: a bold italic title above the message, both padded by 16dp
            val padding = Math.round(context.resources.displayMetrics.density * 16)
            val titleView = TextView(context)
            titleView.text = title
            titleView.textSize = 20f
            titleView.setTypeface(titleView.typeface, Typeface.BOLD_ITALIC)
            titleView.setPadding(padding, padding, padding, padding)
            val messageView = TextView(context)
            messageView.text = message
            messageView.textSize = 16f
            messageView.setPadding(padding, padding, padding, padding)
            val layout = LinearLayout(context)
            layout.orientation = LinearLayout.VERTICAL
            layout.addView(titleView)
            layout.addView(messageView)
            AlertDialog.Builder(context).apply {
                setCancelable(true)
                setView(layout)
                setPositiveButton("OK", null)
                setNegativeButton(R.string.cancel) { dialog, _ -> dialog.dismiss() }
                // Delete runs ReportDeleteConfirmListener with the captured position. Cancel only
                // dismisses, and because the dialog is cancelable, back or an outside tap also
                // closes it without deleting.
                setPositiveButton(R.string.delete, ReportDeleteConfirmListener(reportMainListener, position))
            }.show()
            // Returning true consumes the long press, so the row's click listener does not also
            // fire.
            return true
        }
    }


}
