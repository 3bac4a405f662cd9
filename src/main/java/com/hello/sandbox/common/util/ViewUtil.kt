/*
 * Wraps click listeners so rapid repeat taps are dropped, and reads the system status bar height
 * in pixels.
 */
package com.hello.sandbox.common.util

import android.content.res.Resources
import android.os.SystemClock
import android.view.View

object ViewUtil {

    /** Clicks closer than this to the last accepted one on the same view are dropped. */
    private const val CLICK_INTERVAL_MS = 500L

    @JvmStatic
    fun singleClickListener(view: View, listener: View.OnClickListener) {
        view.setOnClickListener(object : View.OnClickListener {
            private var lastClickTime = 0L

            override fun onClick(v: View) {
                val now = SystemClock.elapsedRealtime()
                // The first click always passes; later ones are timed from the last accepted
                // click, so taps at 1000, 1300 and 1500 ms run the first and third.
                if (lastClickTime != 0L && now - lastClickTime < CLICK_INTERVAL_MS) return
                lastClickTime = now
                listener.onClick(v)
            }
        })
    }

    @JvmStatic
    fun statusBarHeight(): Int {
        val resources = Resources.getSystem()
        val id = resources.getIdentifier("status_bar_height", "dimen", "android")
        // Gives 0 when the system defines no such dimension.
        return if (id > 0) resources.getDimensionPixelSize(id) else 0
    }
}
