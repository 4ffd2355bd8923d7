package blink

import android.animation.ValueAnimator

/**
 * Blinks the page boxes when they are shown: the alpha goes 0 → 1 → 0 twice.
 */
class BoxBlinkAnimation {

    private var animator: ValueAnimator? = null

    fun start(onAlpha: (Float) -> Unit) {
        animator?.cancel()
        animator = ValueAnimator.ofFloat(0f, 1f, 0f, 1f, 0f).apply {
            duration = 1200L
            addUpdateListener { onAlpha(it.animatedValue as Float) }
            start()
        }
    }
}
