/*
 * Runs one command per launch, chosen by the integer under key_action_custom, and nearly every
 * path ends by closing the activity. onCreate sends each intent to handleAction, which deals with
 * three settings-sync commands itself and passes the rest to the overridable doAction. The install
 * command copies or reuses an APK in cacheDir through ApkStager and checks both the requested and
 * the archive package names against the restriction rules. It may then ask for the unknown-sources
 * permission or show an interstitial ad before handing the file to the system installer through a
 * FileProvider URI. stagedApkFile and installerStarted are shared by finish, onSaveInstanceState,
 * onCreate and onActivityResult, so the staged copy outlives recreation and is deleted once the
 * installer is done.
 */
package com.hello.sandbox.profile.owner.ui.act

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import androidx.annotation.RequiresApi
import androidx.core.content.FileProvider
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd
import com.hello.sandbox.ad.ADHelper
import com.hello.sandbox.ad.ADInterstitialsViewModel
import com.hello.sandbox.profile.owner.EventMessage
import com.hello.sandbox.profile.owner.LaunchEventMessage
import com.hello.sandbox.profile.owner.ProConstant
import com.hello.sandbox.profile.owner.hideAllApp
import com.hello.sandbox.profile.owner.hideAllAppFromProfileAppManager
import com.hello.sandbox.profile.owner.ui.data.ProfileAppManager
import com.hello.sandbox.profile.owner.ui.guide.InstallPermissionSettingPopup
import com.hello.sandbox.profile.owner.utils.ActivityStack
import com.hello.sandbox.profile.owner.utils.TrackAppInstallUtil
import com.hello.sandbox.profile.owner.utils.Util
import com.hello.sandbox.restriction.ApkStager
import com.hello.sandbox.restriction.DualAppRestriction
import com.hello.sandbox.restriction.RestoredInstallerResultGuard
import com.hello.sandbox.restriction.RestrictedDualAppMigration
import com.hello.sandbox.restriction.RestrictedLaunchPolicy
import com.hello.sandbox.ui.base.BaseAct
import com.hello.sandbox.ui.home.MarketViewModel
import com.hello.sandbox.ui.screen.ScreenOrientationHelper
import com.hello.sandbox.ui.setting.LocalConfigKey
import com.hello.sandbox.user.UserManager
import com.hello.sandbox.util.EnvUtil
import com.hello.sandbox.util.LocalAppConfig
import com.hello.sandbox.util.MarketHelper
import com.hello.sandbox.utils.RomUtil
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.core.PopupInfo
import com.lxj.xpopup.util.XPopupUtils
import java.io.File
import java.io.FileInputStream
import org.greenrobot.eventbus.EventBus

/**
 * Open so a subclass can override doAction. Any action that ends early calls finish, which also
 * decides whether the staged APK is deleted.
 */
open class ProfileOwnerEmptyActivity : BaseAct() {
    companion object {
        /**
         * Request code for the unknown-sources settings screen; onActivityResult resumes the
         * install when this code comes back.
         */
        const val REQ_ACTION_MANAGE_UNKNOWN_APP_SOURCES = 10000

        /**
         * Request code for the system installer; when its result arrives, the staged APK is
         * deleted and the activity closes, whatever the resultCode.
         */
        const val REQ_ACTION_INSTALL_APP = 10001
        /**
         * Bundle key written in onSaveInstanceState and read back in onCreate, together with
         * STATE_INSTALLER_STARTED.
         */
        private const val STATE_STAGED_APK_PATH = "state_staged_apk_path"
        private const val STATE_INSTALLER_STARTED = "state_installer_started"
    }

    /**
     * APK copy under cacheDir that this activity owns. prepareStagedApk or restored state sets it,
     * and cleanupStagedApk clears it.
     */
    private var stagedApkFile: File? = null
    /**
     * True from just before the installer is launched until its result or the focus guard ends the
     * session. While it is true, finish leaves the staged file in place so the installer can still
     * read it.
     */
    private var installerStarted = false
    /**
     * Starts as a guard built with false. onCreate swaps in a guard built from the restored
     * installerStarted, and the installer-result and window-focus callbacks both report to it.
     */
    private var restoredInstallerResultGuard = RestoredInstallerResultGuard(false)

