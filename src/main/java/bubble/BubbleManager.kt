package bubble

import android.app.Activity
import android.view.Gravity
import android.widget.PopupWindow

/**
 * Shows one tip bubble at a time at the top of its activity's window; a new bubble replaces the one
 * shown before.
 */
class BubbleManager private constructor() {
    private var shown: BubblePopup? = null

    /** With [anim] the window fades in and out; without, it appears at once. */
    fun show(bubble: BubblePopup, anim: Boolean = true) {
        shown?.popupWindow?.takeIf { it.isShowing && shown !== bubble }?.dismiss()
        shown = bubble
        val window: PopupWindow = bubble.popupWindow ?: return
        window.animationStyle = if (anim) android.R.style.Animation_Toast else 0
        val decor = (bubble.context as? Activity)?.window?.decorView ?: return
        val showNow = Runnable {
            if (!window.isShowing && decor.windowToken != null) {
                window.showAtLocation(decor, Gravity.TOP or Gravity.CENTER_HORIZONTAL, 0, statusBarHeight(decor))
            }
        }
        // An activity that is just starting has no window token yet: show once it is attached.
        if (decor.windowToken != null) showNow.run() else decor.post(showNow)
    }

    private fun statusBarHeight(decor: android.view.View): Int {
        val id = decor.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) decor.resources.getDimensionPixelSize(id) else 0
    }

    companion object {
        private val instance = BubbleManager()

        @JvmStatic
        fun getInstance(): BubbleManager = instance
    }
}
