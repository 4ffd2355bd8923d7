/*
 * Each bind cancels any running pulse and resets alpha to 1. An animated bind then starts an
 * endless fade from 1 to 0.4 and back, and detaching from the window cancels it.
 */
package co.belrovel.onereader.feature.base.view.shimer

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * A loading placeholder frame: bound animated, its content pulses; bound still, it stays plain.
 */
class ShimmerFrameLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    private var pulse: ValueAnimator? = null

    fun bind(isAnimated: Boolean) {
        pulse?.cancel()
        // Resetting alpha keeps a recycled view that is bound still from staying half faded where
        // the cancelled pulse left it.
        alpha = 1f
        pulse = if (isAnimated) {
            ObjectAnimator.ofFloat(this, ALPHA, 1f, 0.4f).apply {
                duration = 800L
                repeatMode = ValueAnimator.REVERSE
                repeatCount = ValueAnimator.INFINITE
                start()
            }
        } else null
    }

    override fun onDetachedFromWindow() {
        pulse?.cancel()
        super.onDetachedFromWindow()
    }
}
