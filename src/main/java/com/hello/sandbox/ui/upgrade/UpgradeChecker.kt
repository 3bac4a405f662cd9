package com.hello.sandbox.ui.upgrade

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import com.hello.sandbox.common.util.PackageUtil
import top.drararen.blackboxa.app.App

object UpgradeChecker {

    fun hasNewVersion(upgradeInfo: UpgradeInfo): Boolean {
        return upgradeInfo.newVersionCode > PackageUtil.getVersionCode(App.app)
    }

    /**
     * The upgrade popup: the server's text and a button that opens the download URL. When this
     * version is at or below forceUpdateVersionCode() it cannot be put off.
     */
    fun showAppUpgradePopUp(context: Context, upgradeInfo: UpgradeInfo) {
        val force = PackageUtil.getVersionCode(context) <= upgradeInfo.forceUpdateVersionCode()
        val builder = AlertDialog.Builder(context)
            .setTitle("发现新版本 " + (upgradeInfo.newVersion ?: ""))
            .setMessage(upgradeInfo.toast)
            .setCancelable(!force)
            .setPositiveButton("立即更新") { _, _ ->
                val url = upgradeInfo.downloadUrl()
                if (!TextUtils.isEmpty(url)) {
                    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                }
            }
        if (!force) {
            builder.setNegativeButton("以后再说", null)
        }
        builder.show()
    }
}
