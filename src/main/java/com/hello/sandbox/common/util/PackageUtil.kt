/*
 * Reads this app's own package info for two values: its version name, or empty when the manifest
 * sets none, and its version code as a long.
 */
package com.hello.sandbox.common.util

import android.content.Context
import androidx.core.content.pm.PackageInfoCompat

/**
 * This app's own version, as the manifest gives it.
 */
object PackageUtil {

    @JvmStatic
    fun getVersionName(context: Context): String {
        return context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
    }

    @JvmStatic
    fun getVersionCode(context: Context): Long {
        return PackageInfoCompat.getLongVersionCode(
            context.packageManager.getPackageInfo(context.packageName, 0)
        )
    }
}
