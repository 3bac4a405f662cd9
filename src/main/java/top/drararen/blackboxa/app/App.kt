/*
 * Starts the sandbox core and the app's third-party services, and tracks the app's activities so
 * some resumes can be held back across recreation. In user 0, attachBaseContext attaches the
 * sandbox and onCreate creates it. The main process then runs the privacy check before
 * initServices. The sandbox process instead registers callbacks that switch dex2oat around each
 * guest application's creation and add details to Rifle reports. The lifecycle callbacks share
 * plain fields: onActivityStopped notes the class of an activity being recreated,
 * onActivityCreated adopts the new instance of that class, and onActivityResumed asks
 * RestrictedCleanupPolicy whether to hold back RestrictedDualAppMigration's host dispatch.
 */
package top.drararen.blackboxa.app

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.pm.PackageInfo
import android.os.Bundle
import android.text.TextUtils
import com.hello.miheapp.R
import com.hello.sandbox.SandBoxCore
import com.hello.sandbox.ad.ADHelper
import com.hello.sandbox.app.configuration.AppLifecycleCallback
import com.hello.sandbox.autotracker.SensorsAnalyticsSdkHelper
import com.hello.sandbox.common.AppFrontBackManager
import com.hello.sandbox.common.util.UtilSDk
import com.hello.sandbox.core.NativeCore
import com.hello.sandbox.core.env.BEnvironment
import com.hello.sandbox.core.system.notification.NotificationChannelManager
import com.hello.sandbox.fake.delegate.AppInstrumentation
import com.hello.sandbox.profile.owner.ui.act.ProfileOwnerEmptyActivity
import com.hello.sandbox.profile.owner.utils.Util
import com.hello.sandbox.restriction.InternalTransitionResumeDecision
import com.hello.sandbox.restriction.RestrictedCleanupPolicy
import com.hello.sandbox.restriction.RestrictedDualAppMigration
import com.hello.sandbox.ui.screen.ScreenOrientationHelper
import com.hello.sandbox.ui.splash.PrivacyPolicyHelper
import com.hello.sandbox.user.ActivationHelper
import com.hello.sandbox.user.UserManager
import com.hello.sandbox.util.AppCrashCountRecord
import com.hello.sandbox.util.GlideImageLoader
import com.hello.sandbox.util.Log
import com.hello.sandbox.util.OaidHelper
import com.hello.sandbox.util.SharedPrefUtils
import com.hello.sandbox.util.WorkModeUtil
import com.hello.sandbox.utils.RomUtil
import com.hello.sandbox.utils.Slog
import com.hello.sandbox.utils.compat.BuildCompat
import com.hello.sandbox.utils.compat.DexFileCompat
import com.huawei.agconnect.remoteconfig.AGConnectConfig
import com.mm.rifle.Rifle
import com.mm.rifle.UserStrategy
import com.taobao.android.dex.interpret.ARTUtils
import com.tencent.smtt.sdk.QbSdk
import dexopt.DexOptHelper
import app.hook.LifecycleLogger
import hook.SandBoxConfiguration
import launch.ForegroundSessionListener
import launch.X5InitCallback
import top.drararen.blackboxa.app.push.PushHandler
import top.drararen.blackboxa.app.push.PushInitializer
import util.StringUtil
import java.lang.ref.WeakReference
import java.util.Collections
import java.util.IdentityHashMap
import java.util.UUID

class App : Application(), Application.ActivityLifecycleCallbacks {

