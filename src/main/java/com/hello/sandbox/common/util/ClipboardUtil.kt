/*
 * Puts text on the system clipboard as an unlabelled plain-text clip, using the application
 * context that UtilSDk.init stored.
 */
package com.hello.sandbox.common.util

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context

object ClipboardUtil {

    @JvmStatic
    fun copy(text: String) {
        val clipboard = UtilSDk.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText(null, text))
    }
}
