/*
 * Shows short toasts on the application context from any thread. A caller on the main looper shows
 * the toast at once. A caller on any other thread has the toast posted to the main thread through
 * ThreadUtil.
 */
package com.hello.sandbox.common.ui

import android.os.Looper
import androidx.annotation.StringRes
import com.hello.sandbox.common.ThreadUtil
import com.hello.sandbox.common.util.UtilSDk

/**
 * Short toasts on the application context, shown on the main thread whichever thread asks.
 */
object Toast {

    @JvmStatic
    fun message(text: CharSequence) {
        show(text, android.widget.Toast.LENGTH_SHORT)
    }

    @JvmStatic
    fun message(@StringRes resId: Int) {
        message(UtilSDk.context.getString(resId))
    }

    /**
     * Only the main looper is treated as safe for showing directly. Every other thread, looper or
     * not, goes through the post.
     */
    internal fun show(text: CharSequence, duration: Int) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            android.widget.Toast.makeText(UtilSDk.context, text, duration).show()
        } else {
            ThreadUtil.post(Runnable { android.widget.Toast.makeText(UtilSDk.context, text, duration).show() })
        }
    }
}