    companion object {
        /**
         * Holds the base context given to attachBaseContext, so it is set before onCreate; any
         * read before then, such as AppManager's preferences, throws because the property is
         * lateinit.
         */
        @SuppressLint("StaticFieldLeak")
        @Volatile
        lateinit var mContext: Context
            private set

        /**
         * Set only inside initApp, which runs only in the main process, so in every other process
         * it stays false.
         */
        var privacyPolicyNeeded: Boolean = false
            private set

        /**
         * Assigned in onCreate before initApp runs, which matters because initServices passes it
         * to getDeviceIds.
         */
        lateinit var app: App
            private set
    }
    /**
     * Cleared when its activity is destroyed; paused turns true when that activity pauses and
     * false on any resume that is not skipped.
     */
    internal var resumedActivity: WeakReference<Activity>? = null
    internal var paused = false
    /**
     * Together with internalTransitionPending, marks an activity whose next resume counts as an
     * internal return. Pending becomes true when the activity pauses or is recreated from
     * pendingInternalClass, and both are cleared when the resume consumes them.
     */
    internal var internalTransitionActivity: WeakReference<Activity>? = null
    internal var internalTransitionPending = false
    /**
     * Class recorded in onActivityStopped during a configuration change; onActivityCreated
     * compares it by identity, so only the next instance of exactly that class is adopted, and
     * then it is nulled.
     */
    internal var pendingInternalClass: Class<out Activity>? = null
    /**
     * Armed and consumed only by handleInternalResumeDecision, separately from skipActivity, which
     * belongs to handleResumeDecision.
     */
    private var applicationSkipActivity: WeakReference<Activity>? = null
    /**
     * Same mechanism as pendingInternalClass, but it feeds pendingTransitionActivity, which
     * handleResumeDecision reads.
     */
    private var pendingSkipClass: Class<out Activity>? = null
    private var pendingTransitionActivity: WeakReference<Activity>? = null
    /**
     * Holds strong references, added on create and removed on destroy; finishAllActivities and
     * hasActivityOfClass read it.
     */
    private val activities = ArrayList<Activity>()
    private var skipActivity: WeakReference<Activity>? = null
    /**
     * Backed by an IdentityHashMap, so membership is by reference, not equals; entries are removed
     * on both stop and destroy.
     */
    internal val startedActivities: MutableSet<Activity> =
        Collections.newSetFromMap(IdentityHashMap<Activity, Boolean>())
    private var deviceId = ""

    /**
     * Runs before onCreate; the context is stored first so that anything reached during the
     * sandbox attach can already read mContext.
     */
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        mContext = base

        ScreenOrientationHelper.getInstance().init(this)

