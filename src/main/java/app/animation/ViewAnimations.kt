package app.animation

import android.animation.Animator
import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.content.res.ColorStateList
import android.os.Build
import android.util.Size
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.DecelerateInterpolator
import android.widget.ProgressBar
import android.widget.TextView

import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView

import co.belrovel.onereader.R

/**
 * Inflates the layout [layoutId] using this ViewGroup as the parent.
 *
 * @param layoutId Layout resource ID to inflate.
 * @param attachToRoot Whether the inflated view is attached to this ViewGroup. Default is false.
 */
fun ViewGroup.inflate(layoutId: Int, attachToRoot: Boolean = false): View =
    LayoutInflater.from(context).inflate(layoutId, this, attachToRoot)

/**
 * Toggles the visibility of a view between VISIBLE and GONE based on a boolean value.
 *
 * @param shouldShow If true, the view becomes visible; otherwise, it becomes gone.
 */
fun View.toggleVisibility(shouldShow: Boolean) {
    // GONE also frees the layout space; use makeInvisible to keep it.
    if (shouldShow) makeVisible() else hideGone()
}

/**
 * Makes the view visible.
 */
fun View.makeVisible() { visibility = View.VISIBLE }

/**
 * Makes the view gone.
 */
fun View.hideGone() { visibility = View.GONE }

/**
 * Makes the view invisible.
 */
fun View.makeInvisible() { visibility = View.INVISIBLE }

/**
 * Smoothly fades the view's opacity to the specified [alpha] over a given [duration].
 *
 * @param alpha Target opacity (0.0 to 1.0).
 * @param duration Animation duration in milliseconds. Default is 300ms.
 */
fun View.fadeTo(alpha: Float, duration: Long = 300L) {
    // ViewPropertyAnimator starts from the current alpha, unlike fadeIn and fadeOut, which jump to
    // 0 or 1 first.
    animate().alpha(alpha).setDuration(duration).start()
}

/**
 * Fades the view in from transparent to fully visible.
 */
fun View.fadeIn() = ObjectAnimator.ofFloat(this, "alpha", 0f, 1f).apply {
    // Always starts from 0, even if the view is already partly visible.
    duration = 300L
}.start()

/**
 * Fades the view out from visible to transparent.
 */
fun View.fadeOut() = ObjectAnimator.ofFloat(this, "alpha", 1f, 0f).apply {
    duration = 300L
}.start()

/**
 * Slides the view vertically in or out based on a boolean [hide].
 *
 * If the view is laid out and stable, it slides immediately.
 * If the view's layout is not finished, it waits for the layout change listener.
 *
 * @param hide If true, the view slides up by its height; if false, it slides back to its original
 *             position and is made visible.
 */
fun View.slideVertically(hide: Boolean) {
    // Animate at once only when layout is done and none is pending, because before that height can
    // still be 0 or stale and the slide distance would be wrong.
    if (ViewCompat.isLaidOut(this) && !isLayoutRequested) {
        // View is already laid out and stable, slide immediately
        ObjectAnimator.ofFloat(this, "translationY", if (hide) -height.toFloat() else 0f).apply {
            duration = 300L
            start()
            // Only showing changes visibility. A hidden view stays VISIBLE, moved up by its
            // height.
            if (!hide) makeVisible()
        }
    } else {
        // Wait for the view to be laid out before animating
        addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                view: View, left: Int, top: Int, right: Int, bottom: Int,
                oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
            ) {
                // Remove the listener first so it fires only once; otherwise every later layout
                // pass would replay the slide.
                view.removeOnLayoutChangeListener(this)
                // height is read here, after layout, so the distance matches the laid-out view.
                // For example, a height of 80 animates translationY to -80.
                ObjectAnimator.ofFloat(this@slideVertically, "translationY", if (hide) -height.toFloat() else 0f).apply {
                    duration = 300L
                    start()
                    if (!hide) makeVisible()
                }
            }
        })
    }
}

/**
 * Perform a vertical translation animation on the view to slide it in from the bottom or out towards the bottom.
 *
 * @param shouldHide If true, the view is translated to the bottom. If false, the view is translated to its original position.
 * @param onHide Additional actions to be performed when the animation completes.
 * @param translationValue Optional parameter indicating how many pixels to translate.
 *                         If null, the view translates by its own height.
 */
fun View.slideHide(shouldHide: Boolean, onHide: (() -> Unit)? = null, translationValue: Float? = null) {
    // Use the provided translationValue or default to the view's height
    val translation = translationValue ?: height.toFloat()

    // Create an ObjectAnimator to translate the view vertically
    val animator = ObjectAnimator.ofFloat(this, "translationY", if (shouldHide) 0f else translation, if (shouldHide) translation else 0f).apply {
        // Set a listener to perform additional actions when the animation ends
        addListener(object : AnimationListener {
            // Runs when either direction finishes, not only when hiding.
            override fun onAnimationEnd(animation: Animator?) {
                onHide?.invoke()
            }
        })
    }

    // Ensure the view is visible before starting the animation
    this.makeVisible()

    // Set the animation duration and start the animation
    animator.duration = 300L
    // The start and end values are fixed, so the view jumps to the start value first. For a 120 px
    // view with shouldHide true, it moves from 0 to 120; with false, from 120 back to 0.
    animator.start()
}

