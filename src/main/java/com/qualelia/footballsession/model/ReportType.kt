/*
 * Describes one kind of report and the age groups and positions it allows, first as ids from JSON
 * and then as the linked objects.
 */
package com.qualelia.footballsession.model

import com.google.gson.annotations.SerializedName

/**
 * ageGroups and positions are id lists from JSON; the underscored lists hold the resolved objects,
 * with null for an unknown id.
 */
class ReportType {
    var pk: Int = 0
    var code: String? = null
    var title: String? = null
    @SerializedName("age_groups") var ageGroups: List<Int>? = null
    var positions: List<Int>? = null
    var ageGroups_: MutableList<AgeGroup?> = mutableListOf()
    var positions_: MutableList<Position?> = mutableListOf()
}
