package com.hello.sandbox.profile.owner

import android.app.Activity
import android.app.Application
import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import android.os.PersistableBundle
import android.os.UserManager
import android.view.ViewGroup
import android.view.inputmethod.InputMethodInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import com.hello.miheapp.R
import com.hello.sandbox.profile.owner.ui.act.OpenProfileOwnerGuideActivity
import com.hello.sandbox.profile.owner.ui.act.ProfileMainActivity
import com.hello.sandbox.profile.owner.ui.frag.ProfileOwnerHomeFrag
import com.hello.sandbox.profile.owner.ui.act.SystemAppListActivity
import com.hello.sandbox.profile.owner.utils.Util
import com.hello.sandbox.ui.setting.LocalConfigKey
import com.hello.sandbox.ui.splash.SplashAct
import com.hello.sandbox.util.LocalAppConfig
import com.hello.sandbox.util.WorkModeUtil
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The profile owner's jobs (catalog C): opening pro mode, asking the system for the profile,
 * bringing it up, its main screen with the home-key and package receivers, the launcher-app list.
 * Each test closes the activities it opens: the front/back tracker is shared by the tests.
 */
@RunWith(RobolectricTestRunner::class)
class ProfileOwnerJobsTest {
    private lateinit var context: Application
    private val events = mutableListOf<EventMessage>()

    @Before
    fun setUp() {
        context = RuntimeEnvironment.getApplication()
        EventBus.getDefault().register(this)
    }

    @After
    fun tearDown() {
        EventBus.getDefault().unregister(this)
    }

    @Subscribe
    fun onEvent(event: EventMessage) {
        events += event
    }

    @Test
    fun enablingTheProfileRestoresTheBaseSpaceConfigAndHidesLauncherAppsButKeyboards() {
        becomeProfileOwner()
        installLauncherApp("com.example.game")
        installLauncherApp("com.example.keyboard")
        shadowOf(context.getSystemService(InputMethodManager::class.java)).setInputMethodInfoList(
            listOf(InputMethodInfo("com.example.keyboard", "Keyboard", "Keyboard", null))
        )
        val extras = PersistableBundle()
        extras.putString("key_guest_id", "guest-from-base")
        extras.putBoolean(LocalConfigKey.CONFIG_ONE_KEY_HIDE_APP, true)
        extras.putBoolean(LocalConfigKey.CONFIG_KEY_AUTO_HIDE_APP, true)

        Util.enableProfile(context, Intent().putExtra(DevicePolicyManager.EXTRA_PROVISIONING_ADMIN_EXTRAS_BUNDLE, extras))

        assertEquals("guest-from-base", com.hello.sandbox.user.UserManager.getInstance().guestId)
        assertTrue(LocalAppConfig.canOneKeyHideApp(context))
        assertTrue(context.getSystemService(UserManager::class.java).hasUserRestriction(UserManager.ALLOW_PARENT_PROFILE_APP_LINKING))
        assertEquals(
            PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
            context.packageManager.getComponentEnabledSetting(ComponentName(context, SplashAct::class.java))
        )
        assertTrue(isHidden("com.example.game"))
        assertFalse(isHidden("com.example.keyboard"))
    }

