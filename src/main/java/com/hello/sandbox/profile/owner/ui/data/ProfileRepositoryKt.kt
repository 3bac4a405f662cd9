@file:JvmName("ProfileRepositoryKt")

package com.hello.sandbox.profile.owner.ui.data

import android.content.Context
import android.content.pm.ApplicationInfo
import app.model.AppInfo

// Common Ext
fun ApplicationInfo.toAppInfo(context: Context) = AppInfo(
    this.loadLabel(context.packageManager).toString(),
    this.loadUnbadgedIcon(context.packageManager),
    this.packageName,
    this.sourceDir,
    false,
    false,
)
