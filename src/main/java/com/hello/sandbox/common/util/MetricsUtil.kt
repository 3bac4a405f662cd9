/*
 * Converts dp to whole pixels using the system density, rounding to nearest: at density 2.75,
 * dp(10f) is 27.5, giving 28.
 */
package com.hello.sandbox.common.util

import android.content.res.Resources
import kotlin.math.roundToInt

/**
 * dp to px with the display density.
 */
object MetricsUtil {

    @JvmStatic
    val DP_8: Int get() = dp(8f)

    @JvmStatic
    val DP_10: Int get() = dp(10f)

    @JvmStatic
    val DP_12: Int get() = dp(12f)

    @JvmStatic
    fun dp(dp: Float): Int {
        return (dp * Resources.getSystem().displayMetrics.density).roundToInt()
    }
}
