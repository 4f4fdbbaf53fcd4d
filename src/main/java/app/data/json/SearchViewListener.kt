package app.data.json

import androidx.appcompat.widget.SearchView

/**
 * Implements SearchView.l and keeps the toolbar holder it was built with.
 */
class SearchViewListener(holder: ToolbarHolder, listener: SearchView.m) : SearchView.l {
    val holder = holder
}
