package com.hello.sandbox.profile.owner

import android.app.Activity
import android.app.Application
import android.app.admin.DevicePolicyManager
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.os.Bundle
import android.os.Looper
import android.os.UserManager
import com.hello.miheapp.R
import com.hello.sandbox.ad.ADHelper
import com.hello.sandbox.profile.owner.ui.act.BaseSpaceEmptyActivity
import com.hello.sandbox.profile.owner.ui.act.ProfileMainActivity
import com.hello.sandbox.profile.owner.ui.act.ProfileOwnerEmptyActivity
import com.hello.sandbox.profile.owner.ui.data.ProfileAppManager
import com.hello.sandbox.profile.owner.utils.TrackAppInstallUtil
import com.hello.sandbox.ui.screen.ScreenOrientationHelper
import com.hello.sandbox.ui.setting.LocalConfigKey
import com.hello.sandbox.util.LocalAppConfig
import java.io.File
import java.nio.file.Files
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowToast

/**
 * The profile space's relay screen (ProfileOwnerEmptyActivity) and the base space's one
 * (BaseSpaceEmptyActivity) as the other space starts them: install into the profile, launch a
 * profile app, the base space's settings synced into the profile.
 */
@RunWith(RobolectricTestRunner::class)
class ProfileSpaceActionsTest {
    private val toProfile = "com.hello.sandbox.profile.owner.START_PROFILE_SPACE_EMPTY_ACTIVITY"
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
    fun installingAnApkIntoTheProfileHandsAStagedCopyToTheSystemInstaller() {
        becomeProfileOwner()
        shadowOf(context.packageManager).setCanRequestPackageInstalls(true)
        val apk = apkOf("com.example.notes")
        val controller = Robolectric.buildActivity(ProfileOwnerEmptyActivity::class.java, installRequest("com.example.notes", apk)).setup()
        val activity = controller.get()

        val install = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_VIEW, install.intent.action)
        assertEquals(ProfileOwnerEmptyActivity.REQ_ACTION_INSTALL_APP, install.requestCode)
        assertEquals("files.${context.packageName}", install.intent.data!!.authority)
        assertEquals("home_page", TrackAppInstallUtil.addAppFrom)
        assertEquals("com.example.notes", TrackAppInstallUtil.packageName)
        val staged = File(activity.intent.getStringExtra("key_install_app_source_dir")!!)
        assertNotEquals(apk.canonicalFile, staged.canonicalFile)
        assertTrue(staged.isFile)
        // the installer's answer ends the job and drops the staged copy; the caller's APK stays
        shadowOf(activity).receiveResult(install.intent, Activity.RESULT_OK, null)
        assertFalse(staged.exists())
        assertTrue(apk.exists())
        assertTrue(activity.isFinishing)
        controller.pause().stop().destroy()

