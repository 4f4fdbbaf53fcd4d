package app.data.json

import androidx.appcompat.widget.SearchView

/**
 * Implements SearchView.OnCloseListener and keeps the toolbar holder it was built with.
 */
class SearchViewListener(val holder: ToolbarHolder, listener: SearchView.OnQueryTextListener) : SearchView.OnCloseListener {

    /**
     * Closing the search view leaves the search screen, whose view restores the toolbar.
     */
    override fun onClose(): Boolean {
        holder.activity.supportFragmentManager.popBackStack()
        return true
    }
}
