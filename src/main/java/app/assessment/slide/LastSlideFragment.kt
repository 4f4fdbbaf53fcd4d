/*
 * Shows the final slide of the assessment on the confirm screen, with its own message, button text
 * and colours and the warning icon hidden. Pressing the button sends a back press to the host
 * activity, so this screen is closed.
 */
package app.assessment.slide

import android.os.Bundle
import android.view.View
import app.football.fragment.ConfirmFragment
import com.qualelia.footballplayer.R

class LastSlideFragment : ConfirmFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        tvMessage.text = getString(R.string.assessment_last_slide_message)
        confirmButton.text = getString(R.string.assessment_last_slide_button)
        confirmButton.background = resources.getDrawable(R.drawable.t_btn_drawable, null)
        confirmButton.setTextColor(resources.getColor(R.color.white, null))
        ivWarning.visibility = View.GONE

        confirmButton.setOnClickListener {
            // Go back
            activity?.onBackPressed()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
