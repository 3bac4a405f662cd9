// Stand-in for the sandbox engine's Android version checks (not served).
package com.hello.sandbox.utils.compat

import android.os.Build

object BuildCompat {

    fun isPie() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
}
