/*
 * A text view that bobs for as long as it is attached to a window. Attaching creates and starts an
 * endless animator, and detaching or calling stopAnimation cancels it and drops it. isRunning is
 * true exactly while the animator reference is set.
 */
package com.qualelia.footballsession.view.custom_view

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.appcompat.widget.AppCompatTextView
import app.football.core.ui.anim.TranslationUpdateListener

class AnimatedTextView (context: Context, attrs: AttributeSet) :
    AppCompatTextView(context, attrs) {
    private var animator: ValueAnimator? = null

    val isRunning: Boolean
        get() = animator != null

    fun stopAnimation() {
        // The guard makes repeated stops a no-op, and isRunning stays false until the next attach.
        if (isRunning) {
            animator?.cancel()
            animator?.removeAllUpdateListeners()
            animator = null
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Each 800 ms cycle runs 0 to 20 and back to 0 with easing, so RESTART begins the next
        // cycle where the last one ended. The values go to TranslationUpdateListener together with
        // 1.
        animator = ValueAnimator.ofInt(0, 20, 0).apply {
            repeatMode = ValueAnimator.RESTART
            repeatCount = ValueAnimator.INFINITE
            interpolator = AccelerateDecelerateInterpolator()
            duration = 800
            addUpdateListener(TranslationUpdateListener(this@AnimatedTextView, 1))
            start()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stopAnimation()
    }
}
