package app.data

import com.qualelia.footballsession.model.ReportSource
import java.util.Calendar
import java.util.Collections
import java.util.UUID

object ReportManager: Cache<ReportSource> {

    var userId = ""
        private set
    private val storage = DiskCache<ReportSource>("ReportManager")

    var currentReport: ReportSource = ReportSource()
    // Synchronized, because the sync task reads and edits it off the main thread while the screens
    // read and add to it.
    var reports: MutableList<ReportSource> = Collections.synchronizedList(mutableListOf())
        get() {
            // Sorts the list in place on every read, so any read reorders the stored list and
            // ReportSource must be Comparable.
            field.sort()
            return field
        }

    fun loadReports(userId: String) {
        this.userId = userId
        reports = Collections.synchronizedList(storage.readFromCache(ReportSource::class.java, userId).toMutableList())
    }

    fun deleteReport(reportSource: ReportSource) {
        reportSource.delete = true
        // Making the report current lets syncReports stamp its updatedDate, but the file is only
        // removed by the sync task.
        currentReport = reportSource
        syncReports()
    }

    // Removes reports marked for deletion from disk, then writes every report changed since its last save.
    class ReportSyncTask : DiskCache.BackgroundTask.Listener {

        override fun sync() {
            val removes = mutableListOf<ReportSource>()
            // Each pass walks a copy, so the screens can read and add meanwhile.
            reports.toList().forEach { reportSource ->
                if (reportSource.delete) {
                    removes.add(reportSource)
                    storage.deleteFile(userId, "reportSource-"+reportSource.diskUUID)
                }
            }
            // Removes after the loop, in one call on the shared list.
            reports.removeAll(removes)

            reports.toList().forEach { reportSource ->
                if (reportSource.fileDate < reportSource.updatedDate) {
                    reportSource.fileDate = Calendar.getInstance().getTime()
                    if (reportSource.diskUUID.isBlank()) {
                        // The first six characters of a random UUID name the file, e.g.
                        // "reportSource-1a2b3c".
                        reportSource.diskUUID = UUID.randomUUID().toString().subSequence(0, 6).toString()
                    }
                    storage.writeToCache(reportSource, userId, "reportSource-"+reportSource.diskUUID)
                }
            }
        }
    }

    fun syncReports() {
        // Only the current report gets a new timestamp, so other reports are rewritten only if
        // their own updatedDate is later.
        currentReport.updatedDate = Calendar.getInstance().getTime()
        DiskCache.BackgroundTask(ReportSyncTask()).execute()
    }
}
