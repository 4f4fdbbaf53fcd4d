/*
 * Binds ReportRecord items to rows of the pending-report layout, filling in the player name, a
 * type, age and position line, a submission time and the player photo. Items come from the list
 * held by FilterableAdapter, and a tap is passed to its itemClickListener with the row position.
 */
package app.report

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.data.ApiClient
import app.football.fragment.FilterableAdapter
import com.qualelia.footballplayer.R
import com.qualelia.footballsession.model.ReportRecords.ReportRecord
import com.squareup.picasso.Picasso
import de.hdodenhof.circleimageview.CircleImageView
import java.text.DateFormat
import java.util.Locale

/**
 * Read-only rows for submitted reports. The progress bar and completed label from the shared
 * layout are hidden.
 */
class ReportRecordAdapter(
        context: Context?, items: MutableList<ReportRecord> = ArrayList<ReportRecord>())
    : FilterableAdapter<ReportRecord>(context, items) {

    /**
     * Every row uses the same layout and holder, whatever viewType is.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        LayoutInflater.from(viewGroup.context).inflate(R.layout.i_report_pending, viewGroup, false).also {
            return RecordViewHolder(it)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        // A holder of any other class is left unbound.
        if (holder is ReportRecordAdapter.RecordViewHolder) {
            holder.nameView.text = item.player_name
            // The report type, age group and position are joined in that order with slashes; a
            // null field shows as the text null.
            holder.detailView.text = String.format(
                item.report_type + " /  " + item.age_group + " / " + item.position)
            // Locale.UK with a LONG date and SHORT time, so the text is the same whatever the
            // device locale.
            holder.dateView.text = String.format("Submitted Date: %s",
                DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT, Locale.UK).format(item.created_date))
            holder.progressBar.visibility = View.GONE
            holder.completedView.visibility = View.GONE

            // The placeholder shows until the photo loads or if the load fails.
            Picasso.get().load(ApiClient.buildUrl(item.player_photo)).also {
                it.placeholder(R.drawable.ic_player_photo)
                // Passing null means no callback runs when the load succeeds or fails.
                it.into(holder.photoView, null)
            }

        }
    }

    /**
     * Looks up the row's views once per holder, so binding only has to set their content.
     */
    private inner class RecordViewHolder constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val nameView: TextView = itemView.findViewById(R.id.tv_report_player_name)
        val detailView: TextView = itemView.findViewById(R.id.tv_detail)
        val dateView: TextView = itemView.findViewById(R.id.tv_report_date)
        val completedView: TextView = itemView.findViewById(R.id.tv_completed)
        val progressBar: ProgressBar = itemView.findViewById(R.id.pb_completion)
        val photoView: CircleImageView = itemView.findViewById(R.id.civ_player_photo)

        /**
         * adapterPosition is read at tap time, so it follows row moves and can be NO_POSITION
         * during a layout change.
         */
        init {
            // itemClickListener must be assigned before any row is tapped, or the !! throws.
            itemView.setOnClickListener { view -> itemClickListener!!.onItemClick(view, adapterPosition) }
        }
    }

}
