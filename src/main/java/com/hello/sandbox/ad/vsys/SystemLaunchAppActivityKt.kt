/*
 * Checks a sandboxed launch and starts SystemLaunchAppActivity with the launch intent, user id,
 * label and source dir. It returns false and clears pending feedback when validation fails, when
 * the package is not found for that user, or when startActivity throws.
 */
package com.hello.sandbox.ad.vsys

import android.content.Intent
import com.hello.sandbox.SandBoxCore
import com.hello.sandbox.ad.ADLauncherActivity
import com.hello.sandbox.restriction.RestrictedLaunchValidator

const val KEY_APP_LAUNCH_INTENT = "key_app_launch_intent"
/**
 * The same string that SystemLaunchAppActivity reads directly as "key_app_user_id".
 */
private const val KEY_APP_USER_ID = "key_app_user_id"

fun launchApp(intent: Intent, userId: Int, declaredPackage: String): Boolean {
    if (!RestrictedLaunchValidator.isAllowedVirtualLaunch(intent, declaredPackage, userId)) {
        ADLauncherActivity.clearPendingLaunchFeedback()
        return false
    }
    val packageInfo =
        SandBoxCore.getBPackageManager().getPackageInfo(declaredPackage, 0, userId) ?: run {
            ADLauncherActivity.clearPendingLaunchFeedback()
            return false
        }
    return runCatching {
        SandBoxCore.getContext().startActivity(
            Intent(SandBoxCore.getContext(), SystemLaunchAppActivity::class.java).apply {
                putExtra(
                    "key_app_name",
                    packageInfo.applicationInfo.loadLabel(SandBoxCore.getContext().packageManager)
                )
                putExtra("key_app_package", declaredPackage)
                putExtra("key_app_source_dir", packageInfo.applicationInfo.sourceDir)
                putExtra(KEY_APP_LAUNCH_INTENT, intent)
                putExtra(KEY_APP_USER_ID, userId)
                // Needed because the start goes through SandBoxCore's context rather than an
                // Activity.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
        )
    }.onFailure {
        ADLauncherActivity.clearPendingLaunchFeedback()
    }.isSuccess
}
