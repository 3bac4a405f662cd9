package com.hello.sandbox.common.util

import android.content.res.Resources
import android.view.View

object LayoutUtil {

    @JvmStatic
    fun screenWidth(): Int {
        return Resources.getSystem().displayMetrics.widthPixels
    }

    /** Shows the view when [show] is true, else removes it from the layout (GONE). */
    @JvmStatic
    fun gone(view: View, show: Boolean) {
        view.visibility = if (show) View.VISIBLE else View.GONE
    }
}
