/*
 * Binds billing SkuDetails items into i_purchase rows for a filterable list. Each row's title,
 * description, price line and image come from PurchaseManager lookups keyed on the SKU. Taps are
 * passed on to the adapter's itemClickListener.
 */
package app.ui.subscription

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.purchase.PurchaseManager
import app.football.fragment.FilterableAdapter
import com.qualelia.footballplayer.R
import app.ui.text.TextFormat
import com.android.billingclient.api.SkuDetails

class SubscriptionAdapter(context: Context) : FilterableAdapter<SkuDetails>(context) {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val context = parent.context
        val inflater = LayoutInflater.from(context)

        val v = inflater.inflate(R.layout.i_purchase, parent, false)
        return SubscriptionViewHolder(v)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val sku = items[position]
        val context = context
        if (holder is SubscriptionViewHolder) {
            // Subscribed rows show accent-coloured text of "SUBSCRIBED" plus the end date in upper
            // case. Other rows show white text of the price followed by TextFormat's billing
            // period.
            val isActive = PurchaseManager.isSubscribedTo(sku)
            val resource = PurchaseManager.getSkuResource(sku)
            // When the adapter has no context, no view in the row is set.
            context?.let {
                val textColor = ContextCompat.getColor(it, if (isActive) R.color.colorAccent else R.color.white)

                val subscriptionText = PurchaseManager.getSubscriptionText(sku.sku)
                holder.title.text = subscriptionText.title
                holder.content.text = subscriptionText.description
                holder.price.text = if (isActive) {
                    it.getString(R.string.subscribed).toUpperCase() + " " + PurchaseManager.subscription?.endDateInString?.toUpperCase()
                } else {
                    sku.price + " " + TextFormat.billingPeriod(sku)
                }
                holder.price.setTextColor(textColor)
                // Resources.getDrawable with a null theme loads the drawable without applying any
                // theme.
                holder.image.background = it.resources?.getDrawable(resource.drawable, null)
            }
        }
    }

    inner class SubscriptionViewHolder(v: View) : RecyclerView.ViewHolder(v) {

        val image: ImageView = v.findViewById(R.id.iv_image)
        val title: TextView = v.findViewById(R.id.tv_title)
        val content: TextView = v.findViewById(R.id.tv_content)
        val price: TextView = v.findViewById(R.id.tv_price)

        init {
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // Throws if no itemClickListener is set; SubscriptionFragment sets one when it
                    // creates the adapter. The position is read at click time, so it follows later
                    // inserts and removals.
                    itemClickListener!!.onItemClick(view, adapterPosition)
                }

            })
        }
    }
}