        // Only user 0 attaches the sandbox core; a failure is printed and swallowed, so the app
        // keeps starting without it.
        if (Util.currentUserId() == 0) {
            try {
                // The first read of this lazy property creates the loader that
                // SandBoxConfiguration receives.
                val sandBoxLoader = AppManager.mSandBoxLoader
                SandBoxCore.get().doAttachBaseContext(
                    base,
                    SandBoxConfiguration(base, sandBoxLoader)
                )
                SandBoxCore.get().addAppLifecycleCallback(LifecycleLogger())
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // Logging is switched off only after the attach, so logging during doAttachBaseContext
        // still follows the earlier flag values.
        Log.logEnable = false
        Slog.enable = false

    }

    /**
     * Handles a resume of the instance recreated from pendingSkipClass. It passes the policy two
     * facts: whether the activity is that instance and whether it is the armed skipActivity. The
     * returned true tells onActivityResumed to skip the host dispatch.
     */
    fun handleResumeDecision(activity: Activity, fallback: Boolean): Boolean {
        val transition = pendingTransitionActivity?.get() == activity
        val decision = RestrictedCleanupPolicy.resumeConsumptionDecision(
            transition,
            skipActivity?.get() == activity,
            fallback
        )
        if (decision.consumeTransition) {
            pendingTransitionActivity = null
            // A consumed transition also clears the internal-transition state, but only when this
            // same activity is still pending there.
            if (internalTransitionActivity?.get() === activity && internalTransitionPending) {
                internalTransitionActivity = null
                internalTransitionPending = false
            }
        }
        // The clear comes before the arm, so if the policy asks for both, the activity ends up
        // armed.
        if (decision.consumeApplicationSkip) skipActivity = null
        if (decision.armApplicationSkip) skipActivity = WeakReference(activity)
        return decision.suppressDispatch
    }

    /**
     * Works like handleResumeDecision on the internal-transition fields. Of the three-way internal
     * decision, only SKIP_INTERNAL_RETURN counts as a transition.
     */
    internal fun handleInternalResumeDecision(activity: Activity, fallback: Boolean): Boolean {
        val internalActivity = internalTransitionActivity?.get()
        val internal = RestrictedCleanupPolicy.internalTransitionResumeDecision(
            internalActivity != null,
            internalActivity === activity,
            internalTransitionPending
        ) == InternalTransitionResumeDecision.SKIP_INTERNAL_RETURN
        val app = RestrictedCleanupPolicy.resumeConsumptionDecision(
            internal,
            applicationSkipActivity?.get() === activity,
            fallback
        )
        if (app.consumeTransition) {
            internalTransitionActivity = null
            internalTransitionPending = false
        }
        if (app.consumeApplicationSkip) applicationSkipActivity = null
        if (app.armApplicationSkip) applicationSkipActivity = WeakReference(activity)
        return app.suppressDispatch
    }

    /**
     * The list is copied into an array before finishing so that callbacks that change it cannot
     * disturb the loop; it is then cleared at once, without waiting for the destroy callbacks.
     */
    fun finishAllActivities() {
        // Huawei ROMs only finish the activities, others also remove their tasks
        val shellActOpen: Boolean = RomUtil.isHuawei()
        if (shellActOpen) {
            val activities: Array<Activity> = activities.toTypedArray()
            for (curAct in activities) curAct.finish()
        } else {
            val activities: Array<Activity> = activities.toTypedArray()
            for (curAct in activities)
                curAct.finishAndRemoveTask()
        }
        activities.clear()
    }

    /**
     * Called only from initApp when no privacy dialog is needed. Notification setup is limited to
     * user 0, while push, analytics, Rifle, ads, remote config and X5 start in every user.
     */
    fun initServices() {
        if (Util.currentUserId() == 0) {
            SandBoxCore.get().initNotificationManager()
            NotificationChannelManager.get().registerAppChannel()
        }
        
        //activation statistics initialization
        ActivationHelper.instance.uploadActivationDelay()
        //push initialization
        val oaid = OaidHelper.oaid
        // When OaidHelper already has a usable id, push can start at once; otherwise the else
        // branch waits for the id through the updater.
        if (!oaid.isNullOrEmpty()
            && "00000000-0000-0000-0000-000000000000" != OaidHelper.oaid
        ) {
            // Push is initialized only while work mode is not added, but handlers are registered
            // either way.
            if (!TextUtils.isEmpty(OaidHelper.oaid)
                && !WorkModeUtil.isWorkModeAdded(
                    this@App
                )
            ) {
                PushInitializer.init(
                    this@App,
                    OaidHelper.oaid
                )
                PushInitializer.register()
            }
            PushHandler.registerHandlers()
        } else {
            val oaidHelper = OaidHelper.getInstance()
            // Deferred path. Push starts only once the updater delivers a non-empty id; the
            // handlers are registered at once, as on the path above.
            oaidHelper.setOaidUpdater { newOaid ->
                if (!TextUtils.isEmpty(newOaid)
                    && !WorkModeUtil.isWorkModeAdded(
                        this@App
                    )
                ) {
                    PushInitializer.init(
                        this@App,
                        newOaid
                    )
                    PushInitializer.register()
                }
            }
            PushHandler.registerHandlers()
            // Uses the companion app reference, which onCreate sets before initApp can run.
            oaidHelper.getDeviceIds(app)
        }
        //SensorsAnalytics initialization
        SensorsAnalyticsSdkHelper.getInstance().init()
        //Rifle initialization
        initRifle()

        ADHelper.init(this@App);

        val enabled = StringUtil.debug
        // HMS
        val instance: AGConnectConfig = AGConnectConfig.getInstance()
        instance.applyDefault(R.xml.remote_config)
        val trySupplier = instance.loadLastFetched()
        if (trySupplier != null) {
            instance.apply(trySupplier)
        }
        val fetchConfig: AGConnectConfig = AGConnectConfig.getInstance()
        // 1800 is the fetch interval in seconds; on failure nothing is applied and the values
        // already in place stay.
        fetchConfig.fetch(1800L).addOnSuccessListener { configValues -> fetchConfig.apply(configValues) }
        // Tencent X5
        QbSdk.initX5Environment(this, X5InitCallback())
        // Settings are passed after initX5Environment has been called.
        QbSdk.initTbsSettings(
            mapOf(
                "use_speedy_classloader" to true,
                "use_dexloader_service" to true
            )
        )
    }

    /**
     * Runs from initServices in the main process and straight from onCreate in the sandbox
     * process; the user id is set after init.
     */
    fun initRifle() {
        // Rifle
        Rifle.init(this, "YOUR_RIFLE_APP_KEY", false, UserStrategy.Builder().build())
        Rifle.setUserId(UserManager.getInstance().userId)
    }

    /**
     * Only ProfileOwnerEmptyActivity can be skipped. A missing intent or extra gives action 0, and
     * the policy then decides whether that action starts a foreground session; a skipped activity
     * is left out of the started set and the resume tracking.
     */
    fun shouldSkipActivity(activity: Activity): Boolean {
        if (activity !is ProfileOwnerEmptyActivity) return false
        val action = activity.intent?.getIntExtra("key_action_custom", 0) ?: 0
        return !RestrictedCleanupPolicy.shouldStartForegroundSession(action)
    }

    /**
     * Match by exact class identity, so a subclass of the remembered class is not adopted.
     */
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        activities.add(activity)
        if (pendingInternalClass === activity.javaClass) {
            internalTransitionActivity = WeakReference(activity)
            internalTransitionPending = true
            pendingInternalClass = null
        }
        if (pendingSkipClass === activity.javaClass) {
            pendingTransitionActivity = WeakReference(activity)
            pendingSkipClass = null
        }
    }

