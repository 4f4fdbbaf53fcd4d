/*
 * Gson target for the app's reference data, each list an array whose snake_case JSON key maps onto
 * a camelCase field.
 */
package com.qualelia.footballsession.model

import com.google.gson.annotations.SerializedName

class Datas {
    /**
     * Unlike the other arrays, defaults to null rather than empty, so a missing packages key must
     * be null-checked.
     */
    var packages: Array<Package>? = null
    @SerializedName("four_corners") var fourCorners: Array<FourCorner> = arrayOf()
    @SerializedName("report_types") var reportTypes: Array<ReportType> = arrayOf()
    @SerializedName("report_type_hints") var reportTypeHints: Array<ReportTypeHint> = arrayOf()
    @SerializedName("subscription_texts") var subscriptionTexts: Array<SubscriptionText> = arrayOf()
    @SerializedName("age_groups") var ageGroups: Array<AgeGroup> = arrayOf()
    var positions: Array<Position> = arrayOf()
    @SerializedName("segments") var segments: Array<Segment> = arrayOf()
    var matrixs: Array<Matrix> = arrayOf()
    @SerializedName("self_questions") var questions: Array<Question> = arrayOf()
}