/**
 * Animates a TextView's text color between two color resources.
 *
 * @param startColor Starting color resource ID.
 * @param endColor Ending color resource ID.
 * @param reverse If true, the direction of animation is reversed.
 */
fun TextView.animateTextColorChange(@ColorRes startColor: Int, @ColorRes endColor: Int, reverse: Boolean) {
    // reverse swaps the two ends, so the same pair of resources can animate both ways.
    val fromColor: Int = if (reverse) ContextCompat.getColor(context, endColor) else ContextCompat.getColor(context, startColor)
    val toColor: Int = if (reverse) ContextCompat.getColor(context, startColor) else ContextCompat.getColor(context, endColor)
    ValueAnimator.ofObject(ArgbEvaluator(), fromColor, toColor).apply {
        duration = 300L
        addUpdateListener {
            applyTextColor(it)
        }
    }.start()
}

/**
 * Applies a color animation to the text of the TextView.
 * This function is designed to be used with ValueAnimator to smoothly transition between colors.
 * It sets the text color of the TextView based on the animated value provided by the ValueAnimator.
 *
 * @param animator The ValueAnimator used for the color transition. It should be configured to produce values that represent colors.
 */
fun TextView.applyTextColor(animator: ValueAnimator) {
    val value = animator.animatedValue
    // The cast holds because the animator was built with Int colors and ArgbEvaluator, which
    // produces Int values.
    setTextColor((value as Int))
}

/**
 * Animates a View's background tint between two color resources.
 *
 * @param startColor Starting color resource ID.
 * @param endColor Ending color resource ID.
 * @param reverse If true, the direction of animation is reversed.
 */
fun View.animateBackgroundTintChange(@ColorRes startColor: Int, @ColorRes endColor: Int, reverse: Boolean) {
    val fromColor: Int = if (reverse) ContextCompat.getColor(context, endColor) else ContextCompat.getColor(context, startColor)
    val toColor: Int = if (reverse) ContextCompat.getColor(context, startColor) else ContextCompat.getColor(context, endColor)
    ValueAnimator.ofObject(ArgbEvaluator(), fromColor, toColor).apply {
        duration = 300L
        addUpdateListener {
            applyBackgroundTint(it)
        }
    }.start()
}

/**
 * Applies a color animation to the background tint of the View.
 * This function is designed to be used with ValueAnimator to smoothly transition between colors.
 * It sets the background tint of the View based on the animated value provided by the ValueAnimator.
 *
 * @param animator The ValueAnimator used for the color transition. It should be configured to produce values that represent colors.
 */
fun View.applyBackgroundTint(animator: ValueAnimator) {
    val value = animator.animatedValue
    // Replaces the whole tint list with one color that applies to every state.
    backgroundTintList = ColorStateList.valueOf((value as Int))
}

/**
 * Animates the progress of a ProgressBar to a new value with smooth animation effects.
 * This function handles API levels below 24 separately because the animated setProgress overload is not available there.
 * For API level 24 and above, it utilizes the setProgress method along with a true value to enable animation.
 *
 * @param newValue The target progress value to animate to.
 */
fun ProgressBar.setProgressAnimated(newValue: Int) {
    // The two-argument setProgress overload exists only from API 24 (N).
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        setProgress(newValue, true)
    } else {
        // With one value, the animator starts from the current progress and uses the
        // setProgress(int) setter via the "progress" property name.
        ObjectAnimator.ofInt(this, "progress", newValue).apply {
            duration = 300
            interpolator = DecelerateInterpolator()
            start()
        }
    }
}

/**
 * Animates the View out of view to the left by translating its X-axis to a negative value equal to its width.
 * This effectively slides the View off the screen by making it appear as if it's being hidden to the left.
 * The movement includes an alpha transition that fades the view out as it slides.
 *
 * @param end Optional lambda function to be executed once the animation has completed.
 */
fun View.slideOutLeft(end: (() -> Unit)? = null) {
    // The width is read when the animation starts, so a view that is not laid out (width 0) only
    // fades. The view is left transparent and shifted, and the caller must reset it to reuse it.
    PropertyValuesHolder.ofFloat(View.ALPHA, 1f, 0f).also { alpha ->
        PropertyValuesHolder.ofFloat(View.TRANSLATION_X, 0f, -width.toFloat()).also { translate ->
            ObjectAnimator.ofPropertyValuesHolder(this, alpha, translate).apply {
                duration = 300
                interpolator = DecelerateInterpolator()
                addListener(object : AnimationListener {
                    override fun onAnimationEnd(animation: Animator?) {
                        end?.invoke()
                    }
                })
                start()
            }
        }
    }
}

