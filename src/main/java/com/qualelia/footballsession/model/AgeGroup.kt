/*
 * A plain value type read from JSON; a missing title shows as empty text.
 */
package com.qualelia.footballsession.model

class AgeGroup {
    var pk: Int = 0
    var title: String? = null

    /**
     * Option lists show this text.
     */
    override fun toString(): String {
        return title ?: ""
    }
}
