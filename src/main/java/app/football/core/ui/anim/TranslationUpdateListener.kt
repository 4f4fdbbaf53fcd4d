/*
 * An animator callback that copies each animated value onto one translation axis of a text view.
 */
package app.football.core.ui.anim

import android.animation.ValueAnimator
import android.widget.TextView

/**
 * Moves the view by the animator's current value in pixels: sideways in mode 1, else up and down.
 */
class TranslationUpdateListener(private val view: TextView, private val mode: Int) :
    ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        // The animator must produce Int values, as ValueAnimator.ofInt does; a float-valued
        // animator would make this cast throw.
        val offset = (animation.animatedValue as Int).toFloat()
        if (mode == 1) view.translationX = offset else view.translationY = offset
    }
}
