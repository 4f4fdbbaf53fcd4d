/*
 * The wrapper that Gson fills from the report index. Each record's field names are the JSON keys.
 */
package com.qualelia.footballsession.model

import com.google.gson.annotations.SerializedName

import java.util.Date

/**
 * Gson target for the report index; the server's list key is "reports".
 */
class ReportRecords {
    /**
     * Starts as an empty list, so the default value holds when the index lacks the key.
     */
    @SerializedName("reports") var reportRecords: List<ReportRecord> = mutableListOf()

    /**
     * Ordered by created_date, newest first. The links are paths for ApiClient.buildUrl.
     */
    class ReportRecord : Comparable<ReportRecord> {
        var uuid: String? = null
        var player_name: String? = null
        var report_type: String? = null
        var age_group: String? = null
        var position: String? = null
        var player_photo: String? = null
        var report_link: String? = null
        var report_link_pdf: String? = null
        // The epoch default sorts undated records last and keeps compareTo free of null checks.
        var created_date: Date = Date(0)
        var updated_date: Date? = null

        override fun compareTo(other: ReportRecord): Int {
            return other.created_date.compareTo(created_date)
        }

        /**
         * The search filter matches on this text.
         */
        override fun toString(): String {
            return player_name ?: ""
        }
    }
}
