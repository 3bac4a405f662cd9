package com.hello.sandbox.util

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.Settings

/**
 * Opens the system page where the user lets this app draw over other apps; the answer comes back
 * to the activity's onActivityResult with [requestCode].
 */
object SystemAlertWindow {

    @JvmStatic
    fun start(activity: Activity, requestCode: Int) {
        val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.packageName))
        activity.startActivityForResult(intent, requestCode)
    }
}
