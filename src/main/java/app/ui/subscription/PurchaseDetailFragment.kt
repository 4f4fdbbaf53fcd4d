/*
 * Shows the details of a subscription SKU and either starts a purchase or sends an existing
 * subscriber to the store's subscription management page. onViewCreated loads
 * PurchaseManager.placeholderSku into the shared companion skuDetails and works out whether the
 * user is subscribed. That flag picks the price text and colour, the button label and the click
 * action. PurchaseClickListener reads the same companion skuDetails when it launches billing. The
 * fragment joins PurchaseManager.listeners when its view is created and leaves when the view is
 * destroyed.
 */
package app.ui.subscription

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import app.data.json.DpSizeConfigurator
import app.data.json.RendererRegistrar
import app.purchase.PurchaseManager
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.SkuDetails
import com.qualelia.footballplayer.R
import com.qualelia.footballsession.view.MainActivity
import app.ui.text.TextFormat
import java.util.Locale
import ru.noties.markwon.Markwon

class PurchaseDetailFragment : Fragment(), PurchaseManager.PurchaseListener {

    lateinit var titleView: TextView
    lateinit var priceView: TextView
    lateinit var descriptionView: TextView
    lateinit var bodyView: TextView
    lateinit var purchaseButton: Button

    companion object {

        /**
         * Held in the companion, so it is shared by every instance and by PurchaseClickListener;
         * onViewCreated overwrites it each time a view is made.
         */
        var skuDetails: SkuDetails = SkuDetails("{}")

        fun openSubscriptionsPage(fragment: PurchaseDetailFragment) {
            // The fragment must be attached, since context!! throws otherwise. If no app can open
            // the view intent, the error is only printed and nothing opens.
            val packageName = fragment.context!!.packageName
            try {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/account/subscriptions?package=$packageName"))
                fragment.startActivity(intent)
            } catch (anfe: ActivityNotFoundException) {
                anfe.printStackTrace()
            }
        }
    }
    /**
     * Set to true just before the billing flow is launched from the purchase button.
     */
    var purchasePending = false

    override fun onDestroyView() {
        super.onDestroyView()
        Log.d("Billing-Detail", "onDestroyView()")

        // Pairs with the add at the end of onViewCreated, so a destroyed view stops receiving
        // purchase callbacks.
        PurchaseManager.listeners.remove(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.f_purchase_detail, container, false)
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        titleView = view.findViewById(R.id.tv_title)
        priceView = view.findViewById(R.id.tv_price)
        descriptionView = view.findViewById(R.id.tv_description)
        bodyView = view.findViewById(R.id.tv_body)
        val imageView: ImageView = view.findViewById(R.id.iv_image)
        purchaseButton = view.findViewById(R.id.btn_purchase)

        bodyView.movementMethod = ScrollingMovementMethod()

        skuDetails = PurchaseManager.placeholderSku
        val subscribed = PurchaseManager.isSubscribedTo(skuDetails)
        val priceColor: Int = ContextCompat.getColor(context!!, if (subscribed) R.color.colorAccent else R.color.white)
        val sku = skuDetails.sku

        val subscriptionText = PurchaseManager.getSubscriptionText(sku)
        titleView.text = subscriptionText.title
        descriptionView.text = subscriptionText.description

        priceView.text = skuDetails.price + " " + TextFormat.billingPeriod(skuDetails)

        // A subscriber sees the upper-cased subscribed label followed by the subscription's end
        // date; anyone else sees the price followed by the billing period.
        val priceText = if (subscribed) getString(R.string.subscribed).toUpperCase() + " " + PurchaseManager.subscription?.endDateInString?.toUpperCase() else skuDetails.price + " " + TextFormat.billingPeriod(skuDetails)
        priceView.text = priceText
        priceView.setTextColor(priceColor)

        context?.let {
            // Null content renders as empty markdown; the body is only filled while a context is
            // available.
            bodyView.text = Markwon.builder(it)
                .usePlugin(DpSizeConfigurator())
                .usePlugin(RendererRegistrar())
                .build()
                .toMarkdown(subscriptionText.content ?: "")
        }

        purchaseButton.text = getString(if (subscribed) R.string.manage else R.string.subscribe)

        // The host must be a MainActivity; the cast throws for any other activity.
        var mainActivity = activity as MainActivity

        // Drop the " (...)" suffix from the SKU title when there is one
        if( skuDetails.title.lastIndexOf(" (") != -1)
        {
            // For a title such as "Pro Plan (Extra)", lastIndexOf finds the last " (", substring
            // keeps "Pro Plan", and lower-casing then capitalize gives "Pro plan".
            mainActivity.setTitle(skuDetails.title.substring(0,skuDetails.title.lastIndexOf(" (")).toLowerCase(Locale.getDefault()).capitalize())
        }
        else
        {
            mainActivity.setTitle(skuDetails.title.toLowerCase(Locale.getDefault()).capitalize())
        }

        // The subscribed flag is captured now, so the button keeps this behaviour until the view
        // is recreated.
        purchaseButton.setOnClickListener(PurchaseClickListener(mainActivity,this,subscribed))

        PurchaseManager.listeners.add(this)
    }

    class PurchaseClickListener(val mainActivity:MainActivity,val fragment: PurchaseDetailFragment, val subscribed:Boolean) : View.OnClickListener {
        override fun onClick(view: View) {
            if (subscribed) {
                openSubscriptionsPage(fragment)
            } else {
                fragment.purchasePending = true

                // Passes the current subscription's SKU alongside the new one, or null when
                // PurchaseManager holds no subscription.
                mainActivity.billingManager.launchFlow(skuDetails.sku, PurchaseManager.subscription?.sku, BillingClient.SkuType.SUBS)
            }
        }
    }
}
