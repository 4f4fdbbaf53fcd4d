/*
 * Carries out a confirmed delete: it reads the report at the saved row position, deletes it in
 * ReportManager, removes the row, closes the dialog and has the fragment refresh its empty state.
 */
package app.report

import android.content.DialogInterface
import app.data.ReportManager

class ReportDeleteConfirmListener(private val owner: PendingReportFragment.PendingReportLongClickListener, private val position: Int) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        val adapter = owner.adapter
        ReportManager.deleteReport(adapter.getItem(position))
        adapter.removeItem(position)
        dialog.dismiss()
        owner.fragment.updateBlankState()
    }
}
