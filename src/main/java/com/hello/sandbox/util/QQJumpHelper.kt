/*
 * Opens a VIEW intent from the given activity and picks the URI by whether the sandbox reports the
 * QQ package as installed.
 */
package com.hello.sandbox.util

import android.app.Activity
import android.content.Intent
import android.net.Uri

import com.hello.sandbox.Constant
import com.hello.sandbox.SandBoxCore

object QQJumpHelper {

    fun jumpQQGroup(act: Activity) {
        val intent = Intent()
        intent.action = "android.intent.action.VIEW"
        //判断有没有安装QQ
        if (SandBoxCore.get().isPackageNotInstalled("com.tencent.mobileqq")){
            // When QQ is absent, the QQ_HOME URI is used instead of the group-join URI.
            intent.data = Uri.parse(Constant.QQ_HOME)
        }else {
            intent.data = Uri.parse(Constant.QQ_JOIN_GROUP)
        }
        act.startActivity(intent)
    }
}
