/*
 * Describes an APK file as JSON for an add-app tracking event: label, package name and version
 * come from the package manager's archive parsing, and ABIs come from AbiUtils.
 */
package com.hello.sandbox.autotracker

import android.content.pm.PackageInfo
import com.hello.sandbox.utils.AbiUtils
import java.io.File
import org.json.JSONObject
import top.drararen.blackboxa.app.App

object TrackUtil {

    /**
     * 提取安装包的基础属性信息，用于在添加新应用时打点
     * @param eventAppName 事件名称
     * @param apkPath 安装包的绝对路径
     */
    fun getTrackAppInfo(eventAppName: String, apkPath: String): JSONObject {
        val jsonObject = JSONObject()
        val packageManager = App.app.packageManager
        val packageInfo: PackageInfo? = packageManager.getPackageArchiveInfo(apkPath, 0)

        // An APK that cannot be parsed gives null here, so the caller gets an empty JSON object.
        if (packageInfo != null) {
            val appName = packageInfo.applicationInfo!!.loadLabel(packageManager).toString()
            val appVersion = packageInfo.versionName
            
            // Only the label goes under the caller's key; the other fields use fixed keys.
            jsonObject.put(eventAppName, appName)
            jsonObject.put("add_app_success_package", packageInfo.applicationInfo!!.packageName)
            jsonObject.put("add_app_success_version", appVersion)

            // 尝试获取安装包支持的 ABI 架构
            if (File(apkPath).exists()) {
                jsonObject.put("add_app_success_abi", AbiUtils.getSupportAbi(File(apkPath)))
            } else {
                jsonObject.put("add_app_success_abi", "unknown")
            }
        }
        return jsonObject
    }
}
