/*
 * A single helper that closes the on-screen keyboard through the system input method service.
 */
package app.data.json

import android.app.Activity
import android.content.Context
import android.view.inputmethod.InputMethodManager

object KeyboardHelper {

    /**
     * Hides the soft keyboard of the focused view. Does nothing without an activity or focus.
     */
    fun hideKeyboard(activity: Activity?) {
        val view = activity?.currentFocus ?: return
        // The focused view's window token tells the service which window's keyboard to hide; flags
        // 0 asks for no extra behaviour.
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        imm?.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
