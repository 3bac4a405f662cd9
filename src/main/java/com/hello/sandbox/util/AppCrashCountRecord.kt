package com.hello.sandbox.util

import com.hello.sandbox.common.util.UtilSDk
import java.io.File

/**
 * Counts the start failures of each sandboxed app. The count is written by the app's own process
 * and read by the main one, so it lives in a file per package (files/app_crash_count/<package>)
 * rather than in cached preferences.
 */
object AppCrashCountRecord {

    private const val DIR = "app_crash_count"

    @JvmStatic
    @Synchronized
    fun recordCrashCount(packageName: String) {
        val file = countFile(packageName)
        file.parentFile?.mkdirs()
        file.writeText((readCrashCount(packageName) + 1).toString())
    }

    @JvmStatic
    fun readCrashCount(packageName: String): Int {
        val file = countFile(packageName)
        return runCatching { file.readText().trim().toInt() }.getOrDefault(0)
    }

    private fun countFile(packageName: String): File = File(File(UtilSDk.context.filesDir, DIR), packageName)
}
