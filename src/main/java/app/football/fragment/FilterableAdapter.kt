/*
 * Backs a RecyclerView with a list that a text filter can narrow. items is the list shown and
 * counted, while allItems keeps everything passed through submitItems. ItemFilter searches
 * allItems and swaps its matches into items. Rows inflate one layout and report clicks to
 * itemClickListener.
 */
package app.football.fragment

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.qualelia.footballplayer.R

open class FilterableAdapter<T>(protected val context: Context?,
                                mainList: MutableList<T> = mutableListOf()) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var itemClickListener : OnItemClickListener? = null
    var selectionMarker: Selectable? = null

    /**
     * The list shown on screen. submitItems and the filter replace this reference, and the adapter
     * holds the caller's list itself rather than a copy.
     */
    var items = mainList
    /**
     * The source that ItemFilter searches; only submitItems adds to it.
     */
    private val allItems = mutableListOf<T>()

    init {
        // Puts the constructor list into allItems, so filtering works before any later submit.
        submitItems(items)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v: View = LayoutInflater.from(parent.context).inflate(R.layout.i_test, parent, false)
        return ItemViewHolder(v)
    }

    fun getItem(position: Int) = items[position]

    open fun removeItem(position: Int){
        items.removeAt(position)
        notifyDataSetChanged()
    }

    fun submitItems(list: MutableList<T>){
        items = list
        items.forEach { allItems.add(it) }
        notifyDataSetChanged()

    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}

    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.findViewById<TextView>(R.id.title)

            itemView.findViewById<TextView>(R.id.description)

            itemView.findViewById<TextView>(R.id.date)

            itemView.findViewById<RelativeLayout>(R.id.layout)

            itemView.setOnClickListener {
                // Passes the clicked view and its position in the adapter at click time to the
                // listener set on the adapter.
                itemClickListener!!.onItemClick(it, adapterPosition)
            }

        }

    }

    inner class ItemFilter : Filter() {
        /**
         * Filter calls this on a worker thread and hands the result to publishResults on the main
         * thread.
         */
        override fun performFiltering(charSequence: CharSequence?): FilterResults {
            val results = mutableListOf<T>()

            // Each item's toString is tested, ignoring case, for starting with the trimmed query.
            // For example " Ro" becomes "ro", so "Ronaldo" matches and "Aaron" does not, and an
            // empty query keeps every item.
            allItems.forEach {
                if (it.toString()
                        .toLowerCase()
                        .startsWith(charSequence
                                .toString()
                                .toLowerCase()
                                .trim()))
                    results.add(it)
            }
            val filterResults = Filter.FilterResults()
            filterResults.values = results
            filterResults.count = results.size

            return filterResults
        }

        @Suppress("UNCHECKED_CAST")
        override fun publishResults(charSequence: CharSequence?, filterResults: FilterResults?) {
            if (filterResults != null) {
                // The cast holds because performFiltering always stores a MutableList<T> in
                // values.
                items = filterResults.values as MutableList<T>
                notifyDataSetChanged()
            }

        }

    }

    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int)
    }

    interface Selectable
}
