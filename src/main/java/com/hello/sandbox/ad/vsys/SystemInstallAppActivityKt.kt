/*
 * Holds the extra keys shared with SystemInstallAppActivity and builds the Intent that starts it.
 */
package com.hello.sandbox.ad.vsys

import android.content.Intent
import com.hello.sandbox.SandBoxCore

/**
 * 安装应用完毕返回的结果
 */
const val KEY_INSTALL_APP_RESULT = "key_install_app_result"

/**
 * 需要打开应用？
 */
const val KEY_NEED_OPEN_APP = "key_need_open_app"

const val KEY_APP_FROMSYSTEM = "key_app_fromSystem"

const val KEY_APP_ADD_APP_MID_FROM_INPUT = "key_app_addAppMidFromInput"

const val KEY_APP_ADD_APP_FROM = "key_app_addAppFrom"

/**
 * Builds the intent on SandBoxCore's context and adds no flags; the caller decides how to start
 * it. Null name or package values are stored as null extras.
 */
fun installApp(
    source: String,
    fromSystem: Boolean,
    appPackage: String? = "",
    appName: String? = "",
    addAppMidFromInput: String? = "",
    addAppFrom: String? = ""
): Intent {
    return Intent(SandBoxCore.getContext(), SystemInstallAppActivity::class.java).apply {
        putExtra("key_app_name", appName)
        putExtra("key_app_package", appPackage)
        putExtra("key_app_source_dir", source)
        putExtra(KEY_APP_FROMSYSTEM, fromSystem)
        putExtra(KEY_APP_ADD_APP_MID_FROM_INPUT, addAppMidFromInput)
        putExtra(KEY_APP_ADD_APP_FROM, addAppFrom)
    }
}
