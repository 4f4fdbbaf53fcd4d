/*
 * Edits one note's text in an EditText, copying each change straight into the note. create hands
 * the note to the instance, or onCreate falls back to the current report's comment. onViewCreated
 * wires the field, and onActivityCreated, which runs after it, fills the field and sets the
 * activity title from the note. The button hides the keyboard and goes back.
 */
package app.football.fragment

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.firebase.analytics.FirebaseAnalytics
import com.qualelia.footballplayer.R
import com.qualelia.footballsession.model.Note
import app.ui.progress.EmptyTextWatcher
import app.data.json.KeyboardHelper
import app.data.ReportManager
import app.ui.text.TextFormat
import androidx.fragment.app.Fragment

class NoteFragment : Fragment() {

    companion object {
        fun create(note: Note) = NoteFragment().also {
            it.note = note
        }
    }

    private lateinit var noteEditText: EditText
    private lateinit var fab: FloatingActionButton
    private lateinit var note: Note

    override fun onDestroyView() {
        super.onDestroyView()
        // Hides the keyboard when the view goes, so it does not stay open over the next screen.
        KeyboardHelper.hideKeyboard(activity!!)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Recreated by the system, the fragment has lost its note: the note it edits is the
        // current report's comment.
        if (!::note.isInitialized) note = ReportManager.currentReport.comment
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.ft_note, container, false)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Sets the title when the fragment turns invisible, and only for a non-blank title.
        if (!isVisibleToUser && !note.title.isBlank()) activity?.title = note.title
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // setText fires the watcher, so note.text is rewritten with the formatted text, and a null
        // text becomes an empty string.
        noteEditText.setText(note.text?.let { TextFormat.noteText(it) })
        if (!note.title.isBlank()) activity?.title = note.title
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        activity?.let {

        val value = note.title
        Log.d("ANALYTIC-byScreen", value.toString())
        if (value != null) FirebaseAnalytics.getInstance(it).setCurrentScreen(it, value, null)
        }

        noteEditText = view.findViewById(R.id.et_note)
        noteEditText.addTextChangedListener(object :EmptyTextWatcher(){
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Every change is written to the note at once; there is no separate save step.
                note.text = noteEditText.text.toString()
            }
        })
        note.hint?.let { noteEditText.hint = it }
        fab = view.findViewById(R.id.fab)
        fab.setOnClickListener {
                    activity?.let {
                        // The keyboard is hidden first, then the back press leaves this screen.
                        KeyboardHelper.hideKeyboard(it)
                        it.onBackPressed()
                    }
        }
    }
}
