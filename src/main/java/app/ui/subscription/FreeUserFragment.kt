/*
 * Displays one fixed message for users without a subscription, inflating a single-text layout and
 * filling its text view with the free-user string once the view exists.
 */
package app.ui.subscription

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.qualelia.footballplayer.R

class FreeUserFragment : Fragment() {

    lateinit var messageView: TextView

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.tf_single_text, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // messageView is only valid from here until the view is destroyed; reading it earlier
        // throws.
        messageView = view.findViewById(R.id.tv_message)

        messageView.text = getString(R.string.free_user_main)
    }
}
