/*
 * Launches a system-installed app after the splash ad closes, without a sandbox process.
 * initAction rejects restricted packages early and sets the loading tip. onSplashAdClose reads the
 * extras again and checks the restriction again. It then gets a launch intent from AppUtil, checks
 * it with isAllowedSystemLaunch, and hands off to AppUtil.launchApp. launchTerminated keeps the
 * screen to a single outcome.
 */
package com.hello.sandbox.ad.vsys

import com.hello.sandbox.ad.ADLauncherActivity
import com.hello.sandbox.profile.owner.utils.AppUtil
import com.hello.sandbox.restriction.DualAppRestriction
import com.hello.sandbox.restriction.RestrictedDualAppMigration
import com.hello.sandbox.restriction.RestrictedLaunchValidator

class SystemProfileOwnerLaunchAppActivity : SystemAdSplashAct() {

    private var launchTerminated = false

    /**
     * Marks the launch as ended and clears pending feedback. It shows the blocked notice only for
     * restricted packages, then finishes.
     */
    private fun rejectLaunch(appPackage: String?) {
        launchTerminated = true
        ADLauncherActivity.clearPendingLaunchFeedback()
        if (DualAppRestriction.isRestricted(appPackage)) {
            RestrictedDualAppMigration.showBlockedNotice(this)
        }
        finish()
    }

    override fun initAction(appName: String, appPackage: String, appSourceDir: String) {
        // Skips setup if a rejection already ended this screen.
        if (launchTerminated) return
        if (DualAppRestriction.isRestricted(appPackage)) {
            rejectLaunch(appPackage)
            return
        }
        getViewBinding().tvLoadingTip.text = "请您耐心等待，我们正在加速打开应用"
    }

    override fun onSplashAdClose() {
        super.onSplashAdClose()
        if (launchTerminated) return

        val appPackageName = intent.getStringExtra("key_app_package")
        val thirdAppSourceDir = intent.getStringExtra("key_app_source_dir")
        // A missing or empty package or source dir cannot be launched, so it is rejected.
        if (appPackageName.isNullOrEmpty() || thirdAppSourceDir.isNullOrEmpty()) {
            rejectLaunch(appPackageName)
            return
        }
        if (DualAppRestriction.isRestricted(appPackageName)) {
            rejectLaunch(appPackageName)
            return
        }

        val launchIntent = AppUtil.prepareAllowedLaunchIntent(this, appPackageName)
        if (launchIntent == null ||
            !RestrictedLaunchValidator.isAllowedSystemLaunch(
                this,
                launchIntent,
                appPackageName,
            )
        ) {
            rejectLaunch(appPackageName)
            return
        }

        // Set before launching, so a repeated ad-close call cannot start the app twice.
        launchTerminated = true
        // The screen finishes either way; the feedback flags are set only when AppUtil reports a
        // launch.
        if (AppUtil.launchApp(this, appPackageName, thirdAppSourceDir, launchIntent)) {
            ADLauncherActivity.hasLaunchApp = true
            ADLauncherActivity.needShowFeedBackDlg = true
        }
        finish()
    }
}
