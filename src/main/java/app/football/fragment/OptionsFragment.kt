/*
 * Shows a titled list of choices with an optional hanging message above it and a "no options"
 * header and description when there are no items, and closes itself once an entry is tapped. The
 * caller builds it through newInstance, then must set items, selectedPosition and controller
 * before the view is created, because onViewCreated reads them once to fill the adapter. Rows and
 * taps both wrap the item and selectedPosition in a StateHolder and pass it to the controller's
 * selector, which is reached by casting controller to OptionsController.
 */
package app.football.fragment

import android.content.res.Resources
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.google.firebase.analytics.FirebaseAnalytics
import com.qualelia.footballplayer.R
import kotlin.math.roundToInt

class OptionsFragment : Fragment(), OptionsScreen {
  private lateinit var tvHanging: TextView
  private lateinit var tvBlankHeader: TextView
  private lateinit var tvBlankDescription: TextView

  private var title: String? = null
  var controller: OptionsHost? = null

  private var hangingMessage: String = ""
  var items: Collection<Any?>? = null
  var selectedPosition = -1

  companion object Factory {
    /**
     * Both values go straight into fields, not into the fragment's arguments Bundle.
     */
    fun newInstance(title: String?, hangingMessage: String): OptionsFragment {
      val f = OptionsFragment()
      f.title = title
      f.hangingMessage = hangingMessage
      return f
    }
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                            savedInstanceState: Bundle?): View? {

    return inflater.inflate(R.layout.tf_options, container, false)
  }

  /**
   * Runs on both hide and show; the title is reapplied when the fragment is shown again, and a
   * hidden one leaves the visible screen's title alone.
   */
  override fun onHiddenChanged(hidden: Boolean) {
    if (!hidden) activity?.setTitle(title)
  }

  override fun onResume() {
    super.onResume()
    // Sets the title on first display too, since onHiddenChanged only runs when the hidden state
    // changes.
    activity?.setTitle(title)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    val context: FragmentActivity? = activity
    val key = title
    Log.d("ANALYTIC-byScreen", key.toString())
    // The title doubles as the analytics screen name, so nothing is reported when it or the
    // activity is null.
    if (key != null && context != null) {
      val mFirebaseAnalytics = FirebaseAnalytics.getInstance(context)
      mFirebaseAnalytics.setCurrentScreen(context, key, null)
    }

    tvHanging = view.findViewById(R.id.tv_hanging)
    tvHanging.text = hangingMessage
    // A blank or whitespace-only message uses GONE, so the label takes no space in the layout.
    tvHanging.visibility = if (hangingMessage.isNotBlank()) View.VISIBLE else View.GONE

    tvBlankHeader = view.findViewById(R.id.tv_blank_header)
    tvBlankDescription = view.findViewById(R.id.tv_blank_description)

    tvBlankHeader.text = getString(R.string.no_options)
    tvBlankDescription.text = getString(R.string.no_options_text)

    // Null and empty items are treated alike: the blank-state texts show and the adapter gets an
    // empty array.
    tvBlankHeader.visibility = if (!items.isNullOrEmpty()) View.GONE else View.VISIBLE
    tvBlankDescription.visibility = if (!items.isNullOrEmpty()) View.GONE else View.VISIBLE

    val listView = view.findViewById<ListView>(R.id.list)
    listView.adapter = object : ArrayAdapter<Any>(context!!,
        R.layout.i_simple, if (items != null) (items?.toTypedArray() ?: arrayOf()) else arrayOf()
    ) {
      override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val v: TextView = (super.getView(position, convertView, parent) as TextView)

        // Rows alternate in shade: positions 0 and 2 take the heavy colour, and 1 and 3 take the
        // light one.
        val color = (if (position % 2 == 0) R.color.colorHeavyDarkBrownGray
        else R.color.colorLightDarkBrownGray)
        context?.resources?.let { v.setBackgroundColor(it.getColor(color, null)) }

        val rawHolder = StateHolder()
        rawHolder.value = getItem(position)

        // The holder carries the caller's selectedPosition, not this row's position, so the
        // selector can compare the two.
        rawHolder.index = selectedPosition
        // Without a controller, the row falls back to the item's toString.
        v.text = ((controller as OptionsController?)?.selector?.format(rawHolder)
            ?: rawHolder.value.toString())

        val parentActivity = activity!!
        v.setTextColor(parentActivity.resources.getColor(R.color.colorText, null))

        // Turns 18 dp into pixels with the system density, so a density of 2.0 gives 36 px on each
        // side.
        val padding = (18f * Resources.getSystem().displayMetrics.density).roundToInt()
        v.setPadding(padding, padding, padding, padding)
        v.textSize = 20.0f
        return v
      }
    }

    listView.onItemClickListener = object : AdapterView.OnItemClickListener {
      override fun onItemClick(parent: AdapterView<*>, view: View?, index: Int, id: Long) {
        val rawHolder = StateHolder()
        rawHolder.value = parent.getItemAtPosition(index)

        rawHolder.index = selectedPosition
        (controller as OptionsController?)?.apply {
          // The tapped item is selected first, then currentValue() is selected, then the back
          // press pops this screen, and finisher runs last.
          selector.select(rawHolder)
          selector.select(currentValue())
          (context as FragmentActivity).onBackPressed()
          finisher.finish()
        }
      }
    }
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }
}
