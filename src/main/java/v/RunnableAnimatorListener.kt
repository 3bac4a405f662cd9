package v

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

/**
 * Runs [action] once when the animation ends, then leaves the animator.
 */
class RunnableAnimatorListener(private val action: Runnable) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        animation.removeListener(this)
        action.run()
    }
}
