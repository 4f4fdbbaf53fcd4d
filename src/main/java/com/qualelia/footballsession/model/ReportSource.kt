/*
 * Holds one player's answers and their context. Scores are worked out from the question list on
 * every call rather than stored: questions are filtered by a minimum score, and by the FourCorner
 * pk of each question's segment where a corner is given, and then averaged. The dates record
 * creation, the last edit and submission. playerPhysio holds the physio values that were picked.
 */
package com.qualelia.footballsession.model

import android.os.Bundle
import app.data.json.TrackedField

import java.util.Date

/**
 * One self-assessment. Gson writes it to disk and, without the TrackedField fields, sends it to
 * the server; the computed members below have no backing fields, so neither Gson sees them.
 * FourCorners are matched by pk, because a report read back from disk holds copies. Ordered by
 * createdDate, newest first.
 */
class ReportSource : Comparable<ReportSource> {
    var player: Player? = null
    var ageGroup: AgeGroup? = null
    var position: Position? = null
    var reportType: ReportType? = null
    var questions: List<Question> = mutableListOf()
    var comment: Note = Note()
    /**
     * Keyed by Physio.Option code.
     */
    var playerPhysio: MutableMap<String, String?> = mutableMapOf()

    /**
     * Both are set to the time the object is built.
     */
    var createdDate: Date = Date()
    var updatedDate: Date = Date()
    var submittedDate: Date? = null
    var submitted: Boolean = false
    var result_uuid: String? = null

    /**
     * Disk bookkeeping for ReportManager: the file name suffix, the time of the last write (the
     * epoch until written, so a new report is saved on the next sync) and the delete mark.
     */
    @TrackedField var diskUUID: String = ""
    @TrackedField var fileDate: Date = Date(0)
    @TrackedField var delete: Boolean = false

    /**
     * Questions scored at least minScore: SCORE_INVALID (-1) gives all, SCORE_0 the answered ones.
     */
    fun getQuestions(minScore: Int): List<Question> {
        // For example, scores [-1, 0, 80] with minScore 0 keep [0, 80].
        return questions.filter { it.score >= minScore }
    }

    fun getQuestions(fourCorner: FourCorner, minScore: Int): List<Question> {
        // A question whose segment_ is null never matches, because null is not equal to any pk.
        return getQuestions(minScore).filter { it.segment_?.four_corner == fourCorner.pk }
    }

    /**
     * Average score, 0 to 100, of the answered questions of that four corner; 0 when none is
     * answered.
     */
    fun getFourCornerScore(fourCorner: FourCorner): Float {
        // For example, two answered questions of the corner scoring 40 and 90 give 65.
        return average(getQuestions(fourCorner, Question.SCORE_0))
    }

    /**
     * Average score, 0 to 100, of all answered questions; 0 when none is answered.
     */
    val totalScore: Float
        get() = average(getQuestions(Question.SCORE_0))

    /**
     * True when there are questions and every one is answered.
     */
    val isCompleted: Boolean
        get() = questions.isNotEmpty() && questions.all { it.score >= Question.SCORE_0 }

    /**
     * The answers as sent to the server: [{"pk": 1, "score": 50}, ...].
     */
    val simpleQuestions: List<Map<String, Int>>
        get() = questions.map { mapOf("pk" to it.pk, "score" to it.score) }

    /**
     * Only the three context titles go into the bundle; the player and the scores are left out.
     */
    fun onCreateAnalyticsBundle(): Bundle {
        val bundle = Bundle()
        bundle.putString("age_group", ageGroup?.title)
        bundle.putString("position", position?.title)
        bundle.putString("report_type", reportType?.title)
        return bundle
    }

    override fun compareTo(other: ReportSource): Int {
        return other.createdDate.compareTo(createdDate)
    }

    private fun average(list: List<Question>): Float {
        // The mean is taken as a Double and narrowed to Float. The empty check makes the result 0
        // instead of the NaN that average() returns for an empty list.
        return if (list.isEmpty()) 0f else list.map { it.score }.average().toFloat()
    }
}
