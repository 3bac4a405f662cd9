// Stand-in for the sandbox engine's file layout (not served). Everything lives under the host app's
// files/sandbox: the registry, one copy of each installed APK, the Xposed modules, and a data dir
// per user and package.
package com.hello.sandbox.core.env

import com.hello.sandbox.SandBoxCore
import java.io.File

object BEnvironment {

    private fun root() = File(SandBoxCore.getContext().filesDir, "sandbox")

    fun getAppDir(packageName: String) = File(root(), "app/$packageName")

    /** The installed APK itself. */
    fun getBaseApkDir(packageName: String) = File(getAppDir(packageName), "base.apk")

    internal fun getModuleApk(packageName: String) = File(root(), "module/$packageName/base.apk")

    internal fun getUserDir(userId: Int) = File(root(), "data/$userId")

    internal fun getDataDir(userId: Int, packageName: String) = File(getUserDir(userId), packageName)

    internal fun getRegistryFile() = File(root(), "registry.json")
}
