/*
 * Shows a splash screen with the target app's icon and name while the sandboxed app's process is
 * prepared and an optional ad plays, then launches the app once both are ready. The companion's
 * launch validates the request and starts this activity with the target intent, package and user
 * id as extras. onCreate re-checks those extras and registers two observers. Their shared ready
 * flags, guarded by the activity's lock, decide which event calls startLauncherIntent. Every
 * rejection path goes through finishRejectedLaunch, which clears the shared feedback flags and may
 * show a notice for restricted dual apps.
 */
package com.hello.sandbox.ad

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.hello.sandbox.SandBoxCore
import com.hello.sandbox.core.env.BEnvironment
import com.hello.sandbox.restriction.DualAppRestriction
import com.hello.sandbox.restriction.RestrictedDualAppMigration
import com.hello.sandbox.restriction.RestrictedLaunchValidator
import com.hello.sandbox.utils.compat.BuildCompat
import com.hello.sandbox.utils.compat.DexFileCompat

import top.drararen.blackboxa.databinding.AdLauncherActivityBinding

import dexopt.DexOptHelper

class ADLauncherActivity : AppCompatActivity() {

    /**
     * hasLaunchApp and needShowFeedBackDlg are process-wide; both are set only after a successful
     * launch and both are reset on every rejection or failed start.
     */
    companion object {
        //已跳转到应用
        var hasLaunchApp = false

        //显示反馈弹窗
        var needShowFeedBackDlg = false

        const val KEY_INTENT = "ad_launch_intent"
        const val KEY_PKG = "ad_launch_pkg"
        const val KEY_USER_ID = "ad_launch_user_id"

        fun clearPendingLaunchFeedback() {
            hasLaunchApp = false
            needShowFeedBackDlg = false
        }

        /**
         * Returns false and clears the feedback flags when validation fails or startActivity
         * throws. True only means this activity was started, not that the target app launched.
         * FLAG_ACTIVITY_NEW_TASK lets the start work from a context that is not an activity.
         */
        fun launch(intent: Intent, userId: Int, declaredPackage: String): Boolean {
            if (!RestrictedLaunchValidator.isAllowedVirtualLaunch(intent, declaredPackage, userId)) {
                clearPendingLaunchFeedback()
                return false
            }
            val adIntent = Intent(SandBoxCore.getContext(), ADLauncherActivity::class.java)
            adIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            adIntent.putExtra(KEY_INTENT, intent)
            adIntent.putExtra(KEY_PKG, declaredPackage)
            adIntent.putExtra(KEY_USER_ID, userId)
            val started = runCatching {
                SandBoxCore.getContext().startActivity(adIntent)
            }.isSuccess
            if (!started) {
                clearPendingLaunchFeedback()
            }
            return started
        }
    }

    private lateinit var aDLauncherViewModel: ADInterstitialsViewModel

    /**
     * adReady and appProcessReady are each set by one observer, and whichever becomes true second
     * triggers the launch. launchTerminated blocks any further launch once one was attempted or
     * rejected.
     */
    private var adReady = false
    private var appProcessReady = false
    private var launchTerminated = false

    private val binding by lazy {
        AdLauncherActivityBinding.inflate(layoutInflater)
    }

    /**
     * Resets both ready flags so a late observer callback cannot start the app. Three package
     * names are checked: the declared package, the intent package and the component package. If
     * any of them is restricted, a blocked notice is shown before finishing.
     */
    private fun finishRejectedLaunch(intent: Intent?, declaredPkg: String?) {
        launchTerminated = true
        appProcessReady = false
        adReady = false
        clearPendingLaunchFeedback()
        val packageNames = listOf(
            declaredPkg,
            intent?.`package`,
            intent?.component?.packageName
        )
        if (packageNames.any { DualAppRestriction.isRestricted(it) }) {
            RestrictedDualAppMigration.showBlockedNotice(this)
        }
        finish()
    }

