/*
 * Binds FormItem rows into a RecyclerView and sends edits back to the FormListener. Text rows
 * write typed text straight into their item and report it through onFormEvent. Option rows open an
 * OptionsFragment wired to an OptionsController. Date rows open a DatePickerDialog, and photo rows
 * start the item's image picker. Every row inflates one layout and shows only the value view for
 * its type. A per-holder binding flag keeps setText during binding from being reported as typing.
 */
package app.football.fragment

import android.app.DatePickerDialog
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.data.ApiClient
import app.data.json.FragmentImagePicker
import app.ui.progress.EmptyTextWatcher
import com.qualelia.footballplayer.R
import com.squareup.picasso.Picasso
import java.text.DateFormat
import java.text.ParseException
import java.util.Calendar
import java.util.Locale

/**
 * Shows FormItems as editable rows. A form for a list view is always editable; any other form
 * only while in edit mode.
 */
class FormAdapter(
    private val activity: FragmentActivity,
    items: MutableList<FormItem>,
    private val listener: FormListener,
    private val forListView: Boolean
) : FilterableAdapter<FormItem>(activity, items) {

    /**
     * Changing this does not rebind any rows. Text fields take the new enabled state only the next
     * time they are bound.
     */
    private var editMode = false

    fun setEditMode(editMode: Boolean) {
        this.editMode = editMode
    }

    fun isEditMode() = editMode

    /**
     * Decides both whether text fields are enabled and whether row clicks do anything.
     */
    private fun isEditable() = forListView || editMode

    /**
     * Returns the first row with this label, so with duplicate names the earliest row wins; a
     * missing name gives null.
     */
    fun findItem(name: String): FormItem? = items.firstOrNull { it.name == name }

    /**
     * Valid when every text and options row has a value.
     */
    fun isFormValid() = items.none { (it.type == 0 || it.type == 1) && it.value.isNullOrBlank() }

    /**
     * The row type doubles as the view type, although onCreateViewHolder inflates the same layout
     * for every type.
     */
    override fun getItemViewType(position: Int) = items[position].type

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return FormViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.i_form, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder !is FormViewHolder) return
        val item = items[position]
        holder.label.text = item.name
        // Each type shows one value view: type 0 an editable field, types 1 and 4 plain text, type
        // 5 the photo. Type 7 shows only the label.
        holder.valueField.visibility = if (item.type == 0) View.VISIBLE else View.GONE
        holder.valueText.visibility = if (item.type == 1 || item.type == 4) View.VISIBLE else View.GONE
        holder.photo.visibility = if (item.type == 5) View.VISIBLE else View.GONE
        when (item.type) {
            0 -> {
                // While binding is true the text watcher returns early, so refilling a recycled
                // field is not taken as an edit and fires no onFormEvent.
                holder.binding = true
                // setText runs only when the text differs, with a null value compared as empty.
                // This avoids resetting the field while it already holds the item's text.
                if (holder.valueField.text.toString() != (item.value ?: "")) holder.valueField.setText(item.value)
                holder.binding = false
                holder.valueField.hint = item.hint
                holder.valueField.isEnabled = isEditable()
            }
            // A blank value shows the hint instead, so an option or date not yet picked shows its
            // prompt.
            1, 4 -> holder.valueText.text = if (item.value.isNullOrBlank()) item.hint else item.value
            5 -> bindPhoto(holder.photo, item)
        }
    }

    /**
     * Chooses the image in order: a bitmap just picked, then the stored server image, then the
     * default drawable.
     */
    private fun bindPhoto(view: ImageView, item: FormItem) {
        val bitmap: Bitmap? = item.imagePicker?.bitmap
        when {
            bitmap != null -> view.setImageBitmap(bitmap)
            // Picasso shows the default drawable while the server image loads.
            !item.imageUrl.isNullOrBlank() -> Picasso.get().load(ApiClient.buildUrl(item.imageUrl))
                .placeholder(R.drawable.ic_player_photo).into(view)
            else -> view.setImageResource(R.drawable.ic_player_photo)
        }
    }

    private fun onRowClick(position: Int) {
        // A click during a layout change gives NO_POSITION and is ignored. On a read-only form
        // every row click is ignored.
        if (position == RecyclerView.NO_POSITION || !isEditable()) return
        val item = items[position]
        when (item.type) {
            1 -> {
                // The options screen title falls back from title to hint to name, and the second
                // argument is always empty.
                val fragment = OptionsFragment.newInstance(item.title ?: item.hint ?: item.name, "")
                fragment.items = item.items
                fragment.selectedPosition = position
                // The starting state is the option whose toString equals the stored value, or null
                // if none does, so Selector.select ignores a re-pick of it. index is this row,
                // which Finisher redraws.
                fragment.controller = OptionsController(this, listener, StateHolder().also {
                    it.value = item.items?.firstOrNull { option -> option.toString() == item.value }
                    it.index = position
                })
                listener.navigateTo(fragment)
            }
            4 -> pickDate(item, position)
            // Without a picker the click does nothing. The callback only reports that loading has
            // finished, whether or not it succeeded.
            5 -> item.imagePicker?.let { picker ->
                picker.callback = object : FragmentImagePicker.ImageCallback() {
                    override fun onImageLoaded(success: Boolean, bitmap: Bitmap?) {
                        listener.onLoadingStateChanged(false)
                    }
                }
                picker.pickImage()
            }
        }
    }

    /**
     * Dates are shown in the full UK style, the form the profile reads them back in.
     */
    private fun pickDate(item: FormItem, position: Int) {
        // Parsing and formatting use the same formatter, so the text stored for a picked date is
        // read back to the same day the next time the dialog opens.
        val format = DateFormat.getDateInstance(DateFormat.FULL, Locale.UK)
        val calendar = Calendar.getInstance()
        try {
            // A null value leaves the calendar at today. Text that cannot be parsed is logged and
            // also leaves today as the dialog's starting date.
            item.value?.let { calendar.time = format.parse(it) }
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        // month is zero-based in both DatePickerDialog and Calendar, so it passes straight through
        // without adjustment.
        DatePickerDialog(activity, { _, year, month, day ->
            calendar.set(year, month, day)
            // The date is written to the item directly and only the row is redrawn; no onFormEvent
            // is sent for date rows.
            item.value = format.format(calendar.time)
            notifyItemChanged(position)
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show()
    }

    /**
     * Holds one row's views. Its listeners are attached once per holder and read adapterPosition
     * when the event happens, so they follow the holder as it is recycled.
     */
    inner class FormViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val label: TextView = view.findViewById(R.id.tv_label)
        val valueField: EditText = view.findViewById(R.id.et_value)
        val valueText: TextView = view.findViewById(R.id.tv_value)
        val photo: ImageView = view.findViewById(R.id.iv_photo)
        /**
         * True only while onBindViewHolder is calling setText on valueField.
         */
        var binding = false

        init {
            view.setOnClickListener { onRowClick(adapterPosition) }
            photo.setOnClickListener { onRowClick(adapterPosition) }
            valueField.addTextChangedListener(object : EmptyTextWatcher() {
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    val position = adapterPosition
                    // Skips programmatic text and rows that are no longer in the adapter.
                    if (binding || position == RecyclerView.NO_POSITION) return
                    // The item is updated before the listener is told, so isFormValid already
                    // counts this text when onFormEvent runs.
                    items[position].value = s.toString()
                    listener.onFormEvent(StateHolder().also {
                        it.value = s.toString()
                        it.index = position
                    })
                }
            })
        }
    }
}
