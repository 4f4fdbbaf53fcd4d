/*
 * Shows one report's items as swipeable slides: a header slide for each four-corner group, one
 * slide per question, and a closing note slide. newInstance stores the requested start item in a
 * shared companion field, and onViewCreated reads the current report, builds the slide list in
 * sorted question order, picks the start slide and wires up the pager, cursor and progress bars.
 * Each page change goes through showSlide, which colours the activity header and title from the
 * slide and moves the question cursor. onDestroyView resets the activity header when the view goes
 * away.
 */
package app.report

import android.content.DialogInterface
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import app.data.FootballDataManager
import app.data.ReportManager
import app.data.json.KeyboardHelper
import app.assessment.slide.LastSlideFragment
import app.assessment.slide.SlideQuestionFragment
import app.assessment.slide.SlideQuestionFragment.Listener
import app.football.fragment.HelpFragment
import app.football.fragment.NoteFragment
import com.qualelia.footballplayer.R
import com.qualelia.footballsession.model.FourCorner
import com.qualelia.footballsession.model.Note
import com.qualelia.footballsession.model.Question
import com.qualelia.footballsession.model.ReportSource
import com.qualelia.footballsession.model.Segment
import com.qualelia.footballsession.view.MainActivity
import com.qualelia.footballsession.view.custom_view.AnimatedTextView

/**
 * 報告詳細ページに含まれる項目詳細ページを表示するフラグメント
 */
class ReportSlidesFragment : Fragment(), Listener {

    /**
     * スライドに固有の情報を保持するデータクラス
     */
    private data class Slide(
        var fourCorner: FourCorner? = null,
        var segment: Segment? = null,
        var question: Question? = null,
        var note: Note? = null
    )

    /**
     * スライドの外観を保持するデータクラス
     */
    private data class Decor(
        val header: String,
        val content: String,
        val fourCornerColor: String,
        val contentColor: String
    )

    /**
     * スライドのページ変更を監視するリスナー
     */
    private inner class PageChangeListener : ViewPager.OnPageChangeListener {

        /**
         * Any change of scroll state, including the start of a drag, hides the slide title view.
         */
        override fun onPageScrollStateChanged(state: Int) {
            slideTitleView.visibility = View.GONE
        }

        /**
         * スライドが移動して選択された際の処理
         *
         * @param position 移動先のスライドpositionフィールド
         */
        override fun onPageSelected(position: Int) {
            showSlide(position)
            // onViewCreated turns showCompletionPrompt off for a report that is already completed,
            // so the dialog only appears once the report becomes completed while this screen is
            // open. Until the user answers yes, it appears again on every page selection.
            if (showCompletionPrompt && reportSource.isCompleted) {
                context?.also {
                    val title = getString(R.string.assessment_completed)
                    val message = getString(R.string.continue_browsing)

                    // 16 dp converted to pixels and used on all four sides of both text views; for
                    // example, density 2.0 gives 32 px.
                    val padding = Math.round(it.resources.displayMetrics.density * 16)

                    val titleView = TextView(it).apply {
                        text = title
                        textSize = 20f
                        setTypeface(typeface, Typeface.BOLD_ITALIC)
                        setPadding(padding, padding, padding, padding)
                    }

                    val messageView = TextView(it).apply {
                        text = message
                        textSize = 16f
                        setPadding(padding, padding, padding, padding)
                    }

                    val layout = LinearLayout(it).apply {
                        orientation = LinearLayout.VERTICAL
                        addView(titleView)
                        addView(messageView)
                    }

                    AlertDialog.Builder(it).apply {
                        setCancelable(true)
                        setView(layout)
                        setPositiveButton("OK", null)
                        // The kind number chosen here sets the action: yes (kind 0) stops further
                        // prompts and stays on the slides, and no (kind 1) pops the back stack to
                        // leave this screen.
                        setPositiveButton(R.string.yes, CompletionDialogListener(0))
                        setNegativeButton(R.string.no, CompletionDialogListener(1))
                    }.create().show()
                }
            }
        }

        /**
         * Called repeatedly while a page moves, so the keyboard is closed as soon as a swipe
         * starts.
         */
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            activity?.also { KeyboardHelper.hideKeyboard(it) }
        }

