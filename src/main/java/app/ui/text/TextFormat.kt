/*
 * Stateless string helpers built on Regex and standard string calls. billingPeriod reads the ISO
 * 8601 duration that a Play Billing SKU gives as its subscription period.
 */
package app.ui.text

import com.android.billingclient.api.SkuDetails

/**
 * Text helpers shared by the profile, note and subscription screens.
 */
object TextFormat {

    /**
     * A display name: trimmed, single-spaced, each word starting with a capital. Applying it
     * twice gives the same text.
     */
    fun displayName(name: String): String {
        // Splitting on runs of whitespace collapses inner spaces, and only each word's first
        // letter is changed, so "  left  wINGER " becomes "Left WINGER". Input that is blank gives
        // an empty string.
        return name.trim().split(Regex("\\s+")).filter { it.isNotEmpty() }
            .joinToString(" ") { it.substring(0, 1).uppercase() + it.substring(1) }
    }

    /**
     * The text a note editor starts with; the note is shown as it was written.
     */
    fun noteText(text: String): String {
        return text
    }

    /**
     * The billing period shown after a price, e.g. "P1Y" gives "/ year" and "P3M" "/ 3 months";
     * a product without a period gives "".
     */
    fun billingPeriod(sku: SkuDetails): String {
        // matchEntire requires the whole period to be a single unit, so a combined period such as
        // "P1Y2M" gives "".
        val period = Regex("P(\\d+)([YMWD])").matchEntire(sku.subscriptionPeriod ?: "") ?: return ""
        val unit = when (period.groupValues[2]) {
            "Y" -> "year"
            "M" -> "month"
            "W" -> "week"
            else -> "day"
        }
        val count = period.groupValues[1].toInt()
        // The plural just adds an s, so "P2W" gives "/ 2 weeks".
        return if (count == 1) "/ $unit" else "/ $count ${unit}s"
    }
}
