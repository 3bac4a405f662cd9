package com.hello.sandbox.util

import android.content.Context

object FileUtil {

    /** The asset's text (UTF-8), or "" when it cannot be read. */
    @JvmStatic
    fun loadJsonFromAssetFile(context: Context, fileName: String): String {
        return runCatching {
            context.assets.open(fileName).bufferedReader().use { it.readText() }
        }.getOrDefault("")
    }
}