        /**
         * Maps kind to the action for a dialog button; the which argument is not used.
         */
        inner class CompletionDialogListener(private val kind: Int): DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {
                when (kind) {
                    0 -> showCompletionPrompt = false
                    1 -> activity!!.supportFragmentManager.popBackStack()
                    else -> throw NullPointerException()
                }
            }
        }
    }

    /**
     * スライドコンテンツを画面上に配置するアダプタ
     */
    private inner class SlidePagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        /**
         * One page per entry of slides, which onViewCreated fills before this adapter is attached.
         */
        override fun getCount(): Int = slides.size

        /**
         * Fields are checked in a fixed order, so a slide with a four-corner always becomes a help
         * page. A slide with every field null, such as a note slide whose note is null, falls
         * through to LastSlideFragment.
         */
        override fun getItem(position: Int): Fragment {
            val slide = slides[position]
            return when {
                slide.fourCorner != null -> slide.fourCorner!!.let {
                    HelpFragment.create(it.title, it.definition, it.color, false)
                }
                slide.question != null -> SlideQuestionFragment.newInstance(slide.question!!, this@ReportSlidesFragment)
                slide.note != null -> NoteFragment.create(slide.note!!)
                else -> LastSlideFragment()
            }
        }

    }

    companion object {
        /**
         * Start request shared by all instances: newInstance writes it and onViewCreated reads it.
         * It is not cleared after use, so it stays until the next newInstance call.
         */
        private var pendingSlide = Slide()

        /**
         * フラグメントを生成
         *
         * @param fourCorner 四項目表の要素
         * @param note 自由記述欄
         *
         * @return ReportSlidesFragment
         */
        fun newInstance(fourCorner: FourCorner?, note: Note?): ReportSlidesFragment {
            // Only fourCorner and note are set. The request must be stored before the fragment's
            // view is created, because onViewCreated reads it.
            pendingSlide =  Slide(fourCorner, note = note)
            return ReportSlidesFragment()
        }
    }

    /**
     * レイアウト
     */
    private lateinit var cursorLayout: LinearLayout
    lateinit var llTracker: LinearLayout
    private lateinit var slidePager: ViewPager
    private lateinit var slideTitleView: AnimatedTextView

    lateinit var reportSource: ReportSource
    private lateinit var slides: List<Slide>
    /**
     * Pager position of the shown slide; -1 means no start slide has been chosen yet.
     */
    private var currentSlide = -1
    /**
     * Index into reportSource.questions of the highlighted cursor cell, starting at the first
     * cell.
     */
    private var cursorIndex = 0
    private var menuItem: MenuItem? = null
    /**
     * Whether selecting a page may still raise the completion dialog.
     */
    private var showCompletionPrompt = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.f_report_question_list, container, false)
    }

    /**
     * Resets the activity header to an empty title on the header background colour, and tints the
     * menu item icon, when present, with the header text colour. From API 26 the tint is set on
     * the MenuItem; on older versions it is set on the icon drawable.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        (activity as MainActivity?)?.also {
            val textColor = resources.getColor(R.color.colorHeaderText, null)
            // toHexString of a colour int keeps the alpha byte, giving an #AARRGGBB string when
            // alpha is nonzero, a form that Color.parseColor accepts.
            val backgroundColor = "#" + Integer.toHexString(resources.getColor(R.color.colorHeaderBackground, null))
            it.setHeader("", backgroundColor)
            if (Build.VERSION.SDK_INT >= 26) {
                menuItem?.iconTintList = ColorStateList.valueOf(textColor)
            } else {
                menuItem?.icon?.setTintList(ColorStateList.valueOf(textColor))
            }
        }
    }

    /**
     * スライドを表示
     *
     * @param position 表示したいスライドのpositionフィールド
     */
    private fun showSlide(position: Int) {
        // The header and title colours come from the slide. A four-corner slide uses its own
        // colour for both. A question slide uses its segment's four-corner colour for the header
        // and the light primary colour for the title. The note slide uses the header background
        // colour, and any other slide gets white.
        val slide = slides[position]

        /**
         * ヘッダの外観
         */
        val decor = if (slide.fourCorner != null) {
            val title = slide.fourCorner!!.title ?: "Not available"
            val definition = slide.fourCorner!!.definition ?: "-"
            val color =  slide.fourCorner!!.color ?: "#ffffff"
            Decor(title, definition, color, color)
        } else if (slide.question?.segment_ != null) {
            val title = slide.question!!.segment_?.title ?: "Not available"
            val definition = slide.question!!.segment_?.fourCorner_?.definition ?: "-"
            val fourCornerColor = slide.question!!.segment_?.fourCorner_?.color ?: "#000000"
            val contentColor =  "#" + Integer.toHexString(resources.getColor(R.color.colorPrimaryLight, null))
            Decor(title, definition, fourCornerColor, contentColor)
        } else if (slide.note != null) {
            val title = getString(R.string.end_slide_title)
            val definition = getString(R.string.comment_help_text)
            val color = "#" + Integer.toHexString(resources.getColor(R.color.colorHeaderBackground, null))
            Decor(title, definition, color, color)
        } else {
            Decor("-", "-", "#ffffff", "#ffffff")
        }

        val colorInt = Color.parseColor(decor.contentColor)

        // 背景色の輝度から文字色（黒か白）を決める
        val r = Color.red(colorInt) * 0.299
        val g = Color.green(colorInt) * 0.587
        val b = Color.blue(colorInt) * 0.114

        // Weighted luminance, inverted to the range 0 to 1. White #ffffff sums to 255, giving gray
        // 0 and black text. Black gives gray 1 and white text. The cut-off is at half brightness.
        val gray = 1 - (r + g + b) / 255
        slideTitleView.setTextColor(if (gray < 0.5) Color.BLACK else Color.WHITE)

        (activity as MainActivity?)?.also {
            it.setHeader(decor.header, decor.fourCornerColor)
        }

        // Only question slides move the cursor, so header and note slides leave the last question
        // highlighted. The index is looked up in the unsorted questions list, which is the order
        // the cursor cells were added in.
        if (slide.question != null) {
            val index = reportSource.questions.indexOf(slide.question)
            cursorLayout.getChildAt(cursorIndex).setBackgroundColor(Color.TRANSPARENT)
            cursorLayout.getChildAt(index).setBackgroundColor(Color.WHITE)
            cursorIndex = index
        }

        currentSlide = position
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setHasOptionsMenu(true)

        // The report is taken from ReportManager's current report rather than from fragment
        // arguments, so it must be set before this view is created.
        reportSource = ReportManager.currentReport

        if (reportSource.isCompleted) {
            showCompletionPrompt = false
        }

        val slideElements = mutableListOf<Slide>()

        // A header slide is inserted whenever the four-corner id changes between consecutive
        // sorted questions. For example, ids 1, 1, 2 give header 1, q, q, header 2, q, then the
        // note, so a request for id 2 starts at position 3. A question without a segment has a
        // null id, which matches the initial null, so questions before any header get no header.
        var prevFourCorner: Int? = null
        for (question in reportSource.questions.sorted()) {
            if (question.segment_?.four_corner != prevFourCorner) {
                prevFourCorner = question.segment_?.four_corner
                // An id missing from fourCorners gives a null fourCorner, so that slide has every
                // field null and shows LastSlideFragment with the default decor.
                val fourCorner = FootballDataManager.fourCorners[prevFourCorner]
                slideElements.add(Slide(fourCorner))
                // Only the first matching header is taken, and only while currentSlide is -1. If
                // the view is recreated for the same instance, currentSlide keeps its previous
                // value, so the earlier position is reused.
                if (pendingSlide.fourCorner != null && currentSlide == -1 && pendingSlide.fourCorner!!.pk == prevFourCorner) {
                    currentSlide = slideElements.size - 1
                }
            }

            slideElements.add(Slide(question = question))
        }

        // The note slide is always last, and it is the start slide when a note was requested and
        // no header matched. It edits the report's own comment.
        slideElements.add(Slide(note = reportSource.comment))

        if (currentSlide == -1 && pendingSlide.note != null) {
            currentSlide = slideElements.size - 1
        }
        // A request that matched no slide (none, or a four-corner without questions) starts on
        // the first one.
        if (currentSlide == -1) currentSlide = 0

        slides = slideElements

        slideTitleView = view.findViewById(R.id.atv_slideable)
        cursorLayout = view.findViewById(R.id.ll_question_cursor)
        llTracker = view.findViewById(R.id.ll_question_tracker)
        slidePager = view.findViewById(R.id.vp_slides)

        // Attached only after slides is assigned, because getCount reads it. The listener is added
        // after currentItem is set, so the start page does not raise onPageSelected.
        slidePager.adapter = SlidePagerAdapter(childFragmentManager)
        slidePager.currentItem = currentSlide
        slidePager.addOnPageChangeListener(PageChangeListener())

        // A zero width with weight 1 gives every cell an equal share of the bar, one cell per
        // question.
        val cellParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f)

        for (i in 0 until reportSource.questions.size) {
            val question = reportSource.questions[i]

            View(context).also {
                it.layoutParams = cellParams
                it.setBackgroundColor(Color.TRANSPARENT)
                cursorLayout.addView(it)
            }

            View(context).also {
                it.layoutParams = cellParams
                it.setBackgroundColor(Color.TRANSPARENT)
                llTracker.addView(it)
                // A cell turns green when its question has a score other than SCORE_INVALID.
                if (question.score != Question.SCORE_INVALID) {
                    it.setBackgroundColor(Color.GREEN)
                }
            }
        }

        // Applies the header, title colour and cursor for the start slide here, since the page
        // listener is not triggered for it.
        showSlide(currentSlide)
    }

}
