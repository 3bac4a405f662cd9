package com.hello.sandbox.ui.file

import java.io.File

import top.drararen.blackboxa.app.App

/**
 * Falls back to an app-private directory when external storage is unavailable.
 */
fun privacyFolder(): File {
    return App.mContext.getExternalFilesDir("privacy")
        ?: App.mContext.getDir("privacy", 0)
}

fun dataRoot(): File {
    return App.mContext.getDir("mihe_data", 0)
}

const val PRIVACY_SUFFIX = "-privacy-suffix"
