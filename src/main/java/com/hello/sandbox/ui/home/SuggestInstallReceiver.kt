/*
 * Listens for package-added broadcasts and turns each fresh install into an EventBus event
 * carrying the package name. Broadcasts with other actions, replacing installs and intents without
 * a package name are dropped before posting.
 */
package com.hello.sandbox.ui.home

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.hello.sandbox.profile.owner.EventMessage
import org.greenrobot.eventbus.EventBus

/***
 * 推荐app安装广播
 */
class SuggestInstallReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (Intent.ACTION_PACKAGE_ADDED != intent.action) {
            return
        }
        // 是否有replacing过程
        if (intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
            return
        }

        val packageName = getPackageNameFromIntent(intent)
        if (TextUtils.isEmpty(packageName)) {
            return
        }

        // 发送推荐app安装成功事件
        EventBus.getDefault().post(
            EventMessage(
                HomeFrag.SUGGEST_INSTALL_APP_INSTALL_SUCCESS_EVENT,
                packageName!!
            )
        )
    }

    private fun getPackageNameFromIntent(intent: Intent): String? {
        // An ACTION_PACKAGE_ADDED data Uri looks like package:com.example.app, whose
        // scheme-specific part is the package name; a missing Uri gives null.
        return if (intent.data == null) null else intent.data!!.schemeSpecificPart
    }

}