    override fun onActivityDestroyed(activity: Activity) {
        activities.remove(activity)
        startedActivities.remove(activity)
        if (resumedActivity?.get() === activity) resumedActivity = null
        // A destroy caused by a configuration change leaves the pending internal state in place
        // for the recreated instance.
        if (internalTransitionActivity?.get() === activity && !activity.isChangingConfigurations) {
            internalTransitionActivity = null
            internalTransitionPending = false
        }
    }

    override fun onActivityStarted(activity: Activity) {
        if (shouldSkipActivity(activity)) return
        startedActivities.add(activity)
    }

    /**
     * A skipped activity returns before any state changes. Otherwise the user-facing migration
     * hook always runs, then the two decisions run in order; if the first one suppresses, the
     * second is never asked and its state stays for a later resume.
     */
    override fun onActivityResumed(activity: Activity) {
        if (shouldSkipActivity(activity)) return
        resumedActivity = WeakReference(activity)
        paused = false
        RestrictedDualAppMigration.onUserFacingActivityResumed(activity)

        // a pending transition may suppress the host dispatch below
        if (handleResumeDecision(activity, false)) return
        if (handleInternalResumeDecision(activity, false)) return
        RestrictedDualAppMigration.onHostActivityResumed(activity)
    }

    /**
     * Unlike started and resumed, this has no skip check, so the migration hook and the flags see
     * every activity's pause.
     */
    override fun onActivityPaused(activity: Activity) {
        RestrictedDualAppMigration.onHostActivityPaused(activity)
        if (resumedActivity?.get() === activity) paused = true
        // Marks the tracked activity so that its next resume can be treated as an internal return.
        if (internalTransitionActivity?.get() === activity) internalTransitionPending = true
    }

