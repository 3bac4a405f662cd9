// Stand-in for the sandbox engine's close helper (not served): closes and drops the error.
package com.hello.sandbox.utils

import java.io.Closeable
import java.io.IOException

object CloseUtils {

    fun close(closeable: Closeable?) {
        try {
            closeable?.close()
        } catch (e: IOException) {
        }
    }
}