    private fun cleanupStagedApk() {
        // Only a file that ApkStager still counts as staged under cacheDir is deleted, so a source
        // path outside the staging area is never removed. The field is cleared in every case.
        stagedApkFile?.takeIf { ApkStager.isStagedFile(it, cacheDir) }?.delete()
        stagedApkFile = null
    }

    private fun getInstallApkUri(context: Context, installFile: File): Uri {
        // The authority is "files." plus the package name, so it must match a FileProvider
        // authority this app declares, or getUriForFile throws.
        return FileProvider.getUriForFile(context, "files." + context.packageName, installFile)
    }

    private fun handleAction(intent: Intent?) {
        // let is inline, so the return inside it leaves handleAction. A null intent or a null
        // action closes the activity without any work.
        val action = intent.let {
            if (it == null || it.action == null) {
                finish()
                return
            }
            // A missing extra gives 0, which closes below. For example, an intent that has an
            // action but no key_action_custom does nothing.
            it.getIntExtra("key_action_custom", 0)
        }
        if (action == 0) {
            finish()
            return
        }
        if (action == ProConstant.ACTION_FLIP_SWITCH_CHANGE) {
            val enable = intent?.getBooleanExtra("key_flip_switch_open_value", false) ?: false
            // The switch value is saved first, and then the live helper is opened or closed to
            // match it.
            ScreenOrientationHelper.updateSwitch(this, enable)
            if (enable) {
                ScreenOrientationHelper.getInstance().open()
            } else {
                ScreenOrientationHelper.getInstance().close()
            }
            finish()
        } else if (action == ProConstant.ACTION_SYNC_DATA_EACH_OTHER) {
            val bundle = intent?.getBundleExtra("key_sync_data_each_other")
            if (bundle != null) {
                // Only the reward-view count is copied from the bundle, defaulting to 0. A missing
                // bundle still finishes.
                val lookRewardViewCount = bundle.getInt("key_look_reward_view_count", 0)
                ADHelper.saveLookRewardViewCount(lookRewardViewCount)
            }
            finish()
        } else if (action == ProConstant.ACTION_PUSH_SWITCH_CHANGE) {
            val enable = intent?.getBooleanExtra("key_push_switch_value", false) ?: false
            UserManager.getInstance().saveNotificationConfig(enable)
            finish()
        } else {
            // All other codes go to doAction, and each branch there decides for itself whether to
            // finish.
            doAction(action)
        }
    }

    private lateinit var marketViewModel: MarketViewModel

