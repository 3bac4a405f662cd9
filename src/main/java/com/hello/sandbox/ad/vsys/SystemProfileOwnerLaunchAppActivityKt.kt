/*
 * Checks whether a system package may be launched and starts SystemProfileOwnerLaunchAppActivity
 * with its name, package and source dir. It returns false when the check fails or the start
 * throws.
 */
package com.hello.sandbox.ad.vsys

import android.content.Context
import android.content.Intent
import com.hello.sandbox.ad.ADLauncherActivity
import com.hello.sandbox.restriction.DualAppRestriction
import com.hello.sandbox.restriction.RestrictedDualAppMigration
import com.hello.sandbox.restriction.RestrictedLaunchValidator

fun launchProfileOwnerApp(
    context: Context,
    thirdAppPackageName: String,
    thirdAppName: String,
    thirdAppSourceDir: String
): Boolean {
    // Clears any pending feedback up front, so a failed attempt leaves none behind.
    ADLauncherActivity.clearPendingLaunchFeedback()

    // A failed check returns false. The blocked notice shows only when the package is also
    // restricted.
    if (!RestrictedLaunchValidator.isAllowedSystemPackageMutation(context, thirdAppPackageName)) {
        if (DualAppRestriction.isRestricted(thirdAppPackageName)) {
            RestrictedDualAppMigration.showBlockedNotice(context)
        }
        return false
    }

    return runCatching {
        // No FLAG_ACTIVITY_NEW_TASK is added, so the caller's context decides whether the start
        // works. An exception turns into false.
        context.startActivity(
            Intent(context, SystemProfileOwnerLaunchAppActivity::class.java).apply {
                putExtra("key_app_name", thirdAppName)
                putExtra("key_app_package", thirdAppPackageName)
                putExtra("key_app_source_dir", thirdAppSourceDir)
            }
        )
    }.onFailure {
        ADLauncherActivity.clearPendingLaunchFeedback()
    }.isSuccess
}
