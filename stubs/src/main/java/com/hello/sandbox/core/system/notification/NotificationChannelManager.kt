// Stand-in for the sandbox engine's notification channel manager (not served): the channel group
// and channel under which notifications of sandbox apps are posted (Android 8 and later).
package com.hello.sandbox.core.system.notification

import android.app.NotificationChannel
import android.app.NotificationChannelGroup
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import com.hello.sandbox.SandBoxCore

class NotificationChannelManager private constructor() {

    internal fun createGroup(context: Context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        context.getSystemService(NotificationManager::class.java)
            .createNotificationChannelGroup(NotificationChannelGroup(GROUP_ID, "沙盒应用"))
    }

    fun registerAppChannel() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val channel = NotificationChannel(CHANNEL_ID, "沙盒应用通知", NotificationManager.IMPORTANCE_DEFAULT)
        channel.group = GROUP_ID
        SandBoxCore.getContext().getSystemService(NotificationManager::class.java).createNotificationChannel(channel)
    }

    companion object {
        private const val GROUP_ID = "sandbox_apps"
        private const val CHANNEL_ID = "sandbox_app_channel"
        private val instance = NotificationChannelManager()

        fun get(): NotificationChannelManager = instance
    }
}
