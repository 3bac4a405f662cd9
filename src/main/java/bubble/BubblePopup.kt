/*
 * Builds a tip bubble. The builder puts the content view into a FrameLayout with its layout
 * params, then places that frame in a wrap-content PopupWindow that carries the builder's focus
 * and outside-touch settings.
 */
package bubble

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.PopupWindow

/**
 * A tip bubble: a content view in a popup window of its own. Built with [BubblePopupBuilder] and
 * shown by [BubbleManager].
 */
class BubblePopup private constructor(val context: Context, val contentView: View) {
    /**
     * Stays null until create sets it. BubbleManager skips showing while it is null.
     */
    var popupWindow: PopupWindow? = null
        private set

    class BubblePopupBuilder(private val context: Context, private val contentView: View) {
        var layoutParams: FrameLayout.LayoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
        )
        var isFocusable = false
        var isOutSideTouchable = false

        fun create(): BubblePopup {
            val bubble = BubblePopup(context, contentView)
            val frame = FrameLayout(context)
            // addView throws when contentView already has a parent, so a content view can go into
            // one bubble only.
            frame.addView(contentView, layoutParams)
            bubble.popupWindow = PopupWindow(frame, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                isFocusable = this@BubblePopupBuilder.isFocusable
                isOutsideTouchable = isOutSideTouchable
            }
            return bubble
        }
    }
}
