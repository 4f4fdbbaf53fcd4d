/*
 * Keeps the main activity, its search view and the toolbar's custom title view.
 */
package app.data.json

import androidx.appcompat.widget.SearchView
import com.qualelia.footballplayer.R
import com.qualelia.footballsession.view.MainActivity

import android.widget.TextView

class ToolbarHolder(var activity: MainActivity, var searchView: SearchView) {
    /**
     * The toolbar must exist when this holder is built.
     */
    var titleView: TextView = activity.toolbar.findViewById(R.id.custom_title)
}