    /**
     * canRequestPackageInstalls needs API 26. The SDK check before it short-circuits on older
     * releases.
     */
    @SuppressLint("NewApi")
    private fun installApk(context: Activity, apkFile: File) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || this.packageManager.canRequestPackageInstalls()) {
            if (ADHelper.adEnabled("102806301", "ad_slot_tag_add_app")) {
                showLoading()
                loadAdInterstitials {
                    hideLoading()
                    if (it == null) {
                        finish()
                    } else {
                        installApkAfterCheckPermission(context, apkFile)
                    }
                }
            } else {
                installApkAfterCheckPermission(context, apkFile)
            }
        } else {
            if (RomUtil.isXiaomi()) {
                // On ROMs matched by RomUtil, a popup explains the step first. Its second runnable
                // finishes if the user backs out.
                showInstallPermissionSettingPopup(this, Runnable {
                    startInstallPermissionSettingActivity()
                })
            } else {
                startInstallPermissionSettingActivity()
            }
        }

    }

    private fun installApkAfterCheckPermission(context: Activity, apkFile: File) {
        // Staging and package policy are checked again right before launch, because an ad or a
        // settings round trip may have come between the first check and now.
        val packageName = intent.getStringExtra("key_install_app_package_name")
        if (!ApkStager.isStagedFile(apkFile, cacheDir)) {
            finish()
            return
        }
        if (resolveAllowedInstallPackageName(packageName, apkFile) == null) {
            return
        }
        try {
            // Two fixed packages are enabled and unhidden first. Each has its own try, so a
            // failure on one stops neither the other nor the install.
            listOf("com.nearme.gamecenter", "com.oppo.usercenter").forEach {
                try {
                    Util.enableSystemApp(context, it)
                    Util.hiddenApplication(context, it, false)
                } catch (e: Throwable) {
                }
            }
            val intent = Intent()
                .setAction(Intent.ACTION_VIEW)
                .setDataAndType(
                    getInstallApkUri(context, apkFile),
                    "application/vnd.android.package-archive"
                )
            // The installer reads the APK through the content URI, so it needs this temporary read
            // grant.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            // This is set before launch, so a finish during the hand-off keeps the file. If
            // starting fails, the catch resets it, and finish then deletes the copy.
            installerStarted = true
            context.startActivityForResult(intent, REQ_ACTION_INSTALL_APP)
        } catch (e: Throwable) {
            e.printStackTrace()
            installerStarted = false
            finish()
        }
    }

    /**
     * Created on first use in loadAdInterstitials and destroyed in onDestroy.
     */
    private var aDInterstitialsViewModel: ADInterstitialsViewModel? = null

    private fun loadAdInterstitials(l: Observer<Pair<Boolean, TTFullScreenVideoAd?>?>?) {
        if (aDInterstitialsViewModel == null) {
            aDInterstitialsViewModel =
                ADInterstitialsViewModel.newViewModel(this, "ad_install_app")
        }
        aDInterstitialsViewModel?.run {
            // Clearing the value and dropping earlier observers means a callback from a previous
            // call cannot fire again for this request.
            adShowComplete.value = null
            adShowComplete.removeObservers(this@ProfileOwnerEmptyActivity)
            l?.let {
                // The cleared value would reach a new observer at once: only the ad's result is handed on.
                adShowComplete.observe(this@ProfileOwnerEmptyActivity) { result -> if (result != null) it.onChanged(result) }
            }
            // Uses the same slot values that the adEnabled checks use.
            loadAndShowAd(
                this@ProfileOwnerEmptyActivity,
                "102806301",
                "ad_slot_tag_add_app"
            )
        }
    }

    /**
     * Handles the commands that handleAction does not handle inline. A subclass may override it to
     * add more.
     */
    open fun doAction(action: Int) {
        if (action == ProConstant.ACTION_PROFILE_SPACE_INSTALL_APP) {
            // Installs are accepted only when running inside the managed profile.
            if (!RestrictedDualAppMigration.isManagedProfile(this)) {
                finish()
                return
            }
            val requestedPkg =
                intent.getStringExtra("key_install_app_package_name")
            val cachePath = intent.getStringExtra("key_install_app_source_dir")
            val stagedApkFile =
                if (cachePath.isNullOrEmpty()) null else prepareStagedApk(cachePath)
            // A non-empty path that failed to stage has already finished inside prepareStagedApk,
            // so this just returns. An empty path leaves the file null, and
            // resolveAllowedInstallPackageName then finishes.
            if (cachePath?.isNotEmpty() == true && stagedApkFile == null) {
                return
            }
            // Takes the package name read from the archive, not the requested one. A null result
            // means the activity has already finished.
            val packageName = resolveAllowedInstallPackageName(requestedPkg, stagedApkFile)
                ?: return
            // On this one device model, the app market opens instead of the installer. The
            // marketIntent observer in onCreate does the finishing.
            if ("MI CC9 Pro" == Build.MODEL) {
                if (!TextUtils.isEmpty(packageName)) {
                    marketViewModel.goToAppMarket(this, packageName, true)
                } else {
                    finish()
                }
            } else {
                val addAppFrom =
                    intent.getStringExtra("key_install_app_from") ?: ""
                // Tracking sources and the package name are recorded before the install starts.
                // Missing extras are stored as empty strings.
                TrackAppInstallUtil.setAddAppFrom(addAppFrom)
                val addAppMidFrom =
                    intent.getStringExtra("key_install_app_mid_from") ?: ""
                TrackAppInstallUtil.setAddAppMidFrom(addAppMidFrom)
                TrackAppInstallUtil.setPackageName(packageName)
                if (stagedApkFile == null) {
                    finish()
                } else {
                    installApk(this, stagedApkFile)
                }
            }
        } else if (action == ProConstant.ACTION_START_PROFILE_SPACE_THIRD_APP) {
            val launchPkgName = intent.getStringExtra("key_third_package_name")
            val launchAnyName = intent.getStringExtra("key_third_app_name")
            val launchApkPath = intent.getStringExtra("key_third_app_source_dir")
            // The restriction check comes before the emptiness check, so a restricted package
            // always shows the notice. blockRestrictedPackage finishes by itself.
            if (blockRestrictedPackage(launchPkgName)) {
                return
            }
            if (TextUtils.isEmpty(launchPkgName) || TextUtils.isEmpty(launchApkPath)) {
                finish()
            } else {
                // The launch is handed off as an event. The package and path must be non-empty,
                // while the app name may be empty.
                EventBus.getDefault()
                    .post(
                        LaunchEventMessage(
                            launchPkgName!!,
                            launchAnyName.orEmpty(),
                            launchApkPath!!
                        )
                    )
                finish()
            }
        } else if (action == ProConstant.ACTION_UNINSTALL_ALL_AND_LOGOUT_DONE) {
            // Clears profile ownership, then closes every activity that ActivityStack tracks, not
            // just this one.
            Util.clearProfileOwner(this)
            ActivityStack.finishAllActivity()
        } else if (action == ProConstant.ACTION_LOCAL_APP_CONFIG_CHANGE) {

            // The key is compared by equality with LocalConfigKey constants. An unknown key saves
            // nothing but still finishes, and a missing value counts as false.
            val key = intent.getSerializableExtra("key_config_switch_key")
            val value = intent.getBooleanExtra("key_config_switch_value", false)
            if (key == LocalConfigKey.CONFIG_KEY_NETWORK_ENV) {
                EnvUtil.switchEnv(value)
            } else if (key == LocalConfigKey.CONFIG_KEY_SCREEN_SHOT) {
                LocalAppConfig.saveScreenShotState(this, value)
            } else if (key == LocalConfigKey.CONFIG_KEY_AUTO_HIDE_APP) {
                LocalAppConfig.saveAutoHideAppState(this, value)
            } else if (key == LocalConfigKey.CONFIG_ONE_KEY_HIDE_APP) {
                LocalAppConfig.saveOneKeyHideAppState(this, value)
            } else if (key == LocalConfigKey.CONFIG_KEY_AD_SWITCH) {
                LocalAppConfig.saveAdSwitch(this, value)
            }
            finish()
        } else if (action == ProConstant.ACTION_CLEAN_RESTRICTED_DUAL_APPS) {
            RestrictedDualAppMigration.handleProfileCleanupRequest(this, intent)
            // Each cleanup step is handled first and then marked as an internal transition before
            // closing.
            RestrictedDualAppMigration.markInternalCleanupTransition()
            finish()
        } else if (action == ProConstant.ACTION_CONFIRM_RESTRICTED_DUAL_APPS_CLEANED) {
            RestrictedDualAppMigration.handleProfileCleanupConfirmation(this, intent)
            RestrictedDualAppMigration.markInternalCleanupTransition()
            finish()
        } else if (action == ProConstant.ACTION_RETURN_TO_DESKTOP) {
            // Apps are hidden through the manager first. If the main activity is alive, an event
            // lets it do the hiding; otherwise hideAllApp does it here.
            hideAllAppFromProfileAppManager(this)
            if (ProfileMainActivity.activityLive) {
                EventBus.getDefault()
                    .post(
                        EventMessage(
                            "live_event_key_hidden_application",
                            "action return to desktop"
                        )
                    )
            } else {
                hideAllApp(this)
            }
            finish()
        } else if (action == ProConstant.ACTION_PROFILE_SPACE_OPEN_MARKET) {
            val packageName =
                intent.getStringExtra("key_install_app_package_name")
            // A restricted package shows the notice and finishes before the market opens. On
            // success, the marketIntent observer in onCreate closes the activity.
            if (blockRestrictedPackage(packageName)) {
                return
            }
            if (!TextUtils.isEmpty(packageName)) {
                marketViewModel.goToAppMarket(this, packageName!!, true)
            }
        } else if (action == ProConstant.ACTION_SEND_UPDATE_MESSAGE_TO_PRO) {
            saveBaseSpaceApps()
        }
    }

    /**
     * A present list posts the update event and then saves the packages. A null list skips both,
     * and the activity finishes either way.
     */
    private fun saveBaseSpaceApps() {
        val list = intent.getStringArrayListExtra("key_sys_installed_packages")
        if (list != null) {
            EventBus.getDefault().post(
                EventMessage(
                    "live_event_update_base_space_app",
                    "live_event_update_base_space_app"
                )
            )
            ProfileAppManager.saveBaseSpaceInstalledPackages(list)
        }
        finish()
    }

    private fun prepareStagedApk(cachePath: String): File? {
        val sourceApk = File(cachePath)
        // A path already inside the staging area is reused as is, for example after an earlier
        // pass rewrote the extra. Any other path is copied in through a stream.
        val stagedApk = if (ApkStager.isStagedFile(sourceApk, cacheDir)) {
            sourceApk
        } else {
            ApkStager.stage(cacheDir) { FileInputStream(sourceApk) }
        }
        if (stagedApk == null) {
            finish()
            return null
        }
        stagedApkFile = stagedApk
        // The extra is rewritten to the staged copy, so later reads of the intent in
        // onActivityResult and after restore use that copy, not the source.
        intent.putExtra("key_install_app_source_dir", stagedApk.absolutePath)
        return stagedApk
    }

    private fun resolveAllowedInstallPackageName(
        requestedPkg: String?,
        stagedApk: File?,
    ): String? {
        // The package name comes from parsing the archive. Any exception or unparseable file gives
        // null.
        val stagedPkg = stagedApk?.let { apkFile ->
            runCatching {
                packageManager.getPackageArchiveInfo(apkFile.absolutePath, 0)?.packageName
            }.getOrNull()
        }
        // Both names are checked before anything else, so a restricted request is blocked even
        // when no APK was staged.
        if (blockRestrictedPackage(requestedPkg, stagedPkg)) {
            return null
        }
        if (stagedApk == null) {
            finish()
            return null
        }
        if (!RestrictedLaunchPolicy.isAllowedStagedInstall(
                requestedPkg,
                stagedPkg,
                ApkStager.isStagedFile(stagedApk, cacheDir),
            )
        ) {
            finish()
            return null
        }
        // Returns the archive's own package name. Every null return has already called finish.
        return stagedPkg
    }

    private fun isInstallAction(target: Intent?): Boolean {
        // A null intent or missing extra gives 0, which does not match, so saved state is then
        // ignored.
        return target?.getIntExtra(
            "key_action_custom",
            0,
        ) == ProConstant.ACTION_PROFILE_SPACE_INSTALL_APP
    }

    private fun showInstallPermissionSettingPopup(activity: Activity, runnable: Runnable) {
        val popupView: BasePopupView = InstallPermissionSettingPopup(this, runnable, Runnable { finish() })
        val popupInfo = PopupInfo()
        // Dragging, tapping outside and the back key are all disabled, so the popup closes only
        // through one of its two runnables.
        popupInfo.enableDrag = false
        // Popup width: screen width minus 40dp of margin
        popupInfo.maxWidth = XPopupUtils.getAppWidth(activity) - XPopupUtils.dp2px(activity, 40f)
        popupInfo.isDestroyOnDismiss = true
        popupInfo.isDismissOnTouchOutside = false
        popupInfo.isDismissOnBackPressed = false
        popupView.popupInfo = popupInfo
        popupView.show()
    }

    override fun finish() {
        // While the installer is running, the staged file is kept for it. onActivityResult deletes
        // the file itself once the installer returns.
        if (!installerStarted) {
            cleanupStagedApk()
        }
        super.finish()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The path is saved only when a file is staged. The flag is always saved and goes to
        // ApkStager.restoreInstallState in onCreate.
        stagedApkFile?.let { outState.putString(STATE_STAGED_APK_PATH, it.absolutePath) }
        outState.putBoolean(STATE_INSTALLER_STARTED, installerStarted)
        super.onSaveInstanceState(outState)
    }

    /**
     * Returns true after showing the notice and finishing, so every caller must return straight
     * away. stagedPkg defaults to null for callers that only have a requested name.
     */
    fun blockRestrictedPackage(
        requestedPkg: String?,
        stagedPkg: String? = null,
    ): Boolean {
        if (!DualAppRestriction.isAnyRestricted(requestedPkg, stagedPkg)) return false
        RestrictedDualAppMigration.showBlockedNotice(this)
        finish()
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQ_ACTION_INSTALL_APP) {
            // The guard is told first, so the focus callback will not also close the activity for
            // this session. Then the file is cleaned up and the activity closes.
            restoredInstallerResultGuard.onInstallerResult()
            installerStarted = false
            cleanupStagedApk()
            finish()
        } else if (requestCode == REQ_ACTION_MANAGE_UNKNOWN_APP_SOURCES && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Reads the extras again, since the activity may have been recreated. The path then
            // points at the staged copy written by prepareStagedApk, which is reused rather than
            // copied again.
            val cachePath = intent.getStringExtra("key_install_app_source_dir")
            val requestedPkg = intent.getStringExtra("key_install_app_package_name")
            if (cachePath.isNullOrEmpty()) {
                finish()
                return
            }
            val stagedApkFile = prepareStagedApk(cachePath) ?: return
            if (resolveAllowedInstallPackageName(requestedPkg, stagedApkFile) == null) {
                return
            }
            // Returning from settings without granting the permission closes the activity. With a
            // non-staged path, finish then deletes the new copy.
            if (packageManager.canRequestPackageInstalls()) {
                if (ADHelper.adEnabled("102806301", "ad_slot_tag_add_app")) {
                    showLoading()
                    loadAdInterstitials {
                        hideLoading()
                        if (it == null) {
                            finish()
                        } else {
                            installApkAfterCheckPermission(this, stagedApkFile)
                        }
                    }
                } else {
                    installApkAfterCheckPermission(this, stagedApkFile)
                }
            } else {
                finish()
            }
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // The guard decides whether this focus change ends a restored installer session. On false,
        // nothing changes.
        if (!restoredInstallerResultGuard.onHostWindowFocusChanged(hasFocus)) {
            return
        }

        // The guard reports that the restored installer session is over; stop tracking it and close.
        installerStarted = false
        finish()
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun startInstallPermissionSettingActivity() {
        // Any failure to open the settings screen closes the activity, and since installerStarted
        // is false, the staged copy is deleted.
        try {
            val packageURI = Uri.parse("package:" + "com.hello.miheapp")
            startActivityForResult(
                Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI),
                REQ_ACTION_MANAGE_UNKNOWN_APP_SOURCES
            )
        } catch (ex: Throwable) {
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Below API 26 the orientation is fixed before super.onCreate.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        super.onCreate(savedInstanceState)
        marketViewModel = ViewModelProvider(this)[MarketViewModel::class.java]
        // Every market intent is opened after an optional ad, then the activity finishes. A null
        // ad result finishes without opening the market.
        marketViewModel.marketIntent.observe(this) { marketIntent ->
            if (ADHelper.adEnabled("102806301", "ad_slot_tag_add_app")) {
                showLoading()
                loadAdInterstitials {
                    hideLoading()
                    if (it == null) {
                        finish()
                    } else {
                        MarketHelper.gotoMarket(this, marketIntent)
                        finish()
                    }
                }
            } else {
                MarketHelper.gotoMarket(this, marketIntent)
                finish()
            }
        }
        // Saved state is used only for install commands. Any other command simply runs again
        // through handleAction.
        if (savedInstanceState != null && isInstallAction(intent)) {
            val restored = ApkStager.restoreInstallState(
                stagedApkPath = savedInstanceState.getString(STATE_STAGED_APK_PATH),
                installerStarted = savedInstanceState.getBoolean(STATE_INSTALLER_STARTED),
                stagingDir = cacheDir,
            )
            // Invalid restored state drops both fields before finishing, so the restored file is
            // not touched.
            if (!restored.isValid) {
                installerStarted = false
                stagedApkFile = null
                finish()
                return
            }
            stagedApkFile = restored.stagedFile
            installerStarted = restored.installerStarted
            restoredInstallerResultGuard =
                RestoredInstallerResultGuard(restored.installerStarted)
            // The intent is pointed at the restored staged file, so later re-reads in
            // onActivityResult find it.
            intent.putExtra(
                "key_install_app_source_dir",
                restored.stagedFile?.absolutePath,
            )
            // When restore says not to rerun the command, this returns and leaves the session to
            // onActivityResult or the focus guard.
            if (!restored.shouldHandleAction) {
                return
            }
        }
        handleAction(intent)
    }

    override fun onDestroy() {
        // Frees the ad view model if one was ever created.
        aDInterstitialsViewModel?.destroy()
        super.onDestroy()
    }

}
