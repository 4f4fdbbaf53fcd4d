/*
 * Shows a help text under a header, on a background colour chosen by the caller. create stores the
 * values as arguments, onCreate reads them into fields, and onViewCreated binds them to the views.
 * With hideTitle set, the header moves to the host activity's toolbar and the text is left-aligned
 * in white. Otherwise the title shows, and both texts get black or white to contrast with the
 * background.
 */
package app.football.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.qualelia.footballplayer.R
import com.qualelia.footballsession.view.MainActivity

class HelpFragment : Fragment() {

    companion object {
        /**
         * Null arguments fall back to placeholder values. The values are kept in the fragment's
         * arguments, which onCreate reads back, also when the system recreates the fragment, and
         * bgColor must be a string that Color.parseColor accepts.
         */
        fun create(header: String?,
                   content: String?,
                   bgColor: String?,
                   hideTitle: Boolean) = HelpFragment().also {
            it.arguments = Bundle().apply {
                putString("header", header ?: "Not Found")
                putString("content", content ?: "-")
                putString("bgColor", bgColor ?: "#FFFFFF")
                putBoolean("hideTitle", hideTitle)
            }
        }
    }

    private lateinit var scrollView: ScrollView
    private lateinit var contentLayout: LinearLayout
    private lateinit var titleView: TextView
    private lateinit var contentView: TextView
    private lateinit var header: String
    private lateinit var content: String
    private lateinit var bgColor: String
    private var hideTitle = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requireArguments().let {
            // The !! holds for fragments built by create, which stores a non-null string under
            // each key.
            header = it.getString("header")!!
            content = it.getString("content")!!
            bgColor = it.getString("bgColor")!!
            hideTitle = it.getBoolean("hideTitle")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.ft_help_text, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The host must be a MainActivity here, or the cast throws.
        if (hideTitle) {
            (activity as MainActivity).toolbar.title = header
        }
        scrollView = view.findViewById(R.id.sv_help)
        contentLayout = view.findViewById(R.id.ll_help)
        titleView = view.findViewById(R.id.tv_help_title)
        contentView = view.findViewById(R.id.tv_help_content)
        titleView.text = header

        // Darkness of the background colour, from its perceived luminance
        val headerColor = Color.parseColor(bgColor)
        // White (255, 255, 255) gives 0 and black text, and black gives 1 and white text. Grey 128
        // gives 1 - 128/255 ≈ 0.498, just under 0.5, so it also gets black text.
        val red = 0.299 * Color.red(headerColor)
        val green = 0.587 * Color.green(headerColor)
        val blue = 0.114 * Color.blue(headerColor)
        val brightness = 1 - (red + green + blue) / 255

        titleView.setTextColor(if (brightness < 0.5) Color.BLACK else Color.WHITE)
        // A hidden title leaves the header only in the toolbar, and the content starts at the
        // top-left instead of being centred.
        titleView.visibility = if (hideTitle.not()) View.VISIBLE else View.GONE
        contentView.text = content
        contentView.textAlignment = if (hideTitle.not()) View.TEXT_ALIGNMENT_CENTER else View.TEXT_ALIGNMENT_TEXT_START
        // Only the titled layout paints bgColor, on both the inner layout and the scroll view; the
        // hidden-title layout keeps whatever background the layout file sets.
        if (hideTitle.not()) {
            contentView.setTextColor(if (brightness < 0.5) Color.BLACK else Color.WHITE)
            contentLayout.setBackgroundColor(headerColor)
            scrollView.setBackgroundColor(headerColor)
        } else contentView.setTextColor(Color.WHITE)
    }
}