        // an archive of another package than the one asked for, or a restricted one, never reaches the installer
        for (requested in listOf("com.example.other", "com.tencent.mm")) {
            val refused = Robolectric.buildActivity(ProfileOwnerEmptyActivity::class.java, installRequest(requested, apk)).setup()
            assertNull(shadowOf(refused.get()).nextStartedActivityForResult)
            assertTrue(refused.get().isFinishing)
            refused.pause().stop().destroy()
        }
        assertEquals(context.getString(R.string.restricted_dual_app_unsupported), ShadowToast.getTextOfLatestToast())
        assertTrue(File(context.cacheDir, "staged_apks").listFiles()!!.isEmpty())
    }

    @Test
    fun launchingAProfileAppGoesThroughTheBaseSpaceAndShowsTheAppInTheProfile() {
        // base space: the profile's home list asks for the launch (action 5), which is handed back as action 4
        ShadowSettings.setCanDrawOverlays(true)
        val base = Robolectric.buildActivity(
            BaseSpaceEmptyActivity::class.java,
            Intent("com.hello.sandbox.profile.owner.START_BASE_SPACE_EMPTY_ACTIVITY")
                .putExtra("key_action_custom", 5)
                .putExtra("key_third_package_name", "com.example.notes")
                .putExtra("key_third_app_name", "Notes")
                .putExtra("key_third_app_source_dir", "/data/app/notes.apk")
        ).setup()
        val relay = shadowOf(base.get()).nextStartedActivity
        assertEquals(toProfile, relay.action)
        assertEquals(4, relay.getIntExtra("key_action_custom", 0))
        assertTrue(base.get().isFinishing)
        base.pause().stop().destroy()

        // profile: the app is shown again and its launcher activity started from the main screen
        becomeProfileOwner()
        installLauncherApp("com.example.notes")
        val admin = VboxDeviceReceiver.getComponentName(context)
        val dpm = context.getSystemService(DevicePolicyManager::class.java)
        dpm.setApplicationHidden(admin, "com.example.notes", true)
        val main = Robolectric.buildActivity(ProfileMainActivity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idle()
        val profile = Robolectric.buildActivity(ProfileOwnerEmptyActivity::class.java, relay).setup()
        shadowOf(Looper.getMainLooper()).idle()

        assertFalse(dpm.isApplicationHidden(admin, "com.example.notes"))
        val launch = shadowOf(main.get()).nextStartedActivity
        assertEquals("com.example.notes", launch.component!!.packageName)
        assertEquals("com.example.notes.Main", launch.component!!.className)
        assertTrue(profile.get().isFinishing)
        profile.pause().stop().destroy()
        main.pause().stop().destroy()
    }

    @Test
    fun theBaseSpaceSyncsItsAppsAndSettingsIntoTheProfile() {
        fun relay(action: Int, extras: Intent.() -> Unit) {
            val controller = Robolectric.buildActivity(
                ProfileOwnerEmptyActivity::class.java,
                Intent(toProfile).putExtra("key_action_custom", action).apply(extras)
            ).setup()
            assertTrue(controller.get().isFinishing)
            controller.pause().stop().destroy()
        }

        relay(8) { putStringArrayListExtra("key_sys_installed_packages", arrayListOf("com.example.notes", "com.example.mail")) }
        assertEquals(listOf("com.example.notes", "com.example.mail"), ProfileAppManager.baseSpaceInstalledPackages)
        assertEquals(listOf(ProConstant.LIVE_EVENT_UPDATE_BASE_SPACE_APP), events.map { it.eventName })

        relay(20) { putExtra("key_push_switch_value", false) }
        assertFalse(com.hello.sandbox.user.UserManager.getInstance().notificationConfig())

        relay(21) { putExtra("key_config_switch_key", LocalConfigKey.CONFIG_KEY_SCREEN_SHOT).putExtra("key_config_switch_value", true) }
        assertTrue(LocalAppConfig.canScreenShot(context))

        relay(23) { putExtra("key_flip_switch_open_value", true) }
        assertTrue(ScreenOrientationHelper.isSwitchOpen(context))

        val before = ADHelper.readLookRewardViewCount()
        relay(24) { putExtra("key_sync_data_each_other", Bundle().apply { putInt("key_look_reward_view_count", 2) }) }
        assertEquals(before + 2, ADHelper.readLookRewardViewCount())
    }

    private fun installRequest(packageName: String, apk: File) = Intent(toProfile)
        .putExtra("key_action_custom", 1)
        .putExtra("key_install_app_name", "Notes")
        .putExtra("key_install_app_package_name", packageName)
        .putExtra("key_install_app_source_dir", apk.path)
        .putExtra("key_install_app_from", "home_page")

    private fun becomeProfileOwner() {
        val admin = VboxDeviceReceiver.getComponentName(context)
        val dpm = shadowOf(context.getSystemService(DevicePolicyManager::class.java))
        dpm.setProfileOwner(admin)
        dpm.setActiveAdmin(admin)
        shadowOf(context.getSystemService(UserManager::class.java)).setManagedProfile(true)
    }

    private fun installLauncherApp(packageName: String) {
        val info = PackageInfo()
        info.packageName = packageName
        info.applicationInfo = ApplicationInfo().apply { this.packageName = packageName }
        shadowOf(context.packageManager).installPackage(info)
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        shadowOf(context.packageManager).addResolveInfoForIntent(launcher, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply {
                this.packageName = packageName
                name = "$packageName.Main"
                applicationInfo = info.applicationInfo
            }
        })
    }

    private fun apkOf(packageName: String): File {
        val dir = Files.createTempDirectory("apk").toFile()
        val manifest = File(dir, "AndroidManifest.xml")
        manifest.writeText("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"$packageName\"><application /></manifest>")
        val apk = File(dir, "app.apk")
        val process = ProcessBuilder(
            "aapt", "package", "-f", "-M", manifest.path,
            "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", apk.path
        ).redirectErrorStream(true).start()
        val output = process.inputStream.bufferedReader().readText()
        check(process.waitFor() == 0) { output }
        return apk
    }
}