    private fun startLauncherIntent(launchIntent: Intent, userId: Int) {
        if (launchTerminated) {
            return
        }
        val targetPackage = intent.getStringExtra(KEY_PKG)
        if (!RestrictedLaunchValidator.isAllowedVirtualLaunch(launchIntent, targetPackage, userId)) {
            finishRejectedLaunch(launchIntent, targetPackage)
            return
        }
        // Set before starting so that if both observers reach this method, only the first attempt
        // runs.
        launchTerminated = true
        val launched = runCatching {
            // A launcher intent generated by the sandbox activity manager is started from this
            // activity. When none is generated, the sandbox activity manager starts the original
            // intent for the user. Any exception counts as failure and goes through the rejection
            // path.
            val launcherIntent = SandBoxCore.getBActivityManager()
                .generateLauncherIntent(launchIntent, userId)
            if (launcherIntent != null) {
                startActivity(launcherIntent)
            } else {
                SandBoxCore.getBActivityManager().startActivity(launchIntent, userId)
            }
        }.isSuccess
        if (!launched) {
            finishRejectedLaunch(launchIntent, targetPackage)
            return
        }
        hasLaunchApp = true
        needShowFeedBackDlg = true
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ADHelper.hideSystemUI(this@ADLauncherActivity)
        // Each required extra is checked in turn, and a missing one ends the activity before any
        // view or view model is set up.
        val intent = intent ?: run {
            finishRejectedLaunch(null, null)
            return
        }
        val launchIntent = intent.getParcelableExtra<Intent>(KEY_INTENT) ?: run {
            finishRejectedLaunch(null, intent.getStringExtra(KEY_PKG))
            return
        }
        val pkg = intent.getStringExtra(KEY_PKG) ?: run {
            finishRejectedLaunch(launchIntent, null)
            return
        }
        // A missing user id yields -1, so it is rejected along with any other negative id.
        val userId = intent.getIntExtra(KEY_USER_ID, -1)
        if (userId < 0 || !RestrictedLaunchValidator.isAllowedVirtualLaunch(launchIntent, pkg, userId)) {
            finishRejectedLaunch(launchIntent, pkg)
            return
        }
        val applicationInfo = SandBoxCore.getBPackageManager().getPackageInfo(pkg, 0, userId) ?: run {
            finishRejectedLaunch(launchIntent, pkg)
            return
        }
        setContentView(binding.root)

        val icon = applicationInfo.applicationInfo.loadIcon(SandBoxCore.getPackageManager())
        binding.ivIcon.setImageDrawable(icon)
        binding.tvAppName.text = applicationInfo.applicationInfo.loadLabel(packageManager)
        aDLauncherViewModel = ADInterstitialsViewModel.newViewModel(this, "open_app_mc")
        aDLauncherViewModel.generateViewColor(icon)
        aDLauncherViewModel.bgColor.observe(this@ADLauncherActivity) {
            binding.root.setBackgroundColor(it)
            window.navigationBarColor = it
            window.statusBarColor = it
        }

        //初始化应用
        aDLauncherViewModel.initAppProcess(launchIntent, userId)
        aDLauncherViewModel.appProcess.observe(this) {
            // 广告和应用进程都就绪后才启动应用
            synchronized(this@ADLauncherActivity) {
                appProcessReady = true
                if (adReady) {
                    startLauncherIntent(launchIntent, userId)
                }
            }
            if (!DexOptHelper.isOptimized(this, pkg)) {
                val baseApkDir = BEnvironment.getBaseApkDir(pkg).absolutePath
                val dexPath = arrayOf(baseApkDir)
                val outputPath = BEnvironment.getAppDir(pkg).absolutePath

                // Optimization runs only for a package not yet optimized, and only when load-time
                // optimization is not needed or BuildCompat.isPie() is false.
                if (!DexFileCompat.isNeedOptLoadTime() || !BuildCompat.isPie()) {
                    DexOptHelper.optimize(this, pkg, dexPath, outputPath)
                }
            }

        }


        //加载广告
        if (ADHelper.adEnabled("102802261", "ad_slot_tag_launcher_app")) {
            aDLauncherViewModel.loadAndShowAd(
                this@ADLauncherActivity, "102802261", "ad_slot_tag_launcher_app"
            )
            aDLauncherViewModel.adShowComplete.observe(this) {
                // 广告和应用进程都就绪后才启动应用
                synchronized(this@ADLauncherActivity) {
                    adReady = true
                    if (appProcessReady) {
                        startLauncherIntent(launchIntent, userId)
                    }
                }
            }
        } else {
            // With ads disabled, only the app process event is needed. LiveData delivers to
            // observers only once the activity is started, so this assignment happens before the
            // appProcess observer can run.
            adReady = true
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The view model is assigned only after every check in onCreate passes, so early-rejected
        // instances have none to destroy.
        if (::aDLauncherViewModel.isInitialized) {
            aDLauncherViewModel.destroy()
        }
    }
}