/**
 * Animates the View out of view to the right with a translate animation defined by PropertyValuesHolder objects.
 * It simultaneously applies alpha and translate X properties to create the exit effect where the View
 * goes from fully visible to invisible and moves to the right by its width.
 *
 * @param end Optional Function to be executed at the end of the animation. If provided, the lambda is invoked
 *            after the animation completes.
 */
fun View.slideOutRight(end: (() -> Unit)? = null) {
    // Like slideOutLeft, but moves by +width. Alpha 0 and the shift remain after the end callback.
    PropertyValuesHolder.ofFloat(View.ALPHA, 1f, 0f).also { alpha ->
        PropertyValuesHolder.ofFloat(View.TRANSLATION_X, 0f, width.toFloat()).also { translate ->
            ObjectAnimator.ofPropertyValuesHolder(this, alpha, translate).apply {
                duration = 300
                interpolator = DecelerateInterpolator()
                addListener(object : AnimationListener {
                    override fun onAnimationEnd(animation: Animator?) {
                        end?.invoke()
                    }
                })
                start()
            }
        }
    }
}

/**
 * Animates the View into view from the right by translating its X-axis initially to the right
 * (by an amount equal to its width) and then back to zero, simultaneously navigating from an alpha of zero
 * (fully transparent) to an alpha of one (fully opaque). This function is a utility for creating a fade-in
 * and slide effect when a view enters the screen.
 *
 * The animation applies a DecelerateInterpolator to create a deceleration effect towards the end of the
 * animation. The animation duration is set to 300ms.
 */
fun View.fadeInFromRight() {
    // The view jumps to width px to the right with alpha 0, then eases back. For example, with
    // width 200 it goes from 200 to 0.
    PropertyValuesHolder.ofFloat(View.ALPHA, 0f, 1f).also { alpha ->
        PropertyValuesHolder.ofFloat(View.TRANSLATION_X, width.toFloat(), 0f).also { translate ->
            ObjectAnimator.ofPropertyValuesHolder(this, alpha, translate).apply {
                duration = 300
                interpolator = DecelerateInterpolator()
                start()
            }
        }
    }
}

/**
 * Animates the View into view from the left by translating its X-axis initially off-screen to the left
 * (by an amount equal to its width) and then back to zero, simultaneously navigating from an alpha of zero
 * (fully transparent) to an alpha of one (fully opaque). This creates a fade-in and slide effect when
 * the view enters the screen from the left.
 *
 * The animation applies a DecelerateInterpolator to create a deceleration effect towards the end of the
 * animation. The animation duration is set to 300ms.
 */
fun View.fadeInFromLeft() {
    // Starts at -width, so with width 0 the view only fades in.
    PropertyValuesHolder.ofFloat(View.ALPHA, 0f, 1f).also { alpha ->
        PropertyValuesHolder.ofFloat(View.TRANSLATION_X, -width.toFloat(), 0f).also { translate ->
            ObjectAnimator.ofPropertyValuesHolder(this, alpha, translate).apply {
                duration = 300
                interpolator = DecelerateInterpolator()
                start()
            }
        }
    }
}

/**
 * Keeps 8 times RecyclerView's default number of off-screen views (2) ready for reuse.
 */
fun RecyclerView.expandRecyclerCache() {
    // A stock RecyclerView has no field "V" (a name from an obfuscated build): the cache size is
    // set through its public setter.
    setItemViewCacheSize(2 * 8)
}

/**
 * Retrieves the dimensions of a View as a [Size] object.
 *
 * @return A [Size] object that represents the width and height of the View.
 * The returned [Size] object contains the width and height as integer values in pixels.
 */
fun View.getViewSize() = Size(width, height)

/**
 * Animates the View exit from left to right by applying the "or_left_to_right_exit_animation"
 * animation resource from the 'res/anim/' directory.
 *
 * @param end Optional callback invoked at the end of the animation, allowing to perform actions
 * after the animation completes.
 */
fun View.animateExitLeftToRight(end: (() -> Unit)? = null) {
    AnimationUtils.loadAnimation(context, R.anim.or_left_to_right_exit_animation).apply {
        // With fillAfter false the view returns to its untransformed look when the animation ends,
        // so hiding it belongs in the end callback.
        fillAfter = false
        setAnimationListener(object : Animation.AnimationListener {
            // The override must return Unit, so a null end still yields Unit.
            override fun onAnimationEnd(animation: Animation?) = end?.invoke() ?: Unit
            override fun onAnimationRepeat(animation: Animation?) {}
            override fun onAnimationStart(animation: Animation?) {}
        })
    }.also { startAnimation(it) }
}

/**
 * Applies an enter animation to the View from right to left using the "or_right_to_left_enter_animation"
 * animation resource. This functionality assumes that there is an animation resource named
 * "or_right_to_left_enter_animation" located in your application's 'res/anim/' directory.
 */
fun View.animateEnterRightToLeft() = AnimationUtils.loadAnimation(context, R.anim.or_right_to_left_enter_animation).apply {
    animation = this
}.start()
