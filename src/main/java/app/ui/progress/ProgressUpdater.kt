/*
 * Shows a percentage in a ProgressDialogHelper's text each time it runs.
 */
package app.ui.progress

import android.view.View

class ProgressUpdater(private val dialog: ProgressDialogHelper, private val percent: Int) : Runnable {


    override fun run() {
        // The bars are swapped only while the secondary bar is still visible, so later runs just
        // update the text; a percent of 42 shows "42%".
        if (dialog.secondaryProgressBar.visibility == View.VISIBLE) {
            dialog.secondaryProgressBar.visibility = View.GONE
            dialog.progressBar.visibility = View.VISIBLE
        }
        dialog.progressText.text = "$percent%"
    }
}
