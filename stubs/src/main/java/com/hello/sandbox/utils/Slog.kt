// Stand-in for the sandbox engine's switchable log (not served): android.util.Log while enabled.
package com.hello.sandbox.utils

import android.util.Log

object Slog {

    @JvmField
    var enable = true

    fun d(tag: String, msg: String) {
        if (enable) Log.d(tag, msg)
    }

    fun e(tag: String, msg: String) {
        if (enable) Log.e(tag, msg)
    }
}
