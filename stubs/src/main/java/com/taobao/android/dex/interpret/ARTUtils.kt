// Stand-in for the ART switch of Taobao's dex library (not served), used before Android 9: it
// keeps whether dex2oat may run once init has been given the context.
package com.taobao.android.dex.interpret

import android.content.Context

object ARTUtils {

    @Volatile
    private var initialized = false

    @Volatile
    private var dex2oatEnabled = true

    fun init(context: Context) {
        initialized = true
    }

    fun setIsDex2oatEnabled(enabled: Boolean) {
        if (initialized) dex2oatEnabled = enabled
    }
}
