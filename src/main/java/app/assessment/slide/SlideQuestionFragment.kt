/*
 * Shows one assessment question as a page of the report slides screen and records the player's
 * answer in that question's score. The question object is shared with the parent
 * ReportSlidesFragment: it is found by its index in that fragment's report questions, changed in
 * place by ScoreListener, and the parent's tracker strip is coloured for it. Every answer change
 * ends in updateScore, which redraws the label, hint and colours from the current score.
 */
package app.assessment.slide

import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.SeekBar
import android.widget.TextView
import android.widget.ToggleButton
import androidx.fragment.app.Fragment
import app.report.ReportSlidesFragment
import com.qualelia.footballplayer.R
import com.qualelia.footballsession.model.Question

class SlideQuestionFragment : Fragment() {

    lateinit var tvQuestion: TextView
    lateinit var tvScore: TextView
    lateinit var tvScoreComment: TextView
    lateinit var sbScoreSlide: SeekBar

    lateinit var tbYes: ToggleButton
    lateinit var tbNo: ToggleButton

    /**
     * The entry taken from the parent's list, not a copy, so writing its score changes the report
     * itself.
     */
    private lateinit var question: Question
    private lateinit var listener: Listener

    interface Listener

    companion object {
        /**
         * The question is kept in the arguments as its place in the listener's report, so that
         * onViewCreated finds it again, also when the system recreates the fragment.
         */
        fun newInstance(question: Question, listener: Listener): SlideQuestionFragment {
            val fragment = SlideQuestionFragment()
            fragment.arguments = Bundle().apply {
                // indexOf gives -1 for a question that is not in the list, and the lookup in
                // onViewCreated then has no valid entry.
                putInt("question", (listener as ReportSlidesFragment).reportSource.questions.indexOf(question))
            }
            return fragment
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.f_slide_question, container, false)
    }

    /**
     * Handles both the slider and the yes/no buttons; it keeps no state, so the three separate
     * instances attached in onViewCreated behave alike.
     */
    inner class ScoreListener : SeekBar.OnSeekBarChangeListener, View.OnClickListener {

        override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
            // Only slide questions take the slider value as their score; the redraw below still
            // runs for any type.
            if(question.type == Question.TYPE_SLIDE) {
                question.score = progress
            }

            updateScore()
        }

        override fun onStartTrackingTouch(seekBar: SeekBar?) = Unit

        override fun onStopTrackingTouch(seekBar: SeekBar?) = Unit

