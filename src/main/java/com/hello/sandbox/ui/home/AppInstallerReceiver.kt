/*
 * Forwards package added and removed broadcasts to a listener, passing on the action and the
 * package data URI.
 */
package com.hello.sandbox.ui.home

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri

class AppInstallerReceiver(var listener: AppInstallerListener) : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        val action = intent?.action
        val data = intent?.data
        // Any other action, or a null intent (its action is then null), is ignored, so the
        // listener only ever sees these two actions.
        if (action == Intent.ACTION_PACKAGE_REMOVED || action == Intent.ACTION_PACKAGE_ADDED) {
            listener.onAppInstallOrUnInstall(action, data)
        }
    }
}
