/*
 * Draws a touch feedback ripple onto a caller-supplied Canvas and drives its own redraws through a
 * ValueAnimator. The caller first calls showAndLoad or showNothingToLoad, which resets state and
 * starts an animator that runs the given invalidate runnable on every frame. It then calls start
 * with the touch point; start reads nothingToLoad, so it must come second. Each draw derives
 * radius, arc sweep and alpha from wall-clock time against the timeline that start stamped. When
 * the timeline finishes, draw clears enabled and the next animator update cancels the animator.
 */
package app.ui

import android.animation.Animator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.os.Handler
import android.os.Looper
import android.util.Log
import kotlin.math.roundToInt

class TouchRipple internal constructor() {

    private var touchX: Float = 0.0f
    private var touchY: Float = 0.0f

    private var enabled = false
    /**
     * Timeline stamps in epoch milliseconds set by start; draw measures each phase against them.
     */
    private var startTime: Long = 0
    private var fadeStartTime: Long = 0
    private var expandEndTime: Long = 0
    private var fadeEndTime: Long = 0

    /**
     * Selects the shrink-and-fade variant without the loading arc; it also shortens the timeline
     * in start.
     */
    private var nothingToLoad = false
    private var animator: ValueAnimator? = null
    /**
     * Run on every animator frame and once more when the animator is torn down.
     */
    private var invalidateRunnable: Runnable? = null
    /**
     * Posted once, 50 ms into the fade phase, then cleared so later frames do not post it again.
     */
    private var loadedRunnable: Runnable? = null

    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val arcBounds = RectF()

    private val density: Float = Resources.getSystem().displayMetrics.density
    /**
     * 80 dp in pixels, for example 160 px at density 2.
     */
    private val maxRadius: Int by lazy { (80f * density).roundToInt() }
    private val dirtyRect = Rect()

    /**
     * Main-thread handler used only to post loadedRunnable.
     */
    private val handler: Handler = Handler(Looper.getMainLooper())

    init {
        // Both paints get an 8 dp stroke width; the fill paint uses FILL style, so the width does
        // not change the circle it draws.
        val strokeSize = (8.0f * density).roundToInt()

        fillPaint.isDither = true
        fillPaint.style = Paint.Style.FILL
        fillPaint.color = 0xFF646363.toInt()
        // Fill alpha 130 and stroke alpha 255 are the starting values, restored again by restart
        // and by draw before the fade.
        fillPaint.alpha = 130
        fillPaint.strokeWidth = strokeSize.toFloat()

        strokePaint.isDither = true
        strokePaint.style = Paint.Style.STROKE
        strokePaint.strokeCap = Paint.Cap.BUTT
        strokePaint.strokeJoin = Paint.Join.BEVEL
        strokePaint.color = 0xFFFFFFFF.toInt()
        strokePaint.strokeWidth = strokeSize.toFloat()
    }

    fun cancel() {
        // With a null invalidate runnable, restart starts no new animator, but the old animator
        // still gets its final invalidate call.
        restart(false, false, null, null)
        Log.e(tag, "Cancel")
    }

    fun start(x: Float, y: Float) {
        startTime = System.currentTimeMillis()
        // Timeline: expand 200 ms, arc 500 ms (skipped when nothingToLoad), fade 300 ms; a loading
        // ripple ends 1000 ms after start and a nothing-to-load ripple after 500 ms.
        expandEndTime = startTime + 200
        fadeStartTime = if (nothingToLoad) expandEndTime else expandEndTime + 500
        fadeEndTime = fadeStartTime + 300
        touchX = x
        touchY = y
        updateBounds(maxRadius)
    }