        override fun onClick(view: View?) {

            // The two toggles are kept mutually exclusive by hand, as a click on one switches the
            // other off.
            if (view == tbYes) {
                tbYes.isChecked = true
                tbNo.isChecked = false

                if(question.type == Question.TYPE_YESNO) {
                    // Score stored for a "yes" answer
                    question.score = 76
                }
            } else if (view == tbNo) {
                tbYes.isChecked = false
                tbNo.isChecked = true

                if (question.type == Question.TYPE_YESNO) {
                    // Score stored for a "no" answer
                    question.score = 24
                }
            }

            updateScore()
        }

    }

    fun updateScore() {
        var scoreLabel = if (question.score == Question.SCORE_INVALID)  {
            "-"
        } else {
            question.score.toString()
        }

        // Yes/no questions show a word instead of the number: exactly 76 reads as yes, and any
        // other valid score reads as no.
        if (question.type == Question.TYPE_YESNO) {
            scoreLabel = if (question.score == Question.SCORE_INVALID)  {
                "-"
            } else {
                if (question.score == 76) getString(R.string.yes) else getString(R.string.no)
            }
        }

        tvScore.text = scoreLabel

        var color = 0
        var scoreComment = ""

        // An invalid score gets grey and an empty hint; each band below reads its hint with !!, so
        // that hint must be non-null once a score reaches it.
        if (question.score <= Question.SCORE_INVALID) {
            color = context!!.getColor(R.color.light_grey)
        } else {
            // Bands are checked from the bottom up, so a score lands in the first band whose limit
            // it is under; only the lowest and highest bands also recolour the toggles, the chosen
            // answer taking the band colour and the other dark grey.
            if (question.score < Question.SCORE_25) {
                scoreComment = question.hint1!!
                color = resources.getColor(R.color.score_25_less, null)

                tbYes.setBackgroundColor(resources.getColor(android.R.color.darker_gray, null))
                tbNo.setBackgroundColor(color)

            } else if (question.score < Question.SCORE_50) {
                scoreComment = question.hint2!!
                color = resources.getColor(R.color.score_50_less, null)

            } else if (question.score < Question.SCORE_75) {
                scoreComment = question.hint3!!
                color = resources.getColor(R.color.score_75_less, null)

            } else if (question.score >= Question.SCORE_75) {
                scoreComment = question.hint4!!
                color = resources.getColor(R.color.score_100_less, null)

                tbYes.setBackgroundColor(color)
                tbNo.setBackgroundColor(resources.getColor(android.R.color.darker_gray, null))
            }
        }

        tvScoreComment.text = scoreComment

        // Invalid scores fall back to the normal text colour here, while the slider below still
        // takes the grey.
        tvScore.setTextColor(
            if (question.score > Question.SCORE_INVALID)
                color
            else
                resources.getColor(R.color.colorText, null)
        )

        sbScoreSlide.progressTintList = ColorStateList.valueOf(color)

        // The track behind the progress keeps the same hue, darkened by scaling the HSV value: a
        // value of 1.0 becomes 0.6.
        val hsvColor = FloatArray(3);

        Color.colorToHSV(color, hsvColor)
        hsvColor[2] *= 0.6f

        sbScoreSlide.progressBackgroundTintList =
            ColorStateList.valueOf(Color.HSVToColor(hsvColor))

        // Mark the question as done
        if (question.score > Question.SCORE_INVALID) {
            (listener as ReportSlidesFragment)
                .llTracker.getChildAt(
                    (listener as ReportSlidesFragment).reportSource.questions
                        .indexOf(question))
                .setBackgroundColor(Color.GREEN)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The listener is the slides screen that holds this page.
        listener = parentFragment as Listener
        // The index saved by newInstance picks the question out of the parent's report again.
        question = (listener as ReportSlidesFragment).reportSource.questions[requireArguments().getInt("question")]
        tvQuestion = view.findViewById(R.id.tv_question)

        val scoreLayout = view.findViewById<LinearLayout>(R.id.ll_score)

        tvScore = view.findViewById(R.id.tv_score)
        tvScoreComment = view.findViewById(R.id.tv_score_comment)

        val answerModeLayout = view.findViewById<LinearLayout>(R.id.ll_answer_mode)

        sbScoreSlide = view.findViewById<SeekBar>(R.id.sb_score_slider)
        // Unanswered questions start in the middle of the slider
        sbScoreSlide.progress = if (question.score == Question.SCORE_INVALID)
            // The slider only shows the midpoint here; the score stays invalid until the slider is
            // moved or an answer is given.
            Question.SCORE_50
        else
            question.score

        val yesNoRadioGroup = view.findViewById<RadioGroup>(R.id.rg_yesno)

        tbYes = view.findViewById(R.id.tb_yes)
        tbNo = view.findViewById(R.id.tb_no)

        tvQuestion.text = question.title

        // Listeners are attached only after the starting progress is set, so that setting does not
        // fire onProgressChanged and write the midpoint into an unanswered question's score.
        sbScoreSlide.setOnSeekBarChangeListener(ScoreListener())
        tbYes.setOnClickListener(ScoreListener())
        tbNo.setOnClickListener(ScoreListener())

        // Drawn once for the stored score, so a page that is shown again displays its earlier
        // answer and colours.
        updateScore()

        // A type that is neither slide nor yes/no keeps the layout's default visibility.
        if(question.type == Question.TYPE_SLIDE) {
            tbYes.visibility = View.GONE
            tbNo.visibility = View.GONE
            sbScoreSlide.visibility = View.VISIBLE
        }

        if(question.type == Question.TYPE_YESNO) {
            tbYes.visibility = View.VISIBLE
            tbNo.visibility = View.VISIBLE
            sbScoreSlide.visibility = View.GONE
        }
    }
}
