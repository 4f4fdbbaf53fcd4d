/*
 * A question category. Question segments refer to it by pk, which also sets the display order.
 */
package com.qualelia.footballsession.model

/**
 * color is a "#RRGGBB" string for Color.parseColor. Ordered by pk.
 */
class FourCorner : Comparable<FourCorner> {
    var pk: Int = 0
    var title: String? = null
    var definition: String? = null
    var color: String? = null

    override fun compareTo(other: FourCorner): Int {
        return pk.compareTo(other.pk)
    }
}
