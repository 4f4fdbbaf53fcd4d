/*
 * A toolbar that sends its title text and title colour to a child TextView with id custom_title
 * instead of the built-in title view.
 */
package com.qualelia.footballsession.view.custom_view

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.qualelia.footballplayer.R

class CustomToolbar : Toolbar {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun setTitle(title: CharSequence?) {
        // The layout must contain a custom_title child; otherwise the lookup returns null and the
        // next line throws. super.setTitle is never called, so the built-in title stays unset.
        val textView = findViewById<TextView>(R.id.custom_title)
        textView.text = title
        invalidate()
    }

    override fun setTitleTextColor(color: Int) {
        val textView = findViewById<TextView>(R.id.custom_title)
        textView.setTextColor(color)
        invalidate()
    }
}
