package app.util

import android.content.res.Resources

object DimenUtil {

    /** dp to px at the screen's density. */
    @JvmStatic
    fun dpToPx(dp: Float): Float = dp * Resources.getSystem().displayMetrics.density
}
