/*
 * Receives an action code through doAction and turns it into one piece of base-space work, then
 * usually finishes at once as a pass-through screen. The work includes confirming installs of
 * suggested apps, launching third-party apps for a given user, uninstalling everything and logging
 * out, opening settings or web screens, routing push launches, and the restricted dual-app flows.
 * Work for the profile space is handed back through Util.startActivity with a "key_action_custom"
 * code and its extras. Launching a watched app runs in a fixed order: overlay permission popup if
 * needed, then a game guide for games, then startInProfileSpace. The overlay settings screen is
 * opened through the one result launcher held as a field.
 */
package com.hello.sandbox.profile.owner.ui.act

import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Parcelable
import android.provider.Settings
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.cosmos.photon.push.PhotonPushManager
import com.hello.sandbox.Constant
import com.hello.sandbox.ad.ADHelper
import com.hello.sandbox.autotracker.SensorsAnalyticsSdkHelper
import com.hello.sandbox.profile.owner.ProConstant
import com.hello.sandbox.profile.owner.WatchingAccessibilityService
import com.hello.sandbox.profile.owner.utils.Util
import com.hello.sandbox.restriction.DualAppRestriction
import com.hello.sandbox.restriction.RestrictedDualAppMigration
import com.hello.sandbox.restriction.RestrictedLaunchPolicy
import com.hello.sandbox.ui.WebviewAct
import com.hello.sandbox.ui.about.AboutAct
import com.hello.sandbox.ui.appIcon.ChangeAppIconActivity
import com.hello.sandbox.ui.guide.OpenGameGuideHelper
import com.hello.sandbox.ui.home.DrawOverlaysPopup
import com.hello.sandbox.ui.home.HomeAct
import com.hello.sandbox.ui.lock.AppLockActivity
import com.hello.sandbox.ui.password.SettingPasswordActivity
import com.hello.sandbox.ui.rating.HideRatingAct
import com.hello.sandbox.ui.screen.ScreenOrientationActivity
import com.hello.sandbox.ui.search.InstallPromptPopup
import com.hello.sandbox.ui.setting.TestToolActivity
import com.hello.sandbox.ui.splash.LoginAct
import com.hello.sandbox.user.UserManager
import com.hello.sandbox.user.UserUtils
import com.hello.sandbox.util.SharedPrefUtils
import com.hello.sandbox.util.SplashHelper
import com.hello.sandbox.util.WorkModeUtil
import injection.InjectionUtil
import java.io.File
import org.json.JSONObject
import top.drararen.blackboxa.app.App
import top.drararen.blackboxa.app.push.PushInitializer
import top.drararen.blackboxa.view.apps.AppsViewModel

class BaseSpaceEmptyActivity : ProfileOwnerEmptyActivity() {


