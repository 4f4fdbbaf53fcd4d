package app.ui.progress

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.Window
import android.widget.ProgressBar
import android.widget.TextView
import com.qualelia.footballplayer.R
import d.b.k.i_2

/**
 * Wraps a dialog whose whole content is the inflated progress layout.
 */
class ProgressDialogHelper(context: Context) {

    val dialog: i_2
    val progressBar: ProgressBar
    val secondaryProgressBar: ProgressBar
    val progressText: TextView

    init {
        // Inflated with no parent, so the root's own layout params are not applied.
        val view = View.inflate(context, R.layout.d_progress_bar, null)
        progressBar = view.findViewById(R.id.pb)
        secondaryProgressBar = view.findViewById(R.id.pb2)
        progressText = view.findViewById(R.id.tv_progress)

        // the builder's params are set directly, with the inflated view as content
        val adb = i_2.a_2(context)
        adb.a.r = false
        adb.a.z = view
        adb.a.y = 0
        adb.a.E = false
        // The dialog can be cancelled and has no title. Its window background is transparent, so
        // only the layout shows. window!! throws if the dialog has no window.
        dialog = adb.a().apply {
                    setCancelable(true)
                    requestWindowFeature(Window.FEATURE_NO_TITLE)
                    window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                }
    }
}
