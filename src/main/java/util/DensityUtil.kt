package util

import android.content.res.Resources

object DensityUtil {

    /** dp to px with the display density. */
    @JvmStatic
    fun dpToPx(dp: Float): Float = dp * Resources.getSystem().displayMetrics.density
}
