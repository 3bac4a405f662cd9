// Stand-in for the sandbox engine's installed Xposed module entry (not served), built by
// SandBoxCore from the module's APK.
package com.hello.sandbox.entity.pm

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo

class InstalledModule(
    val name: String,
    val desc: String,
    val packageName: String,
    val enable: Boolean,
    private val info: PackageInfo,
) {
    fun getPackageInfo(): PackageInfo = info

    fun getApplication(): ApplicationInfo = info.applicationInfo!!
}
