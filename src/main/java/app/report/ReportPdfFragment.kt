/*
 * Downloads one report's PDF and shows it in the inherited pdfView, with a progress dialog while
 * it works. loadPdf does nothing unless report has been set, which ReportListFragment does before
 * showing this fragment. A PdfDownloadTask saves the file under a per-report name, and its
 * listener moves the progress bar and loads the finished file into the viewer. Cancelling the
 * dialog cancels the task and leaves the screen.
 */
package app.report

import android.os.Handler
import android.os.Looper
import app.data.ApiClient
import app.data.json.DownloadListener
import app.data.json.PdfDownloadTask
import app.policy.PdfFragment
import app.ui.progress.ProgressDialogHelper
import app.ui.progress.ProgressUpdater
import com.github.barteksc.pdfviewer.util.FitPolicy
import com.qualelia.footballsession.model.ReportRecords
import java.io.File

class ReportPdfFragment : PdfFragment() {

    /**
     * Left null, loadPdf shows nothing.
     */
    var report: ReportRecords.ReportRecord? = null

    override fun loadPdf(progress: ProgressDialogHelper) {
        report?.let { record ->
            val destination = "player_report_${record.uuid}.pdf"

            progress.dialog.show()
            val task = PdfDownloadTask(destination);
            task.lastModified = record.updated_date
            // The cancel handler and listener are attached only while an activity exists; the
            // download below starts either way.
            activity?.let {
                progress.dialog.setOnCancelListener {
                    task.cancel(true)
                    progress.dialog.dismiss()
                    activity?.onBackPressed()
                }
                task.listener = object : DownloadListener {
                    override fun onProgress(code: Int, size: Long) {
                        // Only this code moves the progress bar, and a size of 0 is skipped; every
                        // other code is ignored.
                        if (code == -2) {
                            if (size == 0L) return
                            // size is narrowed to Int and used directly as the bar value, so 45L
                            // shows 45.
                            val percent = size.toInt()
                            progress.progressBar.progress = percent
                            // Posting ProgressUpdater to the main looper makes the dialog update
                            // run on the UI thread.
                            Handler(Looper.getMainLooper()).post(
                                ProgressUpdater(progress, percent)
                            )
                        }
                    }

                    override fun onDownloaded(file: File) {
                        // After the download, the viewer opens at page 0, fitted to width with no
                        // page spacing.
                        pdfView.fromFile(file).enableSwipe(true)
                            // On a broken file, drop it and download it once again
                            .onError { error ->
                                if (!task.isCancelled && !retried) {
                                    retried = true
                                    file.delete()
                                    // Retries once with a new task and the same destination name;
                                    // skipped after a user cancel so the screen is not reopened.
                                    loadPdf(progress)
                                } else progress.dialog.dismiss()
                            }
                            // The progress dialog stays up until this callback fires, or the retry fails too.
                            .onLoad { page -> progress.dialog.dismiss() }
                            .enableDoubletap(true)
                            .pageFitPolicy(FitPolicy.WIDTH)
                            .defaultPage(0)
                            .spacing(0)
                            .load()
                    }
                }
            }

            // report_link_pdf is turned into a full URL by ApiClient.buildUrl before the task
            // runs.
            val downloadLink = ApiClient.buildUrl(record.report_link_pdf)
            task.execute(downloadLink)
        }
    }
}
