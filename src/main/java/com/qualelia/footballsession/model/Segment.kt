/*
 * compareTo reads only pk, so two segments with equal pk compare as equal whatever their titles or
 * corners.
 */
package com.qualelia.footballsession.model

/**
 * four_corner comes from JSON; fourCorner_ holds the resolved object and starts null. Ordered by
 * pk.
 */
class Segment : Comparable<Segment> {
    var pk: Int = 0
    var title: String? = null
    var four_corner: Int? = null
    var fourCorner_: FourCorner? = null

    override fun compareTo(other: Segment): Int {
        return pk.compareTo(other.pk)
    }
}
