/*
 * Inflates a confirmation layout and binds its message text, warning icon and button once the view
 * exists. When the view is destroyed it calls clearViews, a hook that subclasses can override to
 * drop their own view references.
 */
package app.football.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.qualelia.footballplayer.R

open class ConfirmFragment : Fragment() {

    protected lateinit var tvMessage: TextView
    /**
     * Public so that callers can attach a click handler. It is usable only between onViewCreated
     * and onDestroyView, and reading it earlier throws.
     */
    lateinit var confirmButton: TextView
    protected lateinit var ivWarning: ImageView

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.tf_confirm, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tvMessage = view.findViewById(R.id.tv_message)
        confirmButton = view.findViewById(R.id.btn)
        ivWarning = view.findViewById(R.id.iv_warning)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }

    open fun clearViews() {
        // Override this method in your fragment to clear your views
    }

}