    /**
     * Registered in a field initializer so it exists before the activity starts, as the result API
     * requires. On return from the overlay settings screen, the ActivityResult is ignored. The
     * permission is checked again, and success is tracked only when it is now granted. The
     * activity finishes whatever the outcome.
     */
    private val activityResultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result: ActivityResult ->
            if (Settings.canDrawOverlays(this)) {
                SensorsAnalyticsSdkHelper.instance.trackMC(
                    "e_suspend_authority_open_success",
                    JSONObject().put(
                        "suspend_authority_popup_from",
                        "open_app"
                    )
                )
            }
            finish()
        }

    /**
     * Each branch reads its own extras from this activity's intent. Nearly every branch ends with
     * finish(). An action code with no matching branch does nothing here.
     */
    override fun doAction(action: Int) {
        when (action) {
            ProConstant.ACTION_PROFILE_SPACE_SUGGEST_APP_CLICK -> {
                val packageName = intent.getStringExtra("key_install_app_package_name")
                val from = intent.getStringExtra("key_install_app_from")
                // When blockRestrictedPackage returns true, this branch returns immediately,
                // before the empty check, and calls no finish() of its own.
                if (blockRestrictedPackage(packageName)) {
                    return
                }
                if (packageName.isNullOrEmpty()) {
                    finish()
                    return
                }
                // If the package is visible to this user's PackageManager, the install
                // confirmation popup is shown here. Otherwise the request goes back to the profile
                // space with ACTION_PROFILE_SPACE_OPEN_MARKET and the package name.
                if (systemInstall(packageName)) {
                    installApp(packageName, from!!)
                } else {
                    Util.startActivity(
                        this,
                        "com.hello.sandbox.profile.owner.START_PROFILE_SPACE_EMPTY_ACTIVITY",
                        ProfileOwnerEmptyActivity::class.java
                    ) {
                        it.putExtra(
                            "key_action_custom",
                            ProConstant.ACTION_PROFILE_SPACE_OPEN_MARKET,
                        )
                        it.putExtra("key_install_app_package_name", packageName)
                    }
                    finish()
                }
            }

            ProConstant.ACTION_START_PROFILE_SPACE_THIRD_APP -> {
                val userId = intent.getIntExtra("key_user_id", 0)
                val launchIntent =
                    intent.getParcelableExtra<Intent>("key_start_app_intent")
                val packageName = intent.getStringExtra("key_third_package_name")
                // Any of these three names may be null. The list is used only to decide whether
                // the blocked notice is shown.
                val packageNames = listOf(
                    packageName,
                    launchIntent?.`package`,
                    launchIntent?.component?.packageName
                )
                if (launchIntent == null || !RestrictedLaunchPolicy.isAllowedLaunch(
                        packageName,
                        launchIntent.`package`,
                        launchIntent.component?.packageName,
                        launchIntent.component?.packageName,
                    )
                ) {
                    // The notice appears only when one of the candidate names is restricted.
                    // Otherwise a refused or missing launch intent just finishes without any
                    // message.
                    if (packageNames.any { DualAppRestriction.isRestricted(it) }) {
                        RestrictedDualAppMigration.showBlockedNotice(this)
                    }
                    finish()
                } else if (userId == 0) {
                    finish()
                } else {
                    Util.launchThirdPartApp(
                        this@BaseSpaceEmptyActivity, launchIntent, userId
                    )
                    finish()
                }
            }

            ProConstant.ACTION_UNINSTALL_ALL_AND_LOGOUT -> {
                showLoading()
                // The apps view model comes from the injected factory and is scoped to this
                // activity.
                val viewModel = ViewModelProvider(
                    this,
                    InjectionUtil.getAppsFactory(),
                )[AppsViewModel::class.java]
                // Both observers are attached before getInstalledApps(0) is called below, so the
                // installed list and the uninstall result are handled as they arrive. Every
                // emission of the list uninstalls all of its entries.
                viewModel.appsLiveData.observe(this) {
                    viewModel.unInstallApks(it.toMutableList())
                }
                viewModel.unInstallLiveData.observe(this) {
                    // Logout runs on each unInstallLiveData emission. It resets the reward view
                    // counter and unregisters push only when PushInitializer reports it was
                    // initialized.
                    UserManager.getInstance().logout()
                    ADHelper.lookRewardViewCount = 0
                    if (PushInitializer.initialized) PhotonPushManager.getInstance().unRegister()
                    LoginAct.start(this@BaseSpaceEmptyActivity)
                    hideLoading()
                    finish()
                    // This runs after finish(). That is still valid, because finish() only
                    // schedules the close. The profile space is told the logout is done through
                    // ACTION_UNINSTALL_ALL_AND_LOGOUT_DONE.
                    Util.startActivity(
                        this,
                        "com.hello.sandbox.profile.owner.START_PROFILE_SPACE_EMPTY_ACTIVITY",
                        ProfileOwnerEmptyActivity::class.java
                    ) {
                        it.putExtra(
                            "key_action_custom",
                            ProConstant.ACTION_UNINSTALL_ALL_AND_LOGOUT_DONE
                        )
                    }
                    // The stored icon key and the splash are both reset to "app_icon_default".
                    SharedPrefUtils.saveData(
                        this@BaseSpaceEmptyActivity, "app_icon_key", "app_icon_default"
                    )
                    SplashHelper.setSplash(
                        this@BaseSpaceEmptyActivity, "app_icon_default"
                    )
                }
                viewModel.getInstalledApps(0)
            }

            ProConstant.ACTION_START_BASE_SPACE_HOME_ACT -> {
                // Work mode 1 is saved before HomeAct starts. The tab comes from
                // "key_start_base_space_home_act_tab", with 0 when it is absent.
                WorkModeUtil.saveWorkMode(this, 1)
                HomeAct.start(
                    this@BaseSpaceEmptyActivity,
                    true,
                    true,
                    null,
                    false,
                    intent.getIntExtra(
                        "key_start_base_space_home_act_tab", 0
                    )
                )
                finish()
            }

            ProConstant.ACTION_PROFILE_SPACE_OPEN_SUCCESS -> {
                val json = JSONObject()
                json.put("mode_name", "work_mode")
                SensorsAnalyticsSdkHelper.instance.trackMC(
                    "e_switch_mode_success", json
                )
                // Action 2 stores work mode 2 and then closes the base space's screens.
                WorkModeUtil.saveWorkMode(this, 2)
                App.app.finishAllActivities()
                finish()
            }

            ProConstant.ACTION_OPEN_BASE_SPACE_TUTORIAL -> {
                WebviewAct.start(
                    this, Constant.URL_APP_TUTORIAL_PRO, "新手教程", true
                )
                finish()
            }

            ProConstant.ACTION_OPEN_BASE_SPACE_FEED_BACK -> {
                WebviewAct.start(
                    this, Constant.URL_APP_FEEDBACK, "联系客服", true
                )
                finish()
            }

            ProConstant.ACTION_OPEN_BASE_SPACE_ABOUT_US -> {
                AboutAct.start(this, true)
                finish()
            }

            ProConstant.ACTION_OPEN_BASE_SPACE_PASSWORD -> {
                // Each settings screen in the following branches gets "start_from_profile_owner"
                // set to true. TestToolActivity is the one exception.
                startActivity(
                    Intent(this, SettingPasswordActivity::class.java).putExtra(
                        "start_from_profile_owner", true
                    )
                )
                finish()
            }

            ProConstant.ACTION_OPEN_BASE_SPACE_CHANGE_APP_ICON -> {
                startActivity(
                    Intent(this, ChangeAppIconActivity::class.java).putExtra(
                        "start_from_profile_owner", true
                    )
                )
                finish()
            }

            ProConstant.ACTION_OPEN_HIDE_RATE_ACTIVITY -> {
                startActivity(
                    Intent(this, HideRatingAct::class.java).putExtra(
                        "start_from_profile_owner", true
                    )
                )
                finish()
            }

            ProConstant.ACTION_OPEN_BASE_ROTATE_SCREEN -> {
                startActivity(
                    Intent(this, ScreenOrientationActivity::class.java).putExtra(
                        "start_from_profile_owner", true
                    )
                )
                finish()
            }

            ProConstant.ACTION_OPEN_TEST_TOOL_ACTIVITY -> {
                startActivity(
                    Intent(this, TestToolActivity::class.java)
                )
                finish()
            }

            ProConstant.ACTION_PUSH_START_APP -> {
                // This local intent hides Activity.intent, so the push argument below is read
                // through this.intent. With a password set, the target is AppLockActivity. Without
                // one, the target is the class SplashHelper returns.
                val intent = if (UserUtils.hasSetPassword()) {
                    Intent(this, AppLockActivity::class.java)
                } else {
                    // 通过SplashHelper获取启动页Activity类
                    val actClass = SplashHelper.getSplashActivity(this)
                    Intent(this, actClass)
                }
                // The push argument is forwarded as the same Parcelable. When the extra is absent,
                // null is put.
                intent.putExtra(
                    "push_handler.push_arg", this.intent
                        .getParcelableExtra<Parcelable>("push_handler.push_arg")
                )
                startActivity(intent)
                finish()
            }

            ProConstant.ACTION_OPEN_BASE_SPACE_ACCESSIBILITY -> {
                val packageName = intent.getStringExtra("key_third_package_name")
                val appName = intent.getStringExtra("key_third_app_name")
                val sourceDir = intent.getStringExtra("key_third_app_source_dir")
                if (blockRestrictedPackage(packageName)) {
                    return
                }
                // packageName and sourceDir are needed; a missing appName is handed on empty.
                if (packageName.isNullOrEmpty() || sourceDir.isNullOrEmpty()) {
                    finish()
                    return
                }
                // isSilence is cleared before the overlay check, so it is false on both paths
                // below.
                WatchingAccessibilityService.isSilence = false

                // Without overlay permission, the launch is wrapped as the popup's action. With
                // the permission, the launch goes ahead directly.
                if (!Settings.canDrawOverlays(this)) {
                    showDrawOverlaysPopup(this) {
                        doAfterCheckDrawOverlaysPopup(
                            packageName, appName.orEmpty(), sourceDir
                        )
                    }
                } else {
                    doAfterCheckDrawOverlaysPopup(
                        packageName, appName.orEmpty(), sourceDir
                    )
                }

            }

            // Each of the three restricted dual-app branches delegates to
            // RestrictedDualAppMigration. It then calls markInternalCleanupTransition, and only
            // then finishes.
            ProConstant.ACTION_RESTRICTED_DUAL_APPS_CLEANED -> {
                RestrictedDualAppMigration.handleProfileCleanupResult(this, intent)
                RestrictedDualAppMigration.markInternalCleanupTransition()
                finish()
            }

            ProConstant.ACTION_SHOW_RESTRICTED_DUAL_APP_NOTICE -> {
                RestrictedDualAppMigration.handleBaseNoticeRequest(this, intent)
                RestrictedDualAppMigration.markInternalCleanupTransition()
                finish()
            }

            ProConstant.ACTION_BOOTSTRAP_RESTRICTED_DUAL_APP_CLEANUP -> {
                RestrictedDualAppMigration.handleBaseCleanupBootstrap(this, intent)
                RestrictedDualAppMigration.markInternalCleanupTransition()
                finish()
            }
        }
    }

    /**
     * getPackageInfo throws when the package is not visible to this user. Any exception therefore
     * yields false. A missing package gives false, and the caller then falls back to the market
     * action.
     */
    private fun systemInstall(packageName: String): Boolean {
        return try {
            val packageInfo: PackageInfo? = packageManager.getPackageInfo(packageName, 0)
            packageInfo != null
        } catch (e: Exception) {
            false
        }
    }

    /**
     * This reads the icon, the label and the APK path from ApplicationInfo before showing the
     * popup. If anything in the try throws, the popup is not shown.
     */
    private fun installApp(packageName: String, from: String) {
        try {
            val info = packageManager.getApplicationInfo(packageName, 0)
            val icon = info.loadIcon(packageManager)
            val sourceDir = File(info.sourceDir)
            val appName = info.loadLabel(packageManager).toString()
            //显示弹出窗口，由用户手动安装
            InstallPromptPopup.showConfirmPopup(
                this@BaseSpaceEmptyActivity,
                sourceDir,
                appName,
                icon!!,
                {
                    // On confirm, the profile space receives ACTION_PROFILE_SPACE_INSTALL_APP with
                    // the name, the package, the source dir and the origin, and this activity
                    // finishes. The two other callbacks below only finish.
                    Util.startActivity(
                        this@BaseSpaceEmptyActivity,
                        "com.hello.sandbox.profile.owner.START_PROFILE_SPACE_EMPTY_ACTIVITY",
                        ProfileOwnerEmptyActivity::class.java
                    ) {
                        it.putExtra(
                            "key_action_custom",
                            ProConstant.ACTION_PROFILE_SPACE_INSTALL_APP
                        )
                        it.putExtra(
                            "key_install_app_name",
                            info.loadLabel(packageManager).toString()
                        )
                        it.putExtra(
                            "key_install_app_package_name", packageName
                        )
                        it.putExtra("key_install_app_source_dir", info.sourceDir)
                        it.putExtra("key_install_app_from", from)
                    }
                    finish()
                },
                { finish() },
                from,
                false,
                { finish() },
                modeType = "work_mode"
            )
        } catch (throwable: Throwable) {
        }
    }

    /**
     * This forwards unchanged to launchApp. It is the shared step for both the popup path and the
     * direct path.
     */
    private fun doAfterCheckDrawOverlaysPopup(
        packageName: String, appName: String, sourceDir: String
    ) {
        launchApp(packageName, appName!!, sourceDir)
    }

    /**
     * The first lambda opens the overlay settings screen through activityResultLauncher.
     * packageName here is this activity's own Context.packageName, since this method has no
     * parameter of that name. The action is passed to the popup as its third argument.
     */
    private fun showDrawOverlaysPopup(
        activity: AppCompatActivity, action: Runnable
    ) {
        DrawOverlaysPopup.show(activity, {
            val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION)
            intent.data = Uri.parse("package:" + packageName)
            activityResultLauncher.launch(intent)
        }, action)
    }

    private fun launchApp(
        packageName: String, appName: String, sourceDir: String
    ) {
        // For games, startInProfileSpace runs only from the guide dialog's callback. For other
        // apps it runs immediately.
        if (OpenGameGuideHelper.isGameApp(this, packageName)) {
            OpenGameGuideHelper.showOpenGameGuideDlg(this) {
                startInProfileSpace(packageName, appName, sourceDir)
            }
        } else {
            startInProfileSpace(packageName, appName, sourceDir)
        }
    }

    private fun startInProfileSpace(
        packageName: String,
        appName: String,
        sourceDir: String
    ) {
        // The launch is handed to the profile space as ACTION_START_PROFILE_SPACE_THIRD_APP, with
        // the package name, the app name and the source dir. This activity then finishes.
        Util.startActivity(
            this,
            "com.hello.sandbox.profile.owner.START_PROFILE_SPACE_EMPTY_ACTIVITY",
            ProfileOwnerEmptyActivity::class.java
        ) {
            it.putExtra("key_action_custom", ProConstant.ACTION_START_PROFILE_SPACE_THIRD_APP)
            it.putExtra("key_third_package_name", packageName)
            it.putExtra("key_third_app_name", appName)
            it.putExtra("key_third_app_source_dir", sourceDir)
        }
        finish()
    }
}
