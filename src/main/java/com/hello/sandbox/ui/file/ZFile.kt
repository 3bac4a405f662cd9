package com.hello.sandbox.ui.file

import java.io.File

import top.drararen.blackboxa.app.App

/**
 * Falls back to an app-private directory when external storage is unavailable.
 */
fun privacyFolder(): File {
    return App.holder.getContext2().getExternalFilesDir("privacy")
        ?: App.holder.getContext2().getDir("privacy", 0)
}

fun dataRoot(): File {
    return App.holder.getContext2().getDir("mihe_data", 0)
}

const val PRIVACY_SUFFIX = "-privacy-suffix"
