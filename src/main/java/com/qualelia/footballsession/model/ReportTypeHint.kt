/*
 * Suggests a report type together with its age groups and positions. report_type stays -1 until
 * JSON supplies an id.
 */
package com.qualelia.footballsession.model

import com.google.gson.annotations.SerializedName

/**
 * report_type, ageGroups and positions come from JSON; the underscored lists and reportType hold
 * the resolved objects (unknown ids are left out).
 */
class ReportTypeHint {
    var report_type: Int = -1
    @SerializedName("age_groups") var ageGroups: List<Int>? = null
    var positions: List<Int>? = null
    var ageGroups_: MutableList<AgeGroup> = mutableListOf()
    var positions_: MutableList<Position> = mutableListOf()
    var reportType: ReportType? = null
}
