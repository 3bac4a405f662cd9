/*
 * Sets up and runs this app as the device-policy admin of a managed work profile, and carries
 * settings between the parent user and that profile. provisionManagedProfile packs local settings
 * with packBaseModeConfig into the provisioning admin-extras bundle. enableProfile, given an
 * intent that holds that bundle, turns the profile on, registers cross-profile intent filters,
 * clears user restrictions, disables the splash activities and restores the settings through
 * processBaseModeConfig. The two startActivity overloads disable the named local activity before
 * sending an action-only intent, which leaves that action to other handlers, such as the
 * cross-profile filters enableProfile adds for the same action strings. Most other methods wrap
 * DevicePolicyManager calls against the admin component from VboxDeviceReceiver, and several
 * swallow failures with runCatching and return a default.
 */
package com.hello.sandbox.profile.owner.utils

import android.app.Activity
import android.app.UiModeManager
import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.LauncherApps
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.os.PersistableBundle
import android.os.UserHandle
import android.text.TextUtils
import android.view.inputmethod.InputMethodManager
import androidx.annotation.RequiresApi
import app.model.AppInfo
import com.hello.miheapp.R
import com.hello.sandbox.ad.ADHelper
import com.hello.sandbox.ad.ADLauncherActivity
import com.hello.sandbox.autotracker.SensorsAnalyticsSdkHelper
import com.hello.sandbox.common.ui.Toast
import com.hello.sandbox.profile.owner.ProConstant
import com.hello.sandbox.profile.owner.VboxDeviceReceiver
import com.hello.sandbox.profile.owner.ui.act.BaseSpaceEmptyActivity
import com.hello.sandbox.profile.owner.ui.act.ProfileOwnerEmptyActivity
import com.hello.sandbox.profile.owner.ui.data.toAppInfo
import com.hello.sandbox.ui.appIcon.FakeSplashAct
import com.hello.sandbox.ui.appIcon.FakeSplashAct2
import com.hello.sandbox.ui.password.FakeSplashWithDefaultIconAct
import com.hello.sandbox.ui.screen.ScreenOrientationHelper
import com.hello.sandbox.ui.setting.LocalConfigKey
import com.hello.sandbox.ui.splash.PrivacyPolicyHelper
import com.hello.sandbox.ui.splash.SplashAct
import com.hello.sandbox.user.UserLoginInfo
import com.hello.sandbox.user.UserManager
import com.hello.sandbox.util.EnvUtil
import com.hello.sandbox.util.LocalAppConfig
import com.hello.sandbox.util.OaidHelper
import com.hello.sandbox.util.SharedPrefUtils
import com.hello.sandbox.utils.Reflector
import top.drararen.blackboxa.app.App
import java.security.SecureRandom
import java.util.concurrent.Executors

/**
 * Holds no state besides the marketApps cache and the clear-data executor; every other method
 * works only from the Context passed in.
 */
object Util {
    const val TAG = "profile_util"
    /**
     * Request code passed to startActivityForResult in provisionManagedProfile, so the calling
     * activity sees the provisioning outcome in onActivityResult under this value.
     */
    private val OPEN_PROFILE_OWNER_REQUEST_CODE = 12000
    /**
     * Null until getMarketApps first runs. After that it holds that run's list for the life of the
     * process, even an empty list left by a failed query.
     */
    private var marketApps: List<AppInfo>? = null

    /**
     * Collects the package names of all installed input methods into a set, so several IMEs from
     * one package collapse to one entry. Returns null, not an empty set, if the lookup or the
     * listing throws; a null service gives an empty set.
     */
    private fun getInputMethodListSafe(context: Context): MutableSet<String>? {
        return kotlin.runCatching {
            val inputMethodPackageNames = mutableSetOf<String>()
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
            imm?.inputMethodList?.let { list ->
                for (input in list) {
                    val packageName = input.packageName
                    inputMethodPackageNames.add(packageName)
                }
            }
            inputMethodPackageNames
        }.getOrNull()
    }

