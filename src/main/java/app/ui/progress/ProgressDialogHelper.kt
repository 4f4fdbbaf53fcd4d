/*
 * Inflates the d_progress_bar layout and wraps it in an untitled AlertDialog with a transparent
 * window. It exposes the two progress bars and the text view, so code such as ProgressUpdater can
 * change them while the dialog is showing.
 */
package app.ui.progress

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.Window
import android.widget.ProgressBar
import android.widget.TextView
import com.qualelia.footballplayer.R
import androidx.appcompat.app.AlertDialog

class ProgressDialogHelper(context: Context) {

    val dialog: AlertDialog
    val progressBar: ProgressBar
    val secondaryProgressBar: ProgressBar
    val progressText: TextView

    init {
        val view = View.inflate(context, R.layout.d_progress_bar, null)
        progressBar = view.findViewById(R.id.pb)
        secondaryProgressBar = view.findViewById(R.id.pb2)
        progressText = view.findViewById(R.id.tv_progress)

        // Not cancelable at first, with the inflated view as content
        val adb = AlertDialog.Builder(context)
        adb.setCancelable(false)
        adb.setView(view)
        dialog = adb.create().apply {
                    // Called on the built dialog, this overrides the builder's false, so the back
                    // key can dismiss it.
                    setCancelable(true)
                    requestWindowFeature(Window.FEATURE_NO_TITLE)
                    window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                }
    }
}
