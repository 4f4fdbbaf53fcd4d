/*
 * A horizontal row of ten dots, each rising and falling forever, with start times staggered to
 * form a wave. The first attach creates the dots and their animators and keeps the animators in a
 * list. Later attaches restart the stored animators, and detaching cancels them.
 */
package com.qualelia.footballsession.view.custom_view

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import com.qualelia.footballplayer.R
import kotlin.math.roundToInt

class WaveLoadingView(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {
    private val animators = mutableListOf<ObjectAnimator>()

    init {
        orientation = HORIZONTAL
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Attached again, the dots made the first time bounce again rather than ten more.
        if (animators.isNotEmpty()) {
            animators.forEach { it.start() }
            return
        }
        repeat(10) { index ->
            val dot = TextView(context).apply {
                setText(R.string.dot)
                setTextColor(Color.WHITE)
                // The size is 14 times the system density, rounded; for example, density 2.0 gives
                // 28, which setTextSize then reads as sp.
                textSize = (14f * Resources.getSystem().displayMetrics.density).roundToInt().toFloat()
            }
            addView(dot)
            // A holder with one value animates from the current value to it, so X stays at 0 while
            // Y moves up to -20 px. REVERSE then brings each dot back down over the next 300 ms.
            val animator = ObjectAnimator.ofPropertyValuesHolder(
                dot,
                PropertyValuesHolder.ofFloat(TRANSLATION_X, 0f),
                PropertyValuesHolder.ofFloat(TRANSLATION_Y, -20f),
            ).apply {
                repeatCount = ValueAnimator.INFINITE
                repeatMode = ValueAnimator.REVERSE
                duration = 300
                // Dot i starts (i + 1) × 100 ms after start(), from 100 ms up to 1000 ms, and the
                // delay applies again each time the animators restart on attach.
                startDelay = ((index + 1) * 100L)
            }
            animator.start()
            animators.add(animator)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // The animators repeat forever, so they are cancelled on detach and started on attach.
        animators.forEach {
            it.cancel()
            it.removeAllListeners()
        }
    }
}