    fun draw(canvas: Canvas) {
        if (enabled) {
            // Expansion, loading arc and fade-out phases, each clamped to [0, 1]
            val currentTime = System.currentTimeMillis().toDouble()
            // easeOut makes the expansion decelerate; at 100 ms, halfway through, the radius is
            // already 0.75 of maxRadius.
            val radiusScale = easeOut(((currentTime - startTime) / (expandEndTime - startTime)).coerceAtLeast(0.0).coerceAtMost(1.0).toFloat())

            // Fraction of the 500 ms arc phase that has elapsed; it drives the arc sweep from 0 to
            // 360 degrees.
            val pad = (currentTime - expandEndTime) / (fadeStartTime - expandEndTime)
            val shrinkRadiusScale = pad.coerceAtLeast(0.0).coerceAtMost(1.0).toFloat()

            val progress = ((currentTime - fadeStartTime) / (fadeEndTime - fadeStartTime)).coerceAtLeast(0.0).coerceAtMost(1.0).toFloat()

            // During the fade a loading ripple grows toward twice maxRadius, while a
            // nothing-to-load ripple shrinks to zero; at progress 0.5 with maxRadius 160 the
            // radius is 240 or 80 px.
            val radius = Math.round(maxRadius.toFloat() * (radiusScale + (if (nothingToLoad) -progress * 1.0f else progress * 1.0f)))
            updateBounds(radius)

            // Full opacity holds while the ripple expands and, for a loading ripple, until the arc
            // completes; && binds tighter than ||.
            if (radiusScale < 1.0f || shrinkRadiusScale < 1.0f && !nothingToLoad) {
                strokePaint.alpha = 255
                fillPaint.alpha = 130
            } else if (progress < 1.0f) {
                val runnable = loadedRunnable
                if (runnable != null) {
                    loadedRunnable = null
                    handler.postDelayed(runnable, 50)
                }
                // Alpha falls linearly, so progress 0.5 gives a stroke alpha of 128 and a fill
                // alpha of 65.
                strokePaint.alpha = (255f - 255f * progress).roundToInt()
                fillPaint.alpha = (130f - 130f * progress).roundToInt()
            } else {
                // The circle is still drawn this frame; onAnimationUpdate then sees enabled false
                // and cancels the animator.
                enabled = false
            }
            canvas.drawCircle(touchX, touchY, radius.toFloat(), fillPaint)
            // The arc starts at the top of the circle (270 degrees) and sweeps clockwise.
            if (shrinkRadiusScale > 0.0f && !nothingToLoad) {
                canvas.drawArc(arcBounds, 270.0f, shrinkRadiusScale * 360.0f, false, strokePaint)
            }
        }
    }

    fun showNothingToLoad(invalidateRunnable: Runnable?) {
        restart(isEnabled = true, nothingToLoad = true, invalidateRunnable, loadedRunnable = null)
    }

    fun showAndLoad(invalidateRunnable: Runnable?, loadedRunnable: Runnable?) {
        restart(isEnabled = true, nothingToLoad = false, invalidateRunnable, loadedRunnable)
    }

    private fun updateBounds(radius: Int) {
        // The arc is inset to 82% of the radius, so radius 160 gives a 262 px square centred on
        // the touch point.
        val pad = (radius * 0.82f).roundToInt()
        val top = touchY - pad.toFloat()
        val left = touchX - pad.toFloat()
        arcBounds.set(left, top, left + (pad * 2).toFloat(), top + (pad * 2).toFloat())
        arcBounds.roundOut(dirtyRect)
    }

    @SuppressLint("Recycle")
    private fun restart(isEnabled: Boolean, nothingToLoad: Boolean, invalidateRunnable: Runnable?, loadedRunnable: Runnable?) {
        enabled = isEnabled
        this.nothingToLoad = nothingToLoad
        // The old animator is cancelled before the runnable fields are replaced, so its final
        // invalidate call goes to the old runnable.
        cancelAnimator()

        this.invalidateRunnable = invalidateRunnable
        this.loadedRunnable = loadedRunnable

        // Without an invalidate runnable no animator is created, and this class triggers no
        // redraws.
        val valueAnimator: ValueAnimator? = invalidateRunnable?.let {
            ValueAnimator.ofFloat(0.0f, 1.0f).clone().apply {
                // 2000 ms is longer than either timeline, so the ripple normally ends when draw
                // disables it, not when the animator ends.
                duration = 2000
                addUpdateListener { animation -> onAnimationUpdate(it, animation) }
                addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) = Unit
                    override fun onAnimationRepeat(animation: Animator) = Unit
                    override fun onAnimationCancel(animation: Animator) {
                        it.run()
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        // End events from an animator that is no longer current are ignored.
                        if (animation == this@TouchRipple.animator) {
                            cancelAnimator()
                        }
                    }
                })
            }
        }

        if (enabled) {
            Log.e(tag, "isRunning :== $enabled")
            fillPaint.alpha = 130
            strokePaint.alpha = 255
        }

        animator = valueAnimator
        Log.e(tag, "mInvalidateAnimation :== $valueAnimator")
        animator?.start()
    }

    private fun onAnimationUpdate(runnable: Runnable, animator: ValueAnimator) {
        runnable.run()
        if (!enabled) {
            cancelAnimator()
        }
    }

    private fun cancelAnimator() {
        if (animator != null) {
            // Runs the invalidate runnable one last time, then drops it.
            invalidateRunnable?.run()
            invalidateRunnable = null
            (animator as ValueAnimator).apply {
                // The field is cleared and the listeners are removed before cancel, so this cancel
                // does not reach the listeners set up in restart.
                animator = null
                removeAllListeners()
                removeAllUpdateListeners()
                cancel()
            }
        }
    }

    companion object EaseOut {
        private val tag = TouchRipple::class.java.simpleName

        private fun easeOut(interpolation: Float): Float {
            // Quadratic ease-out with slope 2 at 0 and slope 0 at 1; for example, 0.5 maps to
            // 0.75.
            return interpolation * (2 - interpolation)
        }
    }
}
