/*
 * Forwards uninstall results that carry this action to ProfileRestrictedAppCleaner and keeps the
 * broadcast alive with goAsync until the cleaner calls back.
 */
package com.hello.sandbox.restriction

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Receives the package uninstaller result and hands it to [ProfileRestrictedAppCleaner].
 */
class RestrictedPackageUninstallReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != ACTION_UNINSTALL_RESULT) {
            return
        }
        val pendingResult = goAsync()
        // The callback must run for the async broadcast to end, and finish may be called only
        // once.
        ProfileRestrictedAppCleaner.handleUninstallResult(context, intent) {
            pendingResult.finish()
        }
    }

    companion object {
        const val ACTION_UNINSTALL_RESULT =
            "com.hello.sandbox.restriction.RESTRICTED_PACKAGE_UNINSTALL_RESULT"
    }
}
