package com.hello.sandbox.util

import android.app.AppOpsManager
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Process

/**
 * Whether the app may open screens from the background. Only vivo and Xiaomi ROMs have such a
 * switch; elsewhere the answer is yes.
 */
object PopBackgroundPermissionUtil {

    /** Xiaomi's app-op for "open new windows while running in the background". */
    private const val MIUI_OP_BACKGROUND_START_ACTIVITY = 10021

    @JvmStatic
    fun hasPopupBackgroundPermission(context: Context): Boolean {
        return when {
            Build.MANUFACTURER.equals("vivo", ignoreCase = true) -> vivoAllows(context)
            Build.MANUFACTURER.equals("Xiaomi", ignoreCase = true) -> miuiAllows(context)
            else -> true
        }
    }

    /** vivo's permission manager reports 0 for allowed; an unreadable answer counts as allowed. */
    private fun vivoAllows(context: Context): Boolean {
        val uri = Uri.parse("content://com.vivo.permissionmanager.provider.permission/start_bg_activity")
        return runCatching {
            context.contentResolver.query(uri, null, "pkgname = ?", arrayOf(context.packageName), null)?.use {
                if (it.moveToFirst()) it.getInt(it.getColumnIndexOrThrow("currentstate")) == 0 else true
            } ?: true
        }.getOrDefault(true)
    }

    private fun miuiAllows(context: Context): Boolean {
        val appOps = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        return runCatching {
            val check = AppOpsManager::class.java.getMethod(
                "checkOpNoThrow", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, String::class.java
            )
            check.invoke(appOps, MIUI_OP_BACKGROUND_START_ACTIVITY, Process.myUid(), context.packageName) ==
                AppOpsManager.MODE_ALLOWED
        }.getOrDefault(true)
    }
}
