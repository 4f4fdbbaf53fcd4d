/*
 * Base fragment for list screens: it inflates one layout holding a header panel, a RecyclerView,
 * blank-state texts, a FAB, a swipe-refresh layout and progress widgets, and binds them to
 * lateinit fields in onViewCreated. A subclass calls setItemAdapter after that to install a
 * FilterableAdapter, with optional dividers and swipe-to-delete, and calls updateBlankState to
 * show or hide the empty-list texts. onResume calls loadData every time the screen resumes.
 * Pausing or a configuration change hides the soft keyboard when the input method is active.
 * Reading any lateinit field before onViewCreated throws UninitializedPropertyAccessException.
 */
package app.football.fragment

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.qualelia.footballplayer.R
import com.qualelia.footballsession.view.custom_view.WaveLoadingView
import app.data.json.KeyboardHelper

open class BaseListFragment<T> : Fragment() {
    /**
     * Null until setItemAdapter runs, and updateBlankState does nothing while it is null.
     */
    var adapter: FilterableAdapter<T>? = null
    lateinit var lHeader: ConstraintLayout
    lateinit var headerTitle: TextView
    lateinit var detailText1: TextView
    lateinit var detailText2: TextView
    lateinit var detailText3: TextView
    lateinit var scoreBox: TextView
    lateinit var hangingText: TextView
    lateinit var blankHeader: TextView
    lateinit var blankDescription: TextView
    lateinit var recyclerView: RecyclerView
    lateinit var fab: FloatingActionButton

    lateinit var refresh: SwipeRefreshLayout
    lateinit var waveLoadingView: WaveLoadingView
    lateinit var pb: ProgressBar
    /**
     * Assigned only when activity is non-null during onViewCreated; otherwise it stays unset and
     * reading it throws.
     */
    lateinit var scrollListener: RecyclerView.OnScrollListener

    lateinit var ll: LinearLayout
    lateinit var loadingBar: ProgressBar
    lateinit var ll_tvProgress: TextView
    lateinit var doneIcon: ImageView

    /**
     * onResume calls this on every resume; list screens override it to refresh.
     */
    open fun loadData() {
    }

    /**
     * Both blank texts follow one rule: VISIBLE when the adapter's items are empty, GONE
     * otherwise. For example, 0 items shows both and 3 items hides both. If the adapter or its
     * items are null, neither visibility changes.
     */
    open fun updateBlankState() {
        adapter?.items?.let {
            blankHeader.visibility = if (it.isEmpty()) View.VISIBLE else View.GONE
            blankDescription.visibility = if (it.isEmpty()) View.VISIBLE else View.GONE
        }
    }

    /**
     * Tint and enabled state change together, so a disabled FAB looks light grey and also ignores
     * taps.
     */
    fun setFabEnabled(enable: Boolean) {
        if (enable) {
            fab.backgroundTintList =
                ColorStateList.valueOf(resources.getColor(R.color.colorAccent, null))
            fab.isEnabled = true
        } else {
            fab.backgroundTintList =
                ColorStateList.valueOf(resources.getColor(R.color.light_grey, null))
            fab.isEnabled = false
        }
    }

    /**
     * Uses recyclerView, so it must run after onViewCreated has bound the views.
     */
    fun setItemAdapter(
        activity: FragmentActivity, listAdapter: FilterableAdapter<T>, swipe: Boolean = false,
        decorate: Boolean = true, title: String = "", message: String = ""
    ) {
        adapter = listAdapter
        recyclerView.adapter = adapter
        val manager = LinearLayoutManager(activity)
        recyclerView.layoutManager = manager
        // addItemDecoration appends, so every call with decorate true adds one more divider
        // decoration, since earlier ones are not removed.
        if (decorate)
            recyclerView.addItemDecoration(
                DividerItemDecoration(
                    recyclerView.context,
                    manager.orientation
                )
            )
        // title and message are passed to SwipeDeleteCallback unchanged, together with a
        // FragmentDeleteListener built on this fragment; swipe handling is attached only when
        // swipe is true.
        if (swipe) {
            val itemTouchHelper =
                ItemTouchHelper(SwipeDeleteCallback(context!!, title, message, FragmentDeleteListener(this)))
            itemTouchHelper.attachToRecyclerView(recyclerView)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.t_recycler_list, container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        Log.d("BaseListFragment", "onViewCreated:")

        lHeader = view.findViewById(R.id.l_header)
        pb = view.findViewById(R.id.pb)
        headerTitle = lHeader.findViewById(R.id.tv_header)
        detailText1 = lHeader.findViewById(R.id.tv_detail_1)
        detailText2 = lHeader.findViewById(R.id.tv_detail_2)
        detailText3 = lHeader.findViewById(R.id.tv_detail_3)
        scoreBox = lHeader.findViewById(R.id.tv_score_box)
        val infoButton: TextView = lHeader.findViewById(R.id.btn_note)
        hangingText = view.findViewById(R.id.tv_hanging)

        blankHeader = view.findViewById(R.id.tv_blank_header)
        blankDescription = view.findViewById(R.id.tv_blank_description)
        recyclerView = view.findViewById(R.id.list)
        fab = view.findViewById(R.id.fab)
        waveLoadingView = view.findViewById(R.id.wlv)
        refresh = view.findViewById(R.id.l_refresh)
        // Pull-to-refresh starts turned off; a subclass has to set isEnabled to true before the
        // gesture works.
        refresh.isEnabled = false

        // These progress widgets are looked up inside ll, which is itself inside the header, not
        // from the root view.
        ll = lHeader.findViewById<LinearLayout>(R.id.ll)
        loadingBar = ll.findViewById<ProgressBar>(R.id.pb2)
        ll_tvProgress = ll.findViewById<TextView>(R.id.tv_progress)
        doneIcon = ll.findViewById<ImageView>(R.id.iv_done)

        // The scroll listener needs the host activity, so it is created and added only when one is
        // attached.
        activity?.let {
            scrollListener = HideKeyboardOnScrollListener(it)
            recyclerView.addOnScrollListener(scrollListener)
        }
    }

    override fun onResume() {
        super.onResume()
        loadData()
    }

    // Hide the soft keyboard if it is shown
    override fun onPause() {
        super.onPause()
        // The keyboard is hidden only when the input method reports it is active.
        val imm = activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        if (imm?.isActive == true)
            KeyboardHelper.hideKeyboard(context as Activity)
    }

    /**
     * Runs the same active check as onPause, so the keyboard is also dismissed on rotation and
     * other configuration changes.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val imm = activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        if (imm?.isActive == true)
            KeyboardHelper.hideKeyboard(context as Activity)
    }
}