    /**
     * Builds the MAIN intent used to list launchable apps. On a device in TV UI mode, the leanback
     * launcher category replaces the usual launcher category.
     */
    private fun getLauncherIntent(context: Context): Intent {
        val intent = Intent(Intent.ACTION_MAIN)
        if (isRunningOnTvDevice(context)) {
            intent.addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER)
        } else {
            intent.addCategory(Intent.CATEGORY_LAUNCHER)
        }
        return intent
    }

    //app stores that can open this app's market page, cached after the first query
    @JvmStatic
    @Synchronized
    fun getMarketApps(context: Context): List<AppInfo> {
        // The @Synchronized lock guards this read and the write below, so concurrent first calls
        // run the query only once.
        if (marketApps != null) {
            return marketApps!!
        }
        val list = mutableListOf<AppInfo>()
        // Any failure in the query leaves list empty or partly filled, and that result is still
        // cached below.
        kotlin.runCatching {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse("market://details?id=${context.packageName}")
            val pm: PackageManager = context.packageManager
            // MATCH_UNINSTALLED_PACKAGES also returns stores that are present on the device but
            // not installed or enabled for this user, which is why each one is then passed to
            // enableSystemApp.
            val names = pm.queryIntentActivities(intent, PackageManager.MATCH_UNINSTALLED_PACKAGES)
            names.forEach {
                val appInfo = it.activityInfo.applicationInfo.toAppInfo(context)
                // state is set to 0 on every entry; what that value means is defined by AppInfo.
                appInfo.state = 0
                list.add(appInfo)
                // Turns the store on for this user through the device policy. enableSystemApp
                // swallows its own failures, so a store that cannot be enabled still appears in
                // the list.
                enableSystemApp(context, it.activityInfo.applicationInfo.packageName)
            }
        }
        marketApps = list
        return list
    }

    /**
     * Starts the main activity named by intent.component in the given user via LauncherApps. The
     * user id becomes a UserHandle through reflection on UserHandle.of. A failed reflection, a
     * null component (the !! throws) or a refused launch all reach the caller as exceptions.
     */
    @Throws(Exception::class)
    fun launchThirdPartApp(context: Context, intent: Intent, userId: Int) {
        val userHandle = Reflector.on(UserHandle::class.java).method("of", Int::class.java).call(userId) as UserHandle
        val launcherApps = context.getSystemService(Context.LAUNCHER_APPS_SERVICE) as LauncherApps
        launcherApps.startMainActivity(intent.component!!, userHandle, null, null)
    }

    /**
     * Lists every activity matching the launcher intent, including packages not installed for this
     * user, in the order the package manager returns them. hideApps uses this list to choose the
     * apps it hides.
     */
    fun getAllLauncherIntentResolversSorted(context: Context): List<ResolveInfo> {
        val launchIntent = getLauncherIntent(context)
        return context.packageManager.queryIntentActivities(launchIntent, PackageManager.MATCH_UNINSTALLED_PACKAGES)
    }

    /**
     * Returns the home-screen packages. When a default home activity resolves and also appears in
     * the full home list, the set holds only that package. Otherwise, for example when
     * resolveActivity returns null or a package absent from the list, the set holds every home
     * package found.
     */
    fun getLauncherPackageName(context: Context): Set<String> {
        val homeIntent = Intent(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_HOME) }
        var resolveInfo = context.packageManager.resolveActivity(homeIntent, PackageManager.MATCH_DEFAULT_ONLY)
        val list = context.packageManager.queryIntentActivities(homeIntent, PackageManager.MATCH_DEFAULT_ONLY)
        val allLaunchers = mutableSetOf<String>()
        resolveInfo?.activityInfo?.packageName?.let { packageName ->
            list.forEach {
                if (it.activityInfo.packageName == packageName) {
                    allLaunchers.add(it.activityInfo.packageName)
                }
            }
        }
        // An empty set here means no default was matched, so all candidates are used instead; with
        // no home activities at all, the result stays empty.
        if (allLaunchers.isEmpty()) {
            list.forEach {
                allLaunchers.add(it.activityInfo.packageName)
            }
        }
        return allLaunchers
    }

    /** The listener runs on one single-thread executor shared by all calls, not on the main thread. */
    private val clearUserDataExecutor = Executors.newSingleThreadExecutor()

    /**
     * Wipes the data of packageName through the device-policy admin and needs API 28. The call
     * returns at once and listener hears the outcome later on clearUserDataExecutor, so a listener
     * that updates UI must post back to the main thread itself. Exceptions from the policy call
     * are not caught here.
     */
    @RequiresApi(Build.VERSION_CODES.P)
    fun clearApplicationUserData(
        context: Context,
        packageName: String,
        listener: DevicePolicyManager.OnClearApplicationUserDataListener
    ) {
        val dpm = getDevicePolicyManager(context)
        val admin = VboxDeviceReceiver.getComponentName(context)
        dpm.clearApplicationUserData(
            admin,
            packageName,
            clearUserDataExecutor,
            listener
        )
    }

    /**
     * Collects input-method packages first so they can be both un-hidden and left out of the hide
     * pass; a hidden keyboard app could not be used for text input.
     */
    private fun hideApps(context: Context) {
        // If the IME listing fails, an empty set is used, so only the one fixed package name added
        // below is protected.
        val inputMethodPackageNames = (getInputMethodListSafe(context) ?: mutableSetOf()).apply {
            if(!contains("com.huawei.ohos.inputmethod")) {
                add("com.huawei.ohos.inputmethod")
            }
        }
        //keep input methods visible
        for (packageName in inputMethodPackageNames) {
            // Explicitly un-hides each one, which also restores an input method hidden by an
            // earlier run.
            hiddenApplication(context, packageName, false)
        }
        // Keeps every launchable activity outside the IME packages. A package with several
        // launcher activities appears more than once and is simply hidden again.
        val launcherPackageNames =
            getAllLauncherIntentResolversSorted(context).toMutableList().filter {
                !inputMethodPackageNames.contains(it.activityInfo.packageName)
            }
        //hide apps that have a launcher entry
        for (resolveInfo in launcherPackageNames) {
            // hiddenApplication swallows failures per package, so one refused package does not
            // stop the rest.
            hiddenApplication(context, resolveInfo.activityInfo.packageName, true)
        }
    }

    /**
     * Returns the device policy's answer, or false when the call throws, for example when this app
     * is not the active admin. A false result therefore covers both "no change" and an error.
     */
    fun hiddenApplication(context: Context, packageName: String, hidden: Boolean = true): Boolean {
        return kotlin.runCatching {
            val dpm = getDevicePolicyManager(context)
            val admin = VboxDeviceReceiver.getComponentName(context)
            dpm.setApplicationHidden(admin, packageName, hidden)
        }.getOrDefault(false)
    }

    /**
     * Unlike hiddenApplication, this method lets any exception from the policy call reach the
     * caller.
     */
    fun isHiddenApplication(context: Context, packageName: String): Boolean {
        val dpm = getDevicePolicyManager(context)
        val admin = VboxDeviceReceiver.getComponentName(context)
        return dpm.isApplicationHidden(admin, packageName)
    }

    /**
     * Re-enables a system app that is disabled for this user. Any exception, for example for a
     * package that is not a system app, is dropped and nothing is reported back.
     */
    fun enableSystemApp(context: Context, packageName: String) {
        kotlin.runCatching {
            val dpm = getDevicePolicyManager(context)
            val admin = VboxDeviceReceiver.getComponentName(context)
            dpm.enableSystemApp(admin, packageName)
        }
    }

    /**
     * Sends a bundle of shared data to the other side through an empty activity. In user 0 it uses
     * the profile-space action and disables the local ProfileOwnerEmptyActivity; in any other user
     * it uses the base-space action and disables the local BaseSpaceEmptyActivity. The action-only
     * intent is then left to handlers other than the local one, such as the cross-profile filters
     * registered in enableProfile.
     */
    fun notifyDataChange(context: Context, getBundle: () -> Bundle) {
        val activity = if (currentUserId() == 0) {
            ProfileOwnerEmptyActivity::class.java
        } else {
            BaseSpaceEmptyActivity::class.java
        }
        // currentUserId is read a second time here. Both reads fall back to 0 when reflection
        // fails, so a failed lookup sends the call down the user-0 path.
        val action = if (currentUserId() == 0) {
            "com.hello.sandbox.profile.owner.START_PROFILE_SPACE_EMPTY_ACTIVITY"
        } else {
            "com.hello.sandbox.profile.owner.START_BASE_SPACE_EMPTY_ACTIVITY"
        }
        //start the empty activity with the data to sync
        kotlin.runCatching {
            // getBundle runs only while the intent is being built. Any exception from it, from
            // disabling the component or from startActivity is swallowed, and the caller gets no
            // result.
            startActivity(context, action, activity) {
                // A non-Activity context has no task to join, and Android refuses to start an
                // activity from it without FLAG_ACTIVITY_NEW_TASK.
                if (context !is Activity) {
                    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                it.putExtra(
                    "key_action_custom",
                    ProConstant.ACTION_SYNC_DATA_EACH_OTHER
                )
                it.putExtra(
                    "key_sync_data_each_other",
                    getBundle.invoke()
                )
            }
        }
    }

    /**
     * True only when the system UI mode type is television.
     */
    private fun isRunningOnTvDevice(context: Context): Boolean {
        return (context.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager)
            .currentModeType == Configuration.UI_MODE_TYPE_TELEVISION
    }

    /**
     * Asks whether the calling user is a managed profile. A SecurityException, thrown when the
     * component is not an active admin, is mapped to false; other exceptions propagate.
     */
    fun isManagedProfileOwner(context: Context): Boolean {
        val dpm = getDevicePolicyManager(context)
        return try {
            dpm.isManagedProfile(VboxDeviceReceiver.getComponentName(context))
        } catch (e: SecurityException) {
            false
        }
    }

    /**
     * Reports whether a managed profile can be created now. If the check throws, it answers true,
     * so the caller goes ahead and the provisioning intent itself decides.
     */
    fun isProvisioningAllowed(context: Context): Boolean {
        return kotlin.runCatching {
            val dpm = context.getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager
            dpm.isProvisioningAllowed(DevicePolicyManager.ACTION_PROVISION_MANAGED_PROFILE)
        }.getOrDefault(true)
    }

    /**
     * Returns true if the current application is the device owner.
     */
    private fun isDeviceOwner(context: Context): Boolean {
        val dpm = getDevicePolicyManager(context)
        // Only provisionManagedProfile uses this check, to decide whether to add an affiliation
        // id.
        return dpm.isDeviceOwnerApp(context.packageName)
    }

    /**
     * True when any profile of the calling user has a UserHandle hash code other than 0 and 999.
     * The first such handle ends the loop; an empty list gives false.
     */
    fun profileOwnerIsOpen(context: Context): Boolean {
        profileOwnerUserIds(context).forEach { userHandle ->
            if (userHandle.hashCode() != 0 && userHandle.hashCode() != 999) {
                return true
            }
        }
        return false
    }

    /**
     * Suspends one package. Returns true only if the policy call succeeded and did not list
     * packageName among the packages it failed to suspend; any exception gives false.
     */
    fun suspendApplication(context: Context, packageName: String): Boolean {
        return kotlin.runCatching {
            val dpm = getDevicePolicyManager(context)
            val admin = VboxDeviceReceiver.getComponentName(context)
            val failedPackages = dpm.setPackagesSuspended(
                admin, arrayOf(packageName), true
            )
            var result = true
            // return@forEach only moves on to the next element. Once result is false, the rest of
            // the loop cannot change it back.
            failedPackages.forEach {
                if (it == packageName) {
                    result = false
                    return@forEach
                }
            }
            result
        }.getOrDefault(false)
    }

    private fun getDevicePolicyManager(context: Context): DevicePolicyManager {
        return context.getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager
    }

    /**
     * Returns the profiles UserManager reports for the calling user, which include the calling
     * user itself as well as its profiles.
     */
    private fun profileOwnerUserIds(context: Context): List<UserHandle> {
        val um = context.getSystemService(Context.USER_SERVICE) as android.os.UserManager
        val profiles = um.userProfiles
        return profiles
    }

    /**
     * When a profile owner calls wipeData, it removes that managed profile and its data; flags 0
     * requests no extra wiping. Exceptions are not caught.
     */
    fun clearProfileOwner(context: Context) {
        val dpm = getDevicePolicyManager(context)
        dpm.wipeData(0)
    }

    //当前应用的用户id
    fun currentUserId(): Int {
        // UserHandle.myUserId is a hidden API, so it is reached by reflection. If the call fails,
        // the method reports 0, which notifyDataChange then treats as user 0.
        return kotlin.runCatching {
            Reflector.on(UserHandle::class.java).method("myUserId").call() as Int
        }.getOrDefault(0)
    }

    /**
     * Finishes setting up a newly provisioned profile; settings are restored only if intent
     * carries the provisioning admin-extras bundle. Filters are cleared before they are re-added,
     * so repeated calls do not stack duplicates. The bundle is applied before the auto-hide check,
     * so a restored auto-hide value decides whether hideApps runs. Only the MIME step is wrapped,
     * so any failing policy call stops the remaining steps.
     */
    fun enableProfile(context: Context, intent: Intent) {
        val dpm = getDevicePolicyManager(context)
        val admin = VboxDeviceReceiver.getComponentName(context)
        dpm.setProfileEnabled(admin)
        dpm.clearCrossProfileIntentFilters(admin)
        // Each of the four custom actions below may cross in both directions between parent and
        // profile, which is how the action-only intents from startActivity for these actions can
        // be delivered across users.
        addCrossProfileIntentFilter(
            dpm,
            admin,
            IntentFilter("com.hello.sandbox.profile.owner.START_DPC")
        )
        addCrossProfileIntentFilter(
            dpm, admin,
            IntentFilter("com.hello.sandbox.profile.owner.APP_LIST")
        )
        addCrossProfileIntentFilter(
            dpm, admin,
            IntentFilter("com.hello.sandbox.profile.owner.START_PROFILE_SPACE_EMPTY_ACTIVITY")
        )
        addCrossProfileIntentFilter(
            dpm,
            admin,
            IntentFilter("com.hello.sandbox.profile.owner.START_BASE_SPACE_EMPTY_ACTIVITY")
        )
        // Lets share intents of any MIME type pass both ways between parent and profile.
        val filter = IntentFilter(Intent.ACTION_SEND)
        filter.addAction(Intent.ACTION_SEND_MULTIPLE)
        // A wildcard type is well formed, so the catch block is not expected to run.
        try {
            filter.addDataType("*/*")
        } catch (e: IntentFilter.MalformedMimeTypeException) {
        }
        filter.addCategory(Intent.CATEGORY_DEFAULT)

        dpm.addCrossProfileIntentFilter(
            admin,
            filter,
            DevicePolicyManager.FLAG_MANAGED_CAN_ACCESS_PARENT or DevicePolicyManager.FLAG_PARENT_CAN_ACCESS_MANAGED
        )
        // Each clearUserRestriction below removes a restriction that may be set on the new
        // profile, so that apps can be installed, uninstalled, managed and debugged inside it.
        dpm.clearUserRestriction(
            admin, android.os.UserManager.DISALLOW_INSTALL_APPS
        )
        dpm.clearUserRestriction(
            admin, android.os.UserManager.DISALLOW_INSTALL_UNKNOWN_SOURCES
        )
        dpm.clearUserRestriction(
            admin, android.os.UserManager.DISALLOW_UNINSTALL_APPS
        )
        dpm.clearUserRestriction(
            admin, android.os.UserManager.DISALLOW_APPS_CONTROL
        )
        dpm.clearUserRestriction(
            admin, android.os.UserManager.DISALLOW_CONFIG_CREDENTIALS
        )
        dpm.clearUserRestriction(
            admin, android.os.UserManager.DISALLOW_CONFIG_VPN
        )
        dpm.clearUserRestriction(
            admin, android.os.UserManager.DISALLOW_CROSS_PROFILE_COPY_PASTE
        )
        dpm.clearUserRestriction(
            admin, android.os.UserManager.DISALLOW_DEBUGGING_FEATURES
        )
        dpm.clearUserRestriction(
            admin, android.os.UserManager.DISALLOW_OUTGOING_BEAM
        )
        dpm.clearUserRestriction(
            admin, android.os.UserManager.DISALLOW_SET_USER_ICON
        )
        dpm.clearUserRestriction(
            admin, android.os.UserManager.ENSURE_VERIFY_APPS
        )
        // This restriction constant exists only from API 29, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            dpm.clearUserRestriction(
                admin, android.os.UserManager.DISALLOW_INSTALL_UNKNOWN_SOURCES_GLOBALLY
            )
        }
        // Lets app links opened in the profile be handled by apps in the parent.
        dpm.addUserRestriction(admin, android.os.UserManager.ALLOW_PARENT_PROFILE_APP_LINKING)
        // The four splash activities are disabled in this user. DONT_KILL_APP keeps the running
        // process alive while the component state changes.
        context.packageManager.setComponentEnabledSetting(
            ComponentName(context, SplashAct::class.java),
            PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
            PackageManager.DONT_KILL_APP
        )
        context.packageManager.setComponentEnabledSetting(
            ComponentName(context, FakeSplashAct::class.java),
            PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
            PackageManager.DONT_KILL_APP
        )
        context.packageManager.setComponentEnabledSetting(
            ComponentName(context, FakeSplashWithDefaultIconAct::class.java),
            PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
            PackageManager.DONT_KILL_APP
        )
        context.packageManager.setComponentEnabledSetting(
            ComponentName(context, FakeSplashAct2::class.java),
            PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
            PackageManager.DONT_KILL_APP
        )

        // provisionManagedProfile puts this bundle under this key. When it is absent, nothing is
        // restored and the values already stored here stay in use.
        intent.getParcelableExtra<PersistableBundle>(DevicePolicyManager.EXTRA_PROVISIONING_ADMIN_EXTRAS_BUNDLE)?.let {
            processBaseModeConfig(context, it)
        }
        // Read after processBaseModeConfig, so a restored auto-hide value applies; that value
        // defaults to true when the bundle lacks the key.
        if (LocalAppConfig.canAutoHideApp(context)) {
            hideApps(context)
        }
        ADHelper.init(context)
        // Both flags are reset on every call, after ADHelper.init.
        ADLauncherActivity.hasLaunchApp = false
        ADLauncherActivity.needShowFeedBackDlg = false
    }

    /**
     * Restores in this user the settings that packBaseModeConfig wrote on the other side, so the
     * keys here must match those keys one for one. Missing strings are skipped, and missing
     * booleans and longs use the defaults given. Most ad values fall back to what is already
     * stored here, so an older bundle does not erase local data.
     */
    private fun processBaseModeConfig(context: Context, bundle: PersistableBundle) {
        bundle.getString("key_guest_id")?.let {
            UserManager.instance.refreshGuestId(it)
        }
        // A present user id triggers a full login with only the id filled in.
        bundle.getString("key_user_id")?.let {
            UserManager.instance.fullLogin(
                UserLoginInfo(
                    userId = it
                )
            )
        }
        // getLong returns 0 when the key is missing, and that 0 is still passed on as the create
        // time.
        val time = bundle.getLong("user_create_time_1")
        UserManager.instance.refreshUserCreateTime(time)
        bundle.getString("key_oaid")?.let {
            UserManager.instance.refreshOaid(it)
        }
        UserManager.instance.saveNotificationConfig(bundle.getBoolean("key_push_switch_value"))
        val openScreenRotation = bundle.getBoolean("key_flip_switch_open_value")
        ScreenOrientationHelper.updateSwitch(
            context, openScreenRotation
        )
        // When the key is absent, the current environment is the default, so switchEnv receives
        // the value it already has.
        EnvUtil.switchEnv(bundle.getBoolean(LocalConfigKey.CONFIG_KEY_NETWORK_ENV, EnvUtil.getEnv()))
        LocalAppConfig.saveScreenShotState(
            context,bundle.getBoolean(LocalConfigKey.CONFIG_KEY_SCREEN_SHOT, false)
        )
        // Auto-hide defaults to true, unlike the other switches here, so a bundle without this key
        // still lets enableProfile hide apps.
        LocalAppConfig.saveAutoHideAppState(
            context,bundle.getBoolean(LocalConfigKey.CONFIG_KEY_AUTO_HIDE_APP, true)
        )
        LocalAppConfig.saveOneKeyHideAppState(
            context, bundle.getBoolean(LocalConfigKey.CONFIG_ONE_KEY_HIDE_APP, false)
        )
        LocalAppConfig.saveAdSwitch(
            context, bundle.getBoolean(LocalConfigKey.CONFIG_KEY_AD_SWITCH, false)
        )

        // The fallbacks below read the current preference values through holder.app, so a missing
        // key rewrites the stored value unchanged. Example: a bundle without
        // key_reward_video_count and a stored count of 3 saves 3 again.
        val holder = App
        //从bundle恢复广告配置
        SharedPrefUtils.saveData(
            context,
            "key_reward_video_count",
            bundle.getInt("key_reward_video_count", SharedPrefUtils.getIntData(holder.app, "key_reward_video_count"))
        )
        SharedPrefUtils.saveData(
            context,
            "key_reward_video_date",
            bundle.getLong("key_reward_video_date", SharedPrefUtils.getLongData(holder.app, "key_reward_video_date"))
        )
        SharedPrefUtils.saveData(
            context,
            "key_huawei_ad_enable",
            bundle.getBoolean("key_huawei_ad_enable", SharedPrefUtils.getBooleanData(holder.app, "key_huawei_ad_enable"))
        )
        SharedPrefUtils.saveData(
            context,
            "key_honor_ad_enable",
            bundle.getBoolean("key_honor_ad_enable", SharedPrefUtils.getBooleanData(holder.app, "key_honor_ad_enable"))
        )
        // The no-ad time falls back to the stored value, and when none is stored, to
        // ADHelper.adNewUserOutTime.
        SharedPrefUtils.saveData(
            context,
            "key_no_ad_time",
            bundle.getLong("key_no_ad_time", SharedPrefUtils.getLongData(holder.app, "key_no_ad_time", ADHelper.adNewUserOutTime))
        )
        SharedPrefUtils.saveData(
            context,
            "key_huawei_ad_enable_exclude_versions",
            bundle.getString("key_huawei_ad_enable_exclude_versions", SharedPrefUtils.getStringData(holder.app, "key_huawei_ad_enable_exclude_versions"))
        )
        SharedPrefUtils.saveData(
            context,
            "key_honor_ad_enable_exclude_versions",
            bundle.getString("key_honor_ad_enable_exclude_versions", SharedPrefUtils.getStringData(holder.app, "key_honor_ad_enable_exclude_versions"))
        )
        SharedPrefUtils.saveData(
            context,
            "key_invalid_ad_slot",
            bundle.getString("key_invalid_ad_slot", SharedPrefUtils.getStringData(holder.app, "key_invalid_ad_slot"))
        )
        // This key ignores the stored value: a bundle without it always resets the guide flag to
        // true.
        SharedPrefUtils.saveData(
            context,
            "key_reward_video_guide",
            bundle.getBoolean("key_reward_video_guide", true)
        )
        // Only a non-empty slot config overwrites the local one, so an empty string from the other
        // side cannot clear it; packBaseModeConfig omits the key in that case anyway.
        val adSlotConfig = bundle.getString("key_ad_slot_config")
        if (!adSlotConfig.isNullOrEmpty()) {
            SharedPrefUtils.saveData(
                context,
                "key_ad_slot_config",
                adSlotConfig
            )
        }
        // Marks the privacy policy as not to be shown and then starts the app's services, both
        // after every setting above is in place.
        PrivacyPolicyHelper.updateShowPrivacyPolicy(holder.mContext, false)
        holder.app.initServices()
        // provisionManagedProfile sets this flag to true, so this branch follows a fresh profile
        // setup. It records the success event and opens the base-space empty activity with the
        // open-success action and no animation.
        if (bundle.getBoolean("key_open_profile", false)) {
            SensorsAnalyticsSdkHelper.getInstance().trackMC(
                "e_create_work_mode_success"
            )
            startActivity(
                context,
                "com.hello.sandbox.profile.owner.START_BASE_SPACE_EMPTY_ACTIVITY",
                BaseSpaceEmptyActivity::class.java
            ) {
                it.putExtra("key_action_custom", ProConstant.ACTION_PROFILE_SPACE_OPEN_SUCCESS)
                it.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
            }
        }
    }

    /**
     * Registers one filter so matching intents may cross in both directions between the parent
     * user and the managed profile.
     */
    private fun addCrossProfileIntentFilter(
        dpm: DevicePolicyManager,
        admin: ComponentName,
        filter: IntentFilter
    ) {
        dpm.addCrossProfileIntentFilter(
            admin, filter,
            DevicePolicyManager.FLAG_MANAGED_CAN_ACCESS_PARENT or DevicePolicyManager.FLAG_PARENT_CAN_ACCESS_MANAGED
        )
    }

    /**
     * Finds the first launcher activity of packageName, in package-manager order, and returns a
     * MAIN/LAUNCHER intent aimed at it. NEW_TASK lets any context start it, and
     * RESET_TASK_IF_NEEDED brings an existing task forward. Returns null when the package has no
     * launcher activity in this user. Every launcher activity is scanned, so the cost grows with
     * the number of installed apps.
     */
    fun getAppOpenIntentByPackageName(context: Context, packageName: String): Intent? {
        val pm = context.packageManager
        val cIntent = Intent(Intent.ACTION_MAIN)
        cIntent.addCategory(Intent.CATEGORY_LAUNCHER)
        cIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
        cIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        //通过getPackageManager()的queryIntentActivities方法遍历
        val resolveInfoList = pm.queryIntentActivities(cIntent, PackageManager.GET_ACTIVITIES)
        var className: String? = null
        for (resolveInfo in resolveInfoList) {
            val resolvePackageName = resolveInfo.activityInfo.packageName
            if (resolvePackageName == packageName) {
                className = resolveInfo.activityInfo.name
                break
            }
        }
        //如果类名为空，说明未找到
        if (TextUtils.isEmpty(className)) {
            return null
        }
        //设置ComponentName参数1:packagename参数2:MainActivity路径
        val component = ComponentName(packageName, className!!)
        cIntent.component = component
        return cIntent
    }


    /**
     * Writes into bundle the user identity, switches and ad settings that processBaseModeConfig
     * reads back, so a key added here needs a matching read there. Values go in as they are, so a
     * null guest id, user id or stored string is written as null.
     */
    fun packBaseModeConfig(context: Context, bundle: PersistableBundle) {
        bundle.putString("key_guest_id", UserManager.instance.getGuestId())
        bundle.putString("key_user_id", UserManager.instance.getUserId())
        // The key user_create_time_1 is the same key processBaseModeConfig reads.
        bundle.putLong("user_create_time_1", UserManager.instance.getUserCreateTime())
        bundle.putString("key_oaid", OaidHelper.oaid)
        bundle.putBoolean("key_push_switch_value", UserManager.instance.notificationConfig())
        val openScreenRotation = ScreenOrientationHelper.isSwitchOpen(context)
        bundle.putBoolean(
            "key_flip_switch_open_value",
            openScreenRotation
        )
        bundle.putBoolean(LocalConfigKey.CONFIG_KEY_NETWORK_ENV, EnvUtil.getEnv())
        bundle.putBoolean(LocalConfigKey.CONFIG_KEY_AUTO_HIDE_APP, LocalAppConfig.canAutoHideApp(context))
        bundle.putBoolean(LocalConfigKey.CONFIG_KEY_SCREEN_SHOT, LocalAppConfig.canScreenShot(context))
        bundle.putBoolean(LocalConfigKey.CONFIG_ONE_KEY_HIDE_APP, LocalAppConfig.canOneKeyHideApp(context))
        bundle.putBoolean(LocalConfigKey.CONFIG_KEY_AD_SWITCH, LocalAppConfig.canShowAD(context))

        val holder = App
        //打包广告配置
        bundle.putInt("key_reward_video_count", SharedPrefUtils.getIntData(holder.app, "key_reward_video_count"))
        bundle.putLong("key_reward_video_date", SharedPrefUtils.getLongData(holder.app, "key_reward_video_date"))
        bundle.putString("key_huawei_ad_enable_exclude_versions", SharedPrefUtils.getStringData(holder.app, "key_huawei_ad_enable_exclude_versions"))
        bundle.putBoolean("key_huawei_ad_enable", SharedPrefUtils.getBooleanData(holder.app, "key_huawei_ad_enable"))
        bundle.putString("key_honor_ad_enable_exclude_versions", SharedPrefUtils.getStringData(holder.app, "key_honor_ad_enable_exclude_versions"))
        bundle.putBoolean("key_honor_ad_enable", SharedPrefUtils.getBooleanData(holder.app, "key_honor_ad_enable"))
        bundle.putLong("key_no_ad_time", SharedPrefUtils.getLongData(holder.app, "key_no_ad_time", ADHelper.adNewUserOutTime))
        bundle.putString("key_invalid_ad_slot", SharedPrefUtils.getStringData(holder.app, "key_invalid_ad_slot"))
        bundle.putBoolean("key_reward_video_guide", SharedPrefUtils.getBooleanWithDefault(holder.app, "key_reward_video_guide", true))
        // Omitted when empty, so the receiving side keeps its own slot config.
        val adSlotConfig = SharedPrefUtils.getStringData(holder.app, "key_ad_slot_config")
        if (!adSlotConfig.isNullOrEmpty()) {
            bundle.putString("key_ad_slot_config", adSlotConfig)
        }
    }

    /**
     * Starts the system flow that creates a managed profile with VboxDeviceReceiver as its admin.
     * The packed settings and key_open_profile travel in the admin-extras bundle, which
     * enableProfile reads back from its intent. The result returns to activity under
     * OPEN_PROFILE_OWNER_REQUEST_CODE; when no activity can handle the intent, a toast is shown
     * and nothing starts.
     */
    fun provisionManagedProfile(activity: Activity) {
        val intent = Intent(DevicePolicyManager.ACTION_PROVISION_MANAGED_PROFILE)
        intent.putExtra(
            DevicePolicyManager.EXTRA_PROVISIONING_DEVICE_ADMIN_COMPONENT_NAME,
            VboxDeviceReceiver.getComponentName(activity)
        )
        val profileOwnerBundle = PersistableBundle()
        // Entered only on API 27 and above, since the check is strictly greater than O. The action
        // test always holds, because the intent was built with this action just above.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O &&
            DevicePolicyManager.ACTION_PROVISION_MANAGED_PROFILE == intent.action
        ) {
            // Request that the user consent step be skipped.
            intent.putExtra(
                DevicePolicyManager.EXTRA_PROVISIONING_SKIP_USER_CONSENT,
                true
            )

            // Keep the account on migration to the work profile.
            intent.putExtra(
                DevicePolicyManager.EXTRA_PROVISIONING_KEEP_ACCOUNT_ON_MIGRATION,
                true
            )
            // Only a device owner gets an affiliation id in the bundle; otherwise no affiliation
            // key is sent.
            if (isDeviceOwner(activity)) {
                maybeSpecifySyncAuthExtras(activity, profileOwnerBundle)
            }
        }
        // Asks the provisioning flow not to require device encryption first.
        intent.putExtra(DevicePolicyManager.EXTRA_PROVISIONING_SKIP_ENCRYPTION, true)

        // Each disclaimer is a bundle of a header string and a content Uri that resourceToUri
        // builds from a raw resource.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val emmDisclaimerBundle = Bundle()
            emmDisclaimerBundle.putString(
                DevicePolicyManager.EXTRA_PROVISIONING_DISCLAIMER_HEADER,
                activity.getString(R.string.default_disclaimer_emm_name)
            )
            emmDisclaimerBundle.putParcelable(
                DevicePolicyManager.EXTRA_PROVISIONING_DISCLAIMER_CONTENT,
                resourceToUri(activity, R.raw.emm_disclaimer)
            )
            val companyDisclaimerBundle = Bundle()
            companyDisclaimerBundle.putString(
                DevicePolicyManager.EXTRA_PROVISIONING_DISCLAIMER_HEADER,
                activity.getString(R.string.default_disclaimer_company_name)
            )
            companyDisclaimerBundle.putParcelable(
                DevicePolicyManager.EXTRA_PROVISIONING_DISCLAIMER_CONTENT,
                resourceToUri(activity, R.raw.company_disclaimer)
            )
            intent.putExtra(
                DevicePolicyManager.EXTRA_PROVISIONING_DISCLAIMERS,
                arrayOf<Parcelable?>(emmDisclaimerBundle, companyDisclaimerBundle)
            )
        }
        // Packed after the branch above, so any affiliation id is already in the bundle;
        // packBaseModeConfig uses other keys and leaves it in place.
        packBaseModeConfig(activity, profileOwnerBundle)
        profileOwnerBundle.putBoolean("key_open_profile", true)
        intent.putExtra(
            DevicePolicyManager.EXTRA_PROVISIONING_ADMIN_EXTRAS_BUNDLE,
            profileOwnerBundle
        )
        // resolveActivity checks that some activity handles provisioning before starting it, so a
        // device without that handler shows a toast instead of throwing ActivityNotFoundException.
        if (intent.resolveActivity(activity.packageManager) != null) {
            activity.startActivityForResult(intent, OPEN_PROFILE_OWNER_REQUEST_CODE)
        } else {
            Toast.message("暂不支持")
        }
    }

    private fun resourceToUri(context: Context, resID: Int): Uri {
        return Uri.parse(
            ContentResolver.SCHEME_ANDROID_RESOURCE +
                "://" + context.resources.getResourcePackageName(resID)
                + '/' + context.resources.getResourceTypeName(resID)
                + '/' + context.resources.getResourceEntryName(resID)
        )
    }

    /**
     * Makes sure the admin has an affiliation id and writes it under affiliation_id in the bundle.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    private fun maybeSpecifySyncAuthExtras(context: Context, profileOwnerBundle: PersistableBundle) {
        val deviceOwner = VboxDeviceReceiver.getComponentName(context)
        val devicePolicyManager = getDevicePolicyManager(context)
        val affiliationIds = devicePolicyManager.getAffiliationIds(deviceOwner)
        val affiliationId: String
        //没有绑定id时生成一个，否则沿用已有的
        if (affiliationIds.size == 0) {
            // A new id is a random number from 0 to 999999 as decimal text, for example 4521
            // becomes "4521", and it is stored as the only affiliation id.
            affiliationId = SecureRandom().nextInt(1000000).toString()
            devicePolicyManager.setAffiliationIds(deviceOwner, setOf(affiliationId))
        } else {
            // When ids already exist, the first one the set's iterator yields is reused, so
            // repeated provisioning sends the same id while the set is unchanged.
            affiliationId = affiliationIds.iterator().next()
        }
        profileOwnerBundle.putString(
            "affiliation_id",
            affiliationId
        )
    }

    /**
     * The block edits the intent before the local clazz is disabled and the intent is sent.
     * Disabling clazz with DONT_KILL_APP keeps this process alive but removes the local activity
     * as a target, so the action must be handled elsewhere, for example through the cross-profile
     * filters from enableProfile. If nothing handles it, startActivity throws. The component stays
     * disabled after the call.
     */
    fun startActivity(
        context: Context,
        action: String,
        clazz: Class<out Activity>,
        block: (Intent) -> Unit
    ) {
        val intent = Intent(action)
        block.invoke(intent)
        val componentName = ComponentName(context, clazz)
        context.packageManager.setComponentEnabledSetting(
            componentName,
            PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
            PackageManager.DONT_KILL_APP
        )
        context.startActivity(intent)
    }

    /**
     * Same as the overload above but without a block, so the intent carries only the action, with
     * no extras and no flags.
     */
    fun startActivity(context: Context, action: String, clazz: Class<out Activity>) {
        val intent = Intent(action)
        val componentName = ComponentName(context, clazz)
        context.packageManager.setComponentEnabledSetting(
            componentName,
            PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
            PackageManager.DONT_KILL_APP
        )
        context.startActivity(intent)
    }
}
