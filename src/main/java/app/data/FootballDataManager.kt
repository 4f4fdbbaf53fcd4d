/*
 * Keeps the football reference data in memory as pk-keyed TreeMaps, so lookups and iteration go in
 * ascending pk order. As a DataListener, parseJson takes the downloaded or cached JSON, decodes it
 * into Datas, and indexes packages before the football data. Indexing turns the integer ids in
 * each record into object references, so entities must be indexed before the ones that refer to
 * them. Maps are never cleared, so a reload replaces entries with the same key and keeps entries
 * the new payload dropped. findQuestions, selfReportType and getReportTypeHint only read the maps
 * afterwards.
 */
package app.data

import android.util.Log
import com.google.gson.GsonBuilder
import com.qualelia.footballsession.model.AgeGroup
import com.qualelia.footballsession.model.Datas
import com.qualelia.footballsession.model.FourCorner
import com.qualelia.footballsession.model.Matrix
import com.qualelia.footballsession.model.Package
import com.qualelia.footballsession.model.Position
import com.qualelia.footballsession.model.Question
import com.qualelia.footballsession.model.ReportSource
import com.qualelia.footballsession.model.ReportType
import com.qualelia.footballsession.model.ReportTypeHint
import com.qualelia.footballsession.model.Segment
import com.qualelia.footballsession.model.SubscriptionText
import java.util.TreeMap

object FootballDataManager : DataListener {

    var fourCorners: MutableMap<Int, FourCorner> = TreeMap()
    var reportTypes: MutableMap<Int, ReportType> = TreeMap()
    var reportTypeHints: MutableMap<Int, ReportTypeHint> = TreeMap()
    var ageGroups: MutableMap<Int, AgeGroup> = TreeMap()
    var positions: MutableMap<Int, Position> = TreeMap()
    var subscriptionTexts: MutableMap<Int, SubscriptionText> = TreeMap()

    var packages: MutableMap<Int, Package> = TreeMap()
    var segments: MutableMap<Int, Segment> = TreeMap()
    var matrixes: MutableMap<Int, Matrix> = TreeMap()
    var questions: MutableMap<Int, Question> = TreeMap()


    /**
     * question.clone() can throw this, so it is declared for Java callers.
     */
    @Throws(CloneNotSupportedException::class)
    fun findQuestions(source: ReportSource): List<Question> {
        val result = mutableListOf<Question>()
        for (question in questions.values) {
            val sameType = question.reportType_?.equals(source.reportType) ?: false
            for (matrix in question.matrixs_) {
                val sameAgeGroup = matrix.ageGroup_?.equals(source.ageGroup) ?: false
                val samePosition = matrix.position_?.equals(source.position) ?: false
                if (sameType && sameAgeGroup && samePosition) {
                    result.add(question.clone())
                    break // only add one question once
                }
            }
        }
        result.sort()
        return result
    }

    /**
     * Any exception, from malformed JSON or a missing link, is logged and swallowed, and whatever
     * was indexed before the throw stays. An empty object "{}" leaves every list null, so nothing
     * changes.
     */
    override fun parseJson(json: String) {
        try {
            val gson = GsonBuilder().create()
            val tmp = gson.fromJson(json, Datas::class.java)
            indexPackages(tmp)
            indexData(tmp)

        } catch (e: Exception) {
            Log.d("--FootballManager", "[[ Data Loading ERROR : ${e.localizedMessage}")
            e.printStackTrace()
        }
    }


    private fun indexData(tmp: Datas) {
        // This order is required: four corners, age groups and positions before segments and
        // report types, report types before hints and matrices, and matrices before questions.
        tmp.fourCorners?.forEach { c ->  fourCorners.put(c.pk, c) }
        tmp.ageGroups?.forEach { a -> ageGroups.put(a.pk, a) }
        tmp.positions?.forEach { p -> positions.put(p.pk, p) }
        tmp.segments?.forEach { s ->
            segments.put(s.pk, s)
            // An unknown four_corner id leaves fourCorner_ null.
            s.fourCorner_ = fourCorners[s.four_corner] }
        tmp.reportTypes?.forEach { r ->
            reportTypes.put(r.pk, r)
            // Unknown ids add null entries here, whereas the hint loop below skips them.
            r.ageGroups?.forEach { r.ageGroups_.add(ageGroups[it]) }
            r.positions?.forEach { r.positions_.add(positions[it]) }
        }
        tmp.reportTypeHints?.forEach { r ->
            if (r.report_type != -1) {
                r.positions?.forEach { k ->
                    positions[k]?.let {  r.positions_.add(it) } }
                r.ageGroups?.forEach { k ->
                    ageGroups[k]?.let { r.ageGroups_.add(it) } }
                r.reportType = reportTypes[r.report_type]
                reportTypeHints.put(r.report_type, r) } }
        tmp.matrixs?.forEach { m ->
            matrixes.put(m.pk, m)
            m.reportType_ = reportTypes[m.reportType]
            m.position_ = positions[m.position]
            m.ageGroup_ = ageGroups[m.ageGroup]
        }
        tmp.questions?.forEach { q ->
            questions.put(q.pk, q)
            q.reportType_ = reportTypes[q.reportType]
            q.segment_ = segments[q.segment]
            // Unknown matrix ids are skipped, so matrixs_ can be shorter than matrix.
            q.matrix?.forEach { m ->
                matrixes[m]?.let { q.matrixs_.add(it) } }
        }

        // These counts are for this payload only, not the accumulated map sizes.
        Log.d("--FootballManager", "[ Data Four Corners : ${tmp.fourCorners?.size}")
        Log.d("--FootballManager", "[ Data ReportSource Type : ${tmp.reportTypes?.size}")
        Log.d("--FootballManager", "[ Data Age Group   : ${tmp.ageGroups?.size}")
        Log.d("--FootballManager", "[ Data Position    : ${tmp.positions?.size}")
        Log.d("--FootballManager", "[ Data Segments     : ${tmp.segments?.size}")
        Log.d("--FootballManager", "[ Data Matrixs     : ${tmp.matrixs?.size}")
        Log.d("--FootballManager", "[ Data Questions   : ${tmp.questions?.size}")
        Log.d("--FootballManager", "[ Data Report Type Hints   : ${tmp.reportTypeHints?.size}")

    }


    private fun indexPackages(tmp: Datas) {
        tmp.packages?.forEach { p -> packages.put(p.pk, p) }
        tmp.subscriptionTexts?.forEach { s ->
            subscriptionTexts.put(s.pk, s)
            // Needs packages filled first; an unknown packageId leaves packageObject null.
            s.packageObject = packages[s.packageId]
        }
    }


    /**
     * Returns the lowest-pk report type whose code is "SELF". Otherwise each call builds a new
     * ReportType that is not stored in the map.
     */
    val selfReportType: ReportType
        get() {
            for (reportType in reportTypes.values) {
                if (reportType.code == "SELF")
                    return reportType
            }
            return ReportType()
        }

    /**
     * A null report gives a new empty hint, but a report whose pk has no hint gives null.
     */
    fun getReportTypeHint(report: ReportType?): ReportTypeHint? {
        return if (report != null) reportTypeHints[report.pk]
        else ReportTypeHint()
    }

}
