/*
 * Downloads the PDF named by Resource.file and shows it in a PDFView, with a progress dialog
 * during the download. loadPdf shows the dialog, takes the URL's last path segment as the file
 * name and starts a PdfDownloadTask. The task's listener renders the downloaded File. Cancelling
 * the dialog cancels the task and navigates back. If rendering fails, the file is deleted and
 * loadPdf runs again once, and the retried flag stops any further retry.
 */
package app.policy

import android.content.DialogInterface
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.data.json.DownloadListener
import app.data.json.PdfDownloadTask
import app.ui.progress.ProgressDialogHelper
import app.ui.progress.ProgressUpdater
import com.github.barteksc.pdfviewer.PDFView
import com.github.barteksc.pdfviewer.listener.OnErrorListener
import com.github.barteksc.pdfviewer.util.FitPolicy
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.qualelia.footballplayer.R
import com.qualelia.footballsession.model.Resource
import java.io.File

open class PdfFragment : Fragment() {

    /**
     * Must be set before the view is created; with null, loadPdf returns without showing the
     * dialog or downloading anything.
     */
    var resource: Resource? = null
    lateinit var pdfView: PDFView
    lateinit var progressDialog: ProgressDialogHelper
    // Set once a broken file has been downloaded again, so a file that never renders ends the loading.
    var retried = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.f_pdf, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        pdfView = view.findViewById(R.id.pdfView)

        val fab: FloatingActionButton = view.findViewById(R.id.fab)

        val baseActivity = activity
        if (baseActivity != null) {
            // If the fragment has no activity at this point, progressDialog stays uninitialised
            // and no load starts.
            progressDialog = ProgressDialogHelper(baseActivity)
            loadPdf(progressDialog)
        }
    }

    /**
     * This is open so subclasses can change how the document is fetched. It is called from
     * onViewCreated and again from the render-error retry.
     */
    open fun loadPdf(progressDialog: ProgressDialogHelper) {

        val baseActivity = activity ?: return

        if (resource != null) {
            progressDialog.dialog.show()
            val uri = Uri.parse(resource!!.file)
            val fileName = uri.lastPathSegment
            // A URL without a path segment yields null, and no task is started.
            if (fileName != null) {
                val downloadTask = PdfDownloadTask(fileName)
                val cancelListener =
                    PdfCancelListener(downloadTask, resource!!, baseActivity, this, progressDialog)
                // The cancel listener is replaced on every call, so after a retry a cancel reaches
                // the new task rather than the finished one.
                progressDialog.dialog.setOnCancelListener(cancelListener)
                downloadTask.listener =
                    PdfLoadListener(
                        downloadTask,
                        resource!!,
                        baseActivity,
                        this,
                        progressDialog
                    )
                downloadTask.execute(resource!!.file)
            }
        }
    }

    class PdfCancelListener(
        private val task: PdfDownloadTask,
        resource: Resource,
        private val baseActivity: FragmentActivity,
        fragment: PdfFragment,
        private val progressDialog: ProgressDialogHelper
    ) :
        DialogInterface.OnCancelListener {

        override fun onCancel(dialog: DialogInterface) {
            task.cancel(true)
            progressDialog.dialog.dismiss()
            // After cancelling, the user is taken back out of the viewer.
            baseActivity.onBackPressed()
        }
    }

    class PdfLoadListener(
        private val task: PdfDownloadTask,
        resource: Resource,
        baseActivity: FragmentActivity,
        private val fragment: PdfFragment,
        private val progressDialog: ProgressDialogHelper
    ) :
        DownloadListener {

        override fun onDownloaded(file: File) {

            val configurator = fragment.pdfView.fromFile(file)
            configurator.enableSwipe(true)
            // A first render error, unless the task was cancelled, deletes the broken file and
            // downloads again. A second error only dismisses the dialog, leaving the view empty.
            configurator.onError(OnErrorListener { throwable ->
                // retry the download once unless it was cancelled
                if (!task.isCancelled && !fragment.retried) {
                    fragment.retried = true
                    file.delete()
                    fragment.loadPdf(progressDialog)
                } else progressDialog.dialog.dismiss()
            })
            // The dialog closes once the document has loaded.
            configurator.onLoad { progressDialog.dialog.dismiss() }
            configurator.swipeHorizontal(false)
            configurator.enableDoubletap(true)
            // Pages fill the view's width, scroll vertically, start at page 0 and have no gap
            // between them.
            configurator.pageFitPolicy(FitPolicy.WIDTH)
            configurator.defaultPage(0)
            configurator.spacing(0)
            configurator.load()
        }

        override fun onProgress(percentCompleted: Int, total: Long) {

            // Only reports with percentCompleted of -2 and a non-zero total touch the bar; every
            // other report is ignored. The total is truncated to Int both when it is set directly
            // and when it is posted to ProgressUpdater on the main looper.
            if (percentCompleted == -2) {
                if (total != 0L) {

                    progressDialog.progressBar.progress = total.toInt()
                    val progressUpdaterHandler = Handler(Looper.getMainLooper())
                    progressUpdaterHandler.post(ProgressUpdater(progressDialog, total.toInt()))
                }
            }
        }
    }
}
