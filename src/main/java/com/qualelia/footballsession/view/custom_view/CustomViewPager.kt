/*
 * A ViewPager that cannot be swiped until setPagingEnabled(true) is called. Pages can still be
 * changed from code while swiping is off.
 */
package com.qualelia.footballsession.view.custom_view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

class CustomViewPager(context: Context, attrs: AttributeSet) : ViewPager(context, attrs) {
    private var pagingEnabled = false

    fun setPagingEnabled(enabled: Boolean) {
        this.pagingEnabled = enabled
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // When paging is disabled, && short-circuits, so ViewPager never sees the event and it is
        // left to the child views.
        return pagingEnabled && super.onInterceptTouchEvent(ev)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        return pagingEnabled && super.onTouchEvent(ev)
    }
}
