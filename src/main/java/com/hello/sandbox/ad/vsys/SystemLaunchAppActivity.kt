/*
 * Shows a splash ad while the sandbox process of the target app is set up, then launches the app
 * once both the process is ready and the ad is done. initAction checks the launch intent and user
 * id, starts initAppProcess and observes appProcessObserver. Both that observer and
 * onSplashAdClose call startLauncherIntent, which acts only when appProcessReady and
 * adShowComplete are both true. launchTerminated limits the outcome to a single launch or
 * rejection. finishRejectedLaunch clears pending feedback and shows a blocked notice for
 * restricted packages.
 */
package com.hello.sandbox.ad.vsys

import android.content.Intent
import androidx.lifecycle.Observer
import com.hello.sandbox.SandBoxCore
import com.hello.sandbox.ad.ADLauncherActivity
import com.hello.sandbox.restriction.DualAppRestriction
import com.hello.sandbox.restriction.RestrictedDualAppMigration
import com.hello.sandbox.restriction.RestrictedLaunchValidator

class SystemLaunchAppActivity : SystemAdSplashAct() {

    private val viewModel by lazy {
        createViewModel(SystemLaunchAppActViewModel::class.java)
    }

    /**
     * 应用进程是否准备好了
     */
    private var appProcessReady = false
    /**
     * Set before a launch attempt and on any rejection, so later calls to startLauncherIntent
     * return at once.
     */
    private var launchTerminated = false

    @Synchronized
    private fun startLauncherIntent(intent: Intent, appPackage: String?, userId: Int) {
        if (launchTerminated) return
        if (appProcessReady && adShowComplete == true) {
            // The check runs again at launch time, not only in initAction, since the ad and
            // process setup may take a while.
            if (!RestrictedLaunchValidator.isAllowedVirtualLaunch(intent, appPackage, userId)) {
                finishRejectedLaunch(intent = intent, appPackage = appPackage)
                return
            }
            launchTerminated = true
            // A generated launcher intent is started from this activity. If there is none,
            // BActivityManager starts the original intent. Any exception goes to the rejection
            // path.
            runCatching {
                SandBoxCore.getBActivityManager()
                    .generateLauncherIntent(intent, userId)
                    ?.let(::startActivity)
                    ?: SandBoxCore.getBActivityManager().startActivity(intent, userId)
            }.onSuccess {
                // The feedback flags are set only after a successful start.
                ADLauncherActivity.hasLaunchApp = true
                ADLauncherActivity.needShowFeedBackDlg = true
                finish()
            }.onFailure {
                finishRejectedLaunch(intent = intent, appPackage = appPackage)
            }
        }
    }

    private fun finishRejectedLaunch(intent: Intent?, appPackage: String?) {
        launchTerminated = true
        appProcessReady = false
        ADLauncherActivity.clearPendingLaunchFeedback()
        // Nulls are dropped, so the notice shows if the declared package, the intent's package or
        // its component's package is restricted.
        val targetPackages = listOfNotNull(
            appPackage,
            intent?.getPackage(),
            intent?.component?.packageName,
        )
        if (targetPackages.any { DualAppRestriction.isRestricted(it) }) {
            RestrictedDualAppMigration.showBlockedNotice(this)
        }
        finish()
    }

    override fun initAction(appName: String, appPackage: String, appSourceDir: String) {
        val launchIntent = intent.getParcelableExtra<Intent>(KEY_APP_LAUNCH_INTENT)
        // A missing extra gives -1, which the userId < 0 check below rejects.
        val userId = intent.getIntExtra("key_app_user_id", -1)
        if (launchIntent == null) {
            finishRejectedLaunch(intent = null, appPackage = intent.getStringExtra("key_app_package"))
            return
        }
        if (userId < 0 ||
            !RestrictedLaunchValidator.isAllowedVirtualLaunch(
                launchIntent,
                appPackage,
                userId,
            )
        ) {
            finishRejectedLaunch(intent = launchIntent, appPackage = appPackage)
            return
        }

        // 初始化应用进程
        viewModel.initAppProcess(launchIntent, userId)
        viewModel.appProcessObserver.observe(this, Observer<Boolean> {
            appProcessReady = true
            startLauncherIntent(launchIntent, appPackage, userId)
        })
    }

    override fun onSplashAdClose() {
        super.onSplashAdClose()
        // A missing launch intent returns quietly here; initAction already rejects that case.
        val launchIntent = intent.getParcelableExtra<Intent>(KEY_APP_LAUNCH_INTENT) ?: return
        val appPackage = intent.getStringExtra("key_app_package")
        val userId = intent.getIntExtra("key_app_user_id", -1)
        if (userId < 0) {
            finishRejectedLaunch(intent = launchIntent, appPackage = appPackage)
            return
        }
        startLauncherIntent(launchIntent, appPackage, userId)
    }
}
