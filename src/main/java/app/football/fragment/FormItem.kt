/*
 * A plain holder for one form row. value is its only field that changes after construction: typing
 * and date picks in FormAdapter write it, and so does the text property.
 */
package app.football.fragment

import app.data.json.FragmentImagePicker

/**
 * One row of a FormAdapter. Types: 0 text, 1 options, 4 date, 5 photo, 7 information. name is the
 * row's label and its key for FormAdapter.findItem.
 */
class FormItem(
    val type: Int = 0,
    val title: String? = null,
    val name: String,
    mandatory: Boolean = false,
    var value: String? = null,
    val hint: String? = null,
    val items: List<*>? = null,
    selection: Any? = null,
    edittable: Boolean = false,
    format: Any? = null,
    val imagePicker: FragmentImagePicker? = null,
    val imageUrl: String? = null,
    tag: Any? = null
) {
    /**
     * The row's text, the same as value.
     */
    var text: String?
        get() = value
        set(text) {
            value = text
        }
}
