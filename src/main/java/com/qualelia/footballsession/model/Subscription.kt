/*
 * Turns a billing Purchase into dates and a display string: its epoch milliseconds become
 * purchaseTime and startDate, and a Calendar adds one calendar year to them for endDate.
 */
package com.qualelia.footballsession.model

import com.android.billingclient.api.Purchase

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Built empty, or from a billing purchase. The purchase carries no expiry, so endDate is one year
 * after the purchase time; endDateInString stays null on an empty subscription.
 */
class Subscription() {
    var sku: String? = null
    /**
     * Date(0) is the epoch, the value each date keeps on an empty subscription.
     */
    var purchaseTime: Date = Date(0)
    var purchaseToken: String? = null
    var autoRenew: Boolean = false
    var startDate: Date = Date(0)
    var endDate: Date = Date(0)
    var endDateInString: String? = null

    constructor(purchase: Purchase) : this() {
        sku = purchase.sku
        purchaseTime = Date(purchase.purchaseTime)
        purchaseToken = purchase.purchaseToken
        autoRenew = purchase.isAutoRenewing
        startDate = purchaseTime
        endDate = Calendar.getInstance().let {
            it.time = startDate
            // Calendar.add clamps the day, so a leap-day start ends on the last day of February.
            it.add(Calendar.YEAR, 1)
            it.time
        }
        // e.g. "9 March 2022"
        endDateInString = SimpleDateFormat("d MMMM yyyy", Locale.UK).format(endDate)
    }
}
