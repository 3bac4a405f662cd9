/*
 * Reads the screen size and converts dp to pixels using the context's display metrics, and
 * detaches a view from its parent.
 */
package com.hello.sandbox.util

import android.content.Context
import android.view.View
import android.view.ViewGroup
import kotlin.math.roundToInt

object UIUtils {

    @JvmStatic
    fun getScreenWidthInPx(context: Context): Int = context.resources.displayMetrics.widthPixels

    @JvmStatic
    fun getScreenHeightInPx(context: Context): Int = context.resources.displayMetrics.heightPixels

    /**
     * With density 2.75, 10dp gives 27.5, which roundToInt makes 28.
     */
    @JvmStatic
    fun dp2px(context: Context, dp: Float): Int = (dp * context.resources.displayMetrics.density).roundToInt()

    @JvmStatic
    fun removeFromParent(view: View?) {
        (view?.parent as? ViewGroup)?.removeView(view)
    }
}
