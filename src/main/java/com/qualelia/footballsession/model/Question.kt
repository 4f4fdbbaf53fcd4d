/*
 * Self-assessment question that is cloneable and sorts by its segment's four corner, then segment,
 * then title.
 */
package com.qualelia.footballsession.model

import com.google.gson.annotations.SerializedName

class Question : Comparable<Question>, Cloneable {
    /**
     * Shallow copy: the clone shares matrix, matrixs_ and linked objects, while its score can
     * change on its own.
     */
    public override fun clone(): Question {
        return super.clone() as Question
    }

    var pk: Int = 0
    var type: String? = null // A:SCALE, B:YESNO
    var segment: Int? = null
    var title: String? = null
    var hint1: String? = null
    var hint2: String? = null
    var hint3: String? = null
    var hint4: String? = null

    @SerializedName("report_type")
    var reportType: Int? = null
    var matrix: Array<Int?>? = null
    var segment_: Segment? = null
    var reportType_: ReportType? = null
    var matrixs_: MutableList<Matrix> = ArrayList()

    /**
     * Starts at SCORE_INVALID, -1, until a score is set.
     */
    var score: Int = SCORE_INVALID

    override fun compareTo(other: Question): Int {
        // Throws NullPointerException if either question lacks segment_ or its segment lacks
        // fourCorner_.
        val s1: FourCorner = segment_!!.fourCorner_!!
        val s2: FourCorner = other.segment_!!.fourCorner_!!

        var result: Int = s1.compareTo(s2)
        if (result == 0) {
            result = segment_!!.compareTo(other.segment_!!)
            if (result == 0) {
                // A null title becomes the text null here, so it sorts as that word.
                result = title.toString().compareTo(other.title.toString())
            }
        }

        return result
    }

    companion object {
        const val TAG = "--Question"
        var TYPE_SLIDE = "A"
            private set
        var TYPE_YESNO = "B"
            private set
        var SCORE_INVALID = -1
            private set
        val SCORE_0 = 0
        var SCORE_25 = 25
            private set
        var SCORE_50 = 50
            private set
        var SCORE_75 = 75
            private set
    }
}
