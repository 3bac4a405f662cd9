/*
 * Looks up the real target package through a package manager and passes the names to
 * RestrictedLaunchPolicy for the verdict. System checks query the Context's PackageManager, while
 * virtual checks query SandBoxCore's package manager for the given user and the intent's type.
 */
package com.hello.sandbox.restriction

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import com.hello.sandbox.SandBoxCore

internal object RestrictedLaunchValidator {

    fun isAllowedSystemLaunch(
        context: Context,
        launchIntent: Intent,
        callerPackage: String?,
    ): Boolean {
        // Any lookup exception or unresolvable intent gives null, which isAllowedLaunch rejects as
        // a blank resolved package.
        val resolvedPackage = runCatching {
            context.packageManager.resolveActivity(launchIntent, 0)?.activityInfo?.packageName
        }.getOrNull()
        return RestrictedLaunchPolicy.isAllowedLaunch(
            callerPackage = callerPackage,
            intentPackage = launchIntent.`package`,
            componentPackage = launchIntent.component?.packageName,
            resolvedLaunchPackage = resolvedPackage,
        )
    }

    fun isAllowedVirtualLaunch(
        launchIntent: Intent,
        clientPackage: String?,
        userId: Int,
    ): Boolean {
        val resolvedPackage = runCatching {
            SandBoxCore.getBPackageManager()
                .resolveActivity(launchIntent, 0, launchIntent.type, userId)
                ?.activityInfo
                ?.packageName
        }.getOrNull()
        return RestrictedLaunchPolicy.isAllowedLaunch(
            callerPackage = clientPackage,
            intentPackage = launchIntent.`package`,
            componentPackage = launchIntent.component?.packageName,
            resolvedLaunchPackage = resolvedPackage,
        )
    }

    fun isAllowedSystemPackageMutation(
        context: Context,
        packageName: String?,
    ): Boolean {
        if (packageName.isNullOrBlank()) {
            return false
        }
        // The flags let disabled and uninstalled-but-retained packages resolve; a missing package
        // throws, becomes null and is rejected.
        val resolvedPackage = runCatching {
            context.packageManager.getPackageInfo(
                packageName,
                PackageManager.MATCH_DISABLED_COMPONENTS or
                    PackageManager.MATCH_UNINSTALLED_PACKAGES,
            ).packageName
        }.getOrNull()
        return RestrictedLaunchPolicy.isAllowedPackageMutation(packageName, resolvedPackage)
    }
}
