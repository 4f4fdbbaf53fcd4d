package app.football.fragment

import android.app.Activity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.data.json.KeyboardHelper

class HideKeyboardOnScrollListener(private val activity: Activity) : RecyclerView.OnScrollListener() {

    /**
     * The value starts at 0, so a first reading other than 0 already hides the keyboard.
     */
    private var lastPosition = 0

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val currentPosition = (recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
        // The keyboard hides whenever the first visible position differs from the previous callback, in either
        // direction. The layout manager must be a LinearLayoutManager.
        if (lastPosition < currentPosition || lastPosition > currentPosition) KeyboardHelper.hideKeyboard(activity)
        lastPosition = currentPosition
    }
}