    @Test
    fun packageMonitorHidesNewAppsOrHandsThemToTheLiveMainScreen() {
        becomeProfileOwner()
        installApp("com.example.added")
        val monitor = PackageMonitorReceiver()
        val added = Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.added"))

        monitor.onReceive(context, Intent(added).putExtra(Intent.EXTRA_REPLACING, true))
        assertFalse(isHidden("com.example.added"))
        monitor.onReceive(context, added)
        assertTrue(isHidden("com.example.added"))
        assertTrue(events.isEmpty())

        ProfileMainActivity.activityLive = true
        try {
            monitor.onReceive(context, Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.gone")))
        } finally {
            ProfileMainActivity.activityLive = false
        }
        assertEquals(listOf(ProConstant.LIVE_EVENT_KEY_REMOVE_APPLICATION to "com.example.gone"), events.map { it.eventName to it.value })
    }

    @Test
    fun launcherAppListHidesAShownAppAndShowsItAgain() {
        becomeProfileOwner()
        installLauncherApp("com.example.game")
        val controller = Robolectric.buildActivity(SystemAppListActivity::class.java).setup()
        val activity = controller.get()

        fun rowButton(): Button {
            val list = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as RecyclerView
            list.measure(0, 0)
            list.layout(0, 0, 1080, 1920)
            return list.getChildAt(0).findViewById(R.id.btn_hide)
        }

        assertEquals("隐藏", rowButton().text.toString())
        rowButton().performClick()
        assertTrue(isHidden("com.example.game"))
        assertEquals("显示", rowButton().text.toString())
        rowButton().performClick()
        assertFalse(isHidden("com.example.game"))
        controller.pause().stop().destroy()
    }

    @Test
    fun openingProModeHandsTheBaseSpaceConfigToTheProfile() {
        val callerController = Robolectric.buildActivity(Activity::class.java).setup()
        val caller = callerController.get()

        OpenProfileOwnerGuideActivity.start(caller, fromProMode = true)

        val start = shadowOf(caller).nextStartedActivity
        assertEquals("com.hello.sandbox.profile.owner.START_DPC", start.action)
        assertTrue(start.getBooleanExtra("client_switch_pro_mode", false))
        val extras = start.getParcelableExtra<PersistableBundle>(DevicePolicyManager.EXTRA_PROVISIONING_ADMIN_EXTRAS_BUNDLE)!!
        assertEquals(com.hello.sandbox.user.UserManager.getInstance().guestId, extras.getString("key_guest_id"))
        assertFalse(extras.getBoolean("key_open_profile"))
        assertTrue(WorkModeUtil.isProMode(context))
        assertTrue(caller.isFinishing)
        callerController.pause().stop().destroy()
    }

    @Test
    fun creatingTheProfileAsksTheSystemWithTheBaseSpaceConfig() {
        val provisioning = Intent(DevicePolicyManager.ACTION_PROVISION_MANAGED_PROFILE)
        shadowOf(context.packageManager).addResolveInfoForIntent(provisioning, ResolveInfo().apply {
            isDefault = true
            activityInfo = ActivityInfo().apply {
                packageName = "com.android.managedprovisioning"
                name = "ProvisioningActivity"
                applicationInfo = ApplicationInfo().apply { packageName = "com.android.managedprovisioning" }
            }
        })
        val controller = Robolectric.buildActivity(OpenProfileOwnerGuideActivity::class.java).setup()
        val activity = controller.get()

        activity.findViewById<android.view.View>(R.id.btn_create_profile_owner).performClick()
        // Robolectric's policy service says provisioning is not allowed: the popup still lets the user try
        activity.findViewById<android.view.View>(R.id.view_popup_confirm).performClick()

        val request = shadowOf(activity).nextStartedActivityForResult
        assertNotNull(request)
        assertEquals(DevicePolicyManager.ACTION_PROVISION_MANAGED_PROFILE, request.intent.action)
        assertEquals(12000, request.requestCode)
        assertEquals(
            VboxDeviceReceiver.getComponentName(context),
            request.intent.getParcelableExtra<ComponentName>(DevicePolicyManager.EXTRA_PROVISIONING_DEVICE_ADMIN_COMPONENT_NAME)
        )
        val extras = request.intent.getParcelableExtra<PersistableBundle>(DevicePolicyManager.EXTRA_PROVISIONING_ADMIN_EXTRAS_BUNDLE)!!
        assertTrue(extras.getBoolean("key_open_profile"))
        assertEquals(com.hello.sandbox.user.UserManager.getInstance().guestId, extras.getString("key_guest_id"))
        assertEquals(2, request.intent.getParcelableArrayExtra(DevicePolicyManager.EXTRA_PROVISIONING_DISCLAIMERS)!!.size)
        controller.pause().stop().destroy()
    }

    @Test
    fun theProfileMainScreenBringsTheProfileUpAndHidesAppsWhenTheUserGoesHome() {
        becomeProfileOwner()
        val start = Intent("com.hello.sandbox.profile.owner.START_DPC")
            .putExtra(DevicePolicyManager.EXTRA_PROVISIONING_ADMIN_EXTRAS_BUNDLE, PersistableBundle())
        val controller = Robolectric.buildActivity(ProfileMainActivity::class.java, start).setup()
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(ProfileMainActivity.activityLive)
        assertTrue(context.getSystemService(UserManager::class.java).hasUserRestriction(UserManager.ALLOW_PARENT_PROFILE_APP_LINKING))
        assertTrue(controller.get().supportFragmentManager.fragments.any { it is ProfileOwnerHomeFrag })

        // the home key closes the system dialogs: the live screen is told to hide its apps
        context.sendBroadcast(Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(events.any { it.eventName == ProConstant.LIVE_EVENT_KEY_HIDDEN_APPLICATION })

        controller.pause().stop().destroy()
        assertFalse(ProfileMainActivity.activityLive)
    }

    private fun becomeProfileOwner() {
        val admin = VboxDeviceReceiver.getComponentName(context)
        val dpm = shadowOf(context.getSystemService(DevicePolicyManager::class.java))
        dpm.setProfileOwner(admin)
        dpm.setActiveAdmin(admin)
        shadowOf(context.getSystemService(UserManager::class.java)).setManagedProfile(true)
    }

    private fun installLauncherApp(packageName: String) {
        installApp(packageName)
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        val info = ResolveInfo()
        info.activityInfo = ActivityInfo()
        info.activityInfo.packageName = packageName
        info.activityInfo.name = "$packageName.Main"
        info.activityInfo.applicationInfo = ApplicationInfo().apply { this.packageName = packageName }
        shadowOf(context.packageManager).addResolveInfoForIntent(launcher, info)
    }

    private fun installApp(packageName: String) {
        val info = PackageInfo()
        info.packageName = packageName
        info.applicationInfo = ApplicationInfo()
        info.applicationInfo!!.packageName = packageName
        shadowOf(context.packageManager).installPackage(info)
    }

    private fun isHidden(packageName: String) = context.getSystemService(DevicePolicyManager::class.java)
        .isApplicationHidden(VboxDeviceReceiver.getComponentName(context), packageName)
}
