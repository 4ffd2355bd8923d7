package app.animation

import android.animation.Animator

/**
 * [Animator.AnimatorListener] with empty default implementations, so that only
 * [onAnimationEnd] has to be implemented.
 */
interface AnimationListener : Animator.AnimatorListener {

    override fun onAnimationStart(animation: Animator?) {
    }

    override fun onAnimationCancel(animation: Animator?) {
    }

    override fun onAnimationRepeat(animation: Animator?) {
    }
}