    override fun onActivityStopped(activity: Activity) {
        // Removed before the skip check, so the started set is cleared even for skipped
        // activities.
        startedActivities.remove(activity)

        if (!shouldSkipActivity(activity) && activity.isChangingConfigurations) {
            // remembered so the recreated instance can be matched in onActivityCreated
            pendingSkipClass = activity.javaClass
        }
        // When the policy carries the transition over, the class is kept for onActivityCreated,
        // and the reference is dropped so the outgoing instance no longer matches.
        if (RestrictedCleanupPolicy.shouldCarryInternalTransitionAcrossConfiguration(
                internalTransitionActivity?.get() === activity,
                activity.isChangingConfigurations
            )
        ) {
            pendingInternalClass = activity.javaClass
            internalTransitionActivity = null
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    /**
     * Order matters: app is assigned before initApp, because initServices needs it. The lifecycle
     * registration comes last, so only activities created after onCreate are tracked here.
     */
    override fun onCreate() {
        super.onCreate()

        GlideImageLoader.getInstance().initSvgaSupport(this)

        app = this

        UtilSDk.init(mContext, true, true)

        // User 0 creates the sandbox core, and initApp adds its foreground listener only in the
        // main process. Other users add the listener here, in every process.
        if (Util.currentUserId() == 0) {
            SandBoxCore.get().doCreate()
        } else {
            AppFrontBackManager.getInstance().addListener(ForegroundSessionListener(this))
        }

        // Run only in the main process; it decides whether the privacy dialog is needed before any
        // service starts.
        val initApp: () -> Unit = {
            privacyPolicyNeeded = PrivacyPolicyHelper.isNeedShowPrivacyPolicyDlg(this)

            if (Util.currentUserId() == 0) {
                AppFrontBackManager.getInstance().addListener(ForegroundSessionListener(this))
            }

            if (!privacyPolicyNeeded) {
                initServices()
            }
        }

        if (SandBoxCore.get().isMainProcess()) {
            initApp()
        }
        // In the sandbox process Rifle is started before fixRifleHook is applied, and the
        // callbacks below run around each guest application.
        if (SandBoxCore.get().isBlackProcess()) {
            initRifle()
            AppInstrumentation.get().fixRifleHook()
            SandBoxCore.get().addAppLifecycleCallback(object : AppLifecycleCallback() {
                override fun beforeCreateApplication(
                    packageName: String,
                    processName: String,
                    context: Context,
                    userId: Int
                ) {
                    super.beforeCreateApplication(
                        packageName,
                        processName,
                        context,
                        userId
                    )
                    // Disables dex2oat while a guest package is not yet optimized and load-time
                    // optimization is needed: natively on Pie and later, and through ARTUtils
                    // otherwise, which is initialized only on that path.
                    val sandBoxCoreContext: Context = SandBoxCore.getContext()
                    if (!DexOptHelper.isOptimized(
                            sandBoxCoreContext,
                            packageName
                        )
                    ) {
                        if (DexFileCompat.isNeedOptLoadTime()) {
                            if (BuildCompat.isPie()) {
                                NativeCore.setIsDex2oatEnabled(false)
                            } else {
                                ARTUtils.init(SandBoxCore.getContext())
                                ARTUtils.setIsDex2oatEnabled(false)
                            }
                        }
                    }
                }

                override fun beforeApplicationOnCreate(
                    packageName: String,
                    processName: String,
                    application: Application,
                    userId: Int
                ) {
                    super.beforeApplicationOnCreate(
                        packageName,
                        processName,
                        application,
                        userId
                    )
                    val context: Context = mContext.applicationContext
                    val isOptimized: Boolean = DexOptHelper.isOptimized(context, packageName)
                    if (!isOptimized) {
                        // Paths are taken before the background job starts, so the thread only
                        // reads strings it was given.
                        val baseApkDir: String = BEnvironment.getBaseApkDir(packageName).absolutePath
                        val appPkgDir: String = BEnvironment.getAppDir(packageName).absolutePath
                        // dex2oat is re-enabled here as beforeCreateApplication disabled it.
                        if (DexFileCompat.isNeedOptLoadTime()) {
                            if (BuildCompat.isPie()) {
                                NativeCore.setIsDex2oatEnabled(true)
                            } else {
                                ARTUtils.setIsDex2oatEnabled(true)
                            }
                            if (!DexOptHelper.isOptimized(
                                    context,
                                    packageName
                                )
                            ) {
                                // optimize the dex files off the main thread
                                var start = Runnable {
                                    DexOptHelper.optimize(
                                        context,
                                        packageName,
                                        arrayOf<String?>(baseApkDir),
                                        appPkgDir
                                    )
                                }
                                // A plain thread whose result is not awaited; isOptimized is
                                // checked again each time a guest starts, so work left unfinished
                                // is retried.
                                Thread(start).start()
                            }
                        }
                    }
                }

                override fun afterApplicationOnCreate(
                    packageName: String?,
                    processName: String?,
                    application: Application?,
                    userId: Int
                ) {
                    super.afterApplicationOnCreate(
                        packageName,
                        processName,
                        application,
                        userId
                    )

                    // All tagging sits in one try block: any exception, such as a missing package,
                    // skips the keys that remain and the device id, without a trace.
                    if (packageName != null) {
                        try {
                            val pi: PackageInfo = SandBoxCore.getPackageManager().getPackageInfo(packageName, 0)
                            val appName: String =
                                pi.applicationInfo.loadLabel(SandBoxCore.getPackageManager()).toString()

                            Rifle.putUserKeyValue("app_packageName", packageName)
                            Rifle.putUserKeyValue("app_name", appName)
                            Rifle.putUserKeyValue("app_versionName", pi.versionName)
                            Rifle.putUserKeyValue("app_versionCode", pi.versionCode)
                            if (processName != null) {
                                Rifle.putUserKeyValue("app_processName", processName)
                            }
                            Rifle.putUserKeyValue(
                                "app_target_sdk_version",
                                pi.applicationInfo.targetSdkVersion
                            )

                            // A random UUID is made once when the stored value is empty and saved,
                            // so later guests in this install report the same id.
                            deviceId = SharedPrefUtils.getStringData(mContext, "app_device_id")
                            if (TextUtils.isEmpty(deviceId)) {
                                deviceId = UUID.randomUUID().toString()
                                SharedPrefUtils.saveData(
                                    mContext,
                                    "app_device_id",
                                    deviceId
                                )
                            }
                            Rifle.setAndroidId(deviceId)
                            Rifle.setCanReadMacAddress(true)
                        } catch (e: Exception) {
                        }
                    }

                    // Outside the try, so orientation handling opens even when packageName is null
                    // or the tagging failed.
                    ScreenOrientationHelper.getInstance().open()
                }

                override fun onActivityCreated(
                    activity: Activity,
                    savedInstanceState: Bundle?
                ) {
                    // These callbacks also fill the same activities list, which
                    // finishAllActivities reads.
                    activities.add(activity)
                }

                override fun onActivityDestroyed(activity: Activity) {
                    activities.remove(activity)
                }

                override fun onBindApplicationError(
                    packageName: String,
                    processName: String,
                    throwable: Throwable
                ) {
                    // attachBaseContext sets this flag to false, so the message is written only if
                    // something turns logging back on.
                    if (Log.logEnable) {
                        android.util.Log.d("app", "third app bind application Error $packageName $throwable")
                    }
                    // The crash is counted per package before the report is sent to Rifle.
                    AppCrashCountRecord.recordCrashCount(packageName)
                    Rifle.reportException(throwable)
                }
            })
        }
        registerActivityLifecycleCallbacks(this)
    }

    /**
     * A linear scan with exact class equality; subclasses of cs do not match.
     */
    fun <T> hasActivityOfClass(cs: Class<T>) =
        activities.find { it.javaClass == cs } != null

}
