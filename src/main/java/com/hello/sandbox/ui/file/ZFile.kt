/*
 * Resolves storage directories for privacy files and app data, and defines a shared suffix
 * constant.
 */
package com.hello.sandbox.ui.file

import android.content.Context
import java.io.File

import com.hello.sandbox.common.util.UtilSDk

fun privacyFolder(): File {
    // Falls back to an app-private internal directory when external storage is unavailable, so the
    // result is never null.
    return UtilSDk.context.getExternalFilesDir("privacy")
        ?: UtilSDk.context.getDir("privacy", Context.MODE_PRIVATE)
}

fun dataRoot(): File {
    return UtilSDk.context.getDir("mihe_data", Context.MODE_PRIVATE)
}

const val PRIVACY_SUFFIX = "-privacy-suffix"
