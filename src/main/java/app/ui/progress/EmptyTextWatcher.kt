/*
 * Gives TextWatcher no-op before and after callbacks, so subclasses only implement onTextChanged.
 */
package app.ui.progress

import android.text.Editable
import android.text.TextWatcher

abstract class EmptyTextWatcher : TextWatcher {

    override fun afterTextChanged(editable: Editable?) {
    }

    override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {
    }
}
