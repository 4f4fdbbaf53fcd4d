/*
 * Weight for one position, age group and report type, given as ids, with the matching objects held
 * in the underscore fields.
 */
package com.qualelia.footballsession.model

import com.google.gson.annotations.SerializedName

class Matrix {
    var pk: Int = 0
    var position: Int? = null
    @SerializedName("age_group") var ageGroup: Int? = null
    @SerializedName("report_type") var reportType: Int? = null
    var weight: Float = 0f
    var position_: Position? = null
    var ageGroup_: AgeGroup? = null
    var reportType_: ReportType? = null
}
