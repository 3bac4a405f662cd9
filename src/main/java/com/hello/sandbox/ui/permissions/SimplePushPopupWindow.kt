/*
 * A popup window that slides a permission bubble in from the top of the activity and slides it out
 * on dismiss. The init block puts the inflated bubble layout inside a PushBubbleFrame, builds both
 * animators on that frame, and sets the frame as the window content. show starts the enter
 * animation and places the window. Every dismiss plays the exit animation first, then calls
 * PopupWindow.dismiss. The frame turns an upward swipe of more than 5 dp into the exit action,
 * which also goes through the animated dismiss.
 */
package com.hello.sandbox.ui.permissions

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.widget.FrameLayout
import android.widget.PopupWindow
import com.hello.miheapp.R
import com.hello.sandbox.common.util.MetricsUtil
import kb.ExitAction
import top.drararen.blackboxa.databinding.CommonPermissionPushBubbleBinding
import v.RunnableAnimatorListener
import v.VFrame

class SimplePushPopupWindow(
    val act: Activity,
    permissionTitle: String,
    permissionDesc: String)
    : PopupWindow() {

    private val binding: CommonPermissionPushBubbleBinding

    private val showAnim: Animator
    private val hideAnim: Animator

    init {
        val layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Inflated with no parent, so the frame's addView supplies the wrap-content params.
        val bubbleView = LayoutInflater.from(act).inflate(R.layout.common_permission_push_bubble, null)

        binding = CommonPermissionPushBubbleBinding.bind(bubbleView)
        binding.title.setText(permissionTitle)
        binding.desc.setText(permissionDesc)

        val pushBubbleFrame = PushBubbleFrame(act)
        pushBubbleFrame.isClickable = true
        val paddingVerticalH = MetricsUtil.DP_12
        pushBubbleFrame.setPadding(MetricsUtil.DP_8, paddingVerticalH, MetricsUtil.DP_8, paddingVerticalH)
        pushBubbleFrame.setBackgroundResource(R.drawable.common_view_push_bubble_bg)

        // Keeps the bubble at least 92 by 76 dp even for short text.
        pushBubbleFrame.minimumWidth = MetricsUtil.dp(92f)
        pushBubbleFrame.minimumHeight = MetricsUtil.dp(76f)

        // Both animators target the frame, so the background and the text fade and move together.
        showAnim = showAnim(pushBubbleFrame)
        hideAnim = hideAnim(pushBubbleFrame)

        pushBubbleFrame.addView(bubbleView, layoutParams)
        pushBubbleFrame.slideToHide = true
        // Swipe dismissal calls the overridden dismiss, so it animates out as well.
        pushBubbleFrame.onExitAction = ExitAction { dismiss() }

        height = ViewGroup.LayoutParams.WRAP_CONTENT
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        contentView = pushBubbleFrame
    }

    /**
     * Overridden so that every dismiss, including the swipe exit, plays the hide animation first.
     */
    override fun dismiss() {
        dismiss(hideAnim)
    }

    fun show() {
        // Ignores repeated calls while the enter animation is running.
        if (showAnim.isRunning) return
        val win = act.window
        // A null window token means the decor view is not attached yet, so there is no window for
        // the popup to anchor to and it is not shown.
        if (win.decorView != null && win.decorView.windowToken != null) {
            showAnim.start()
            showAtLocation(win.decorView, Gravity.CENTER_HORIZONTAL or Gravity.TOP, 0, 0)
        }
    }

    private fun dismiss(animator: Animator) {
        // A second dismiss during the exit animation is ignored.
        if (animator.isRunning) return
        val dismiss = Runnable {
            try {
                // Calls the base PopupWindow.dismiss, bypassing the animated override; an
                // IllegalArgumentException it throws is ignored.
                super@SimplePushPopupWindow.dismiss()
            } catch (_: IllegalArgumentException) {
            }
        }
        // Hands the real dismiss to a listener on the animator before starting it.
        animator.addListener(RunnableAnimatorListener(dismiss))
        animator.start()
    }

    class PushBubbleFrame(context: Context) : VFrame(context) {
        /**
         * Raw Y of the last ACTION_DOWN; raw coordinates keep the frame's own translation out of
         * the distance.
         */
        private var mDownY = 0f
        var slideToHide = false
        var onExitAction: ExitAction? = null

        /**
         * Takes the gesture away from child views once the finger has moved more than
         * TRIGGER_DISTANCE above the down point.
         */
        override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
            if (!slideToHide) {
                return super.onInterceptTouchEvent(ev)
            }
            when (ev.action) {
                MotionEvent.ACTION_DOWN -> {
                    mDownY = ev.rawY
                }

                MotionEvent.ACTION_MOVE -> {
                    // Positive for an upward move; for example, down at 500 px and a move to 480
                    // px gives 20.
                    val upSlide = mDownY - ev.rawY
                    if (upSlide > TRIGGER_DISTANCE) {
                        return true
                    }
                }

                else -> {}
            }
            return super.onInterceptTouchEvent(ev)
        }

        override fun onTouchEvent(event: MotionEvent): Boolean {
            if (!slideToHide) {
                return super.onTouchEvent(event)
            }
            // Without an exit action, touches are handled as normal.
            val onExitAction = onExitAction ?: return super.onTouchEvent(event)
            when (event.action) {
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    // Checked only on UP or CANCEL. For example, at density 3 the threshold is 15
                    // px, so down at 500 and up at 490 gives 10 and does not exit.
                    val upSlide = mDownY - event.rawY
                    if (upSlide > TRIGGER_DISTANCE) {
                        onExitAction.call()
                        return true
                    }
                }
            }
            return super.onTouchEvent(event)
        }

        companion object {
            /**
             * 5 dp converted to pixels once, when the class loads.
             */
            private val TRIGGER_DISTANCE = MetricsUtil.dp(5f)
        }
    }

    companion object {

        /**
         * Milliseconds, shared by both animations.
         */
        private const val DEFAULT_ANIMATION_DURATION: Long = 300

        private fun hideAnim(v: View): Animator {
            val set = AnimatorSet()
            val out: Animator = ObjectAnimator.ofFloat(v, "alpha", 1f, 0f)
            // Rises 92 dp, the frame's minimum height, while fading out.
            val move: Animator = ObjectAnimator.ofFloat(v, "translationY", 0f, -MetricsUtil.dp(92f).toFloat())
            out.interpolator = AccelerateInterpolator()
            move.interpolator = AccelerateInterpolator()
            set.playTogether(out, move)
            set.duration = DEFAULT_ANIMATION_DURATION
            return set
        }

        private fun showAnim(v: View): Animator {
            val set = AnimatorSet()
            val `in`: Animator = ObjectAnimator.ofFloat(v, "alpha", 0f, 1f)
            // Mirrors the hide animation, going from -92 dp to the resting position while fading
            // in.
            val move: Animator = ObjectAnimator.ofFloat(v, "translationY", -MetricsUtil.dp(92f).toFloat(), 0f)
            `in`.interpolator = AccelerateInterpolator()
            move.interpolator = AccelerateInterpolator()
            set.playTogether(`in`, move)
            set.duration = DEFAULT_ANIMATION_DURATION
            return set
        }
    }
}
