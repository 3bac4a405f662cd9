/*
 * Tests profile-owner flows where one shadow package manager and one DevicePolicyManager stand for
 * both the base space and the work profile. Requests between spaces are intents with the action
 * toProfile or toBase and an integer "key_action_custom" code. A test builds the relay activity
 * from such an intent and checks what it starts, hides or stores. The test instance subscribes to
 * EventBus for the length of each test and keeps every EventMessage in events. The private helpers
 * fake installed and launcher apps, clear FileProvider's cached roots and poll with main-looper
 * idling.
 */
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
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.os.PersistableBundle
import android.os.UserManager
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import app.model.AppInfo
import com.hello.miheapp.R
import com.hello.sandbox.SandBoxCore
import com.hello.sandbox.Constant
import com.hello.sandbox.ad.ADHelper
import com.hello.sandbox.ad.adsOn
import com.hello.sandbox.apkOf
import com.hello.sandbox.becomeProfileOwner
import com.hello.sandbox.profile.owner.ui.act.AppListActivity
import com.hello.sandbox.profile.owner.ui.act.BaseSpaceEmptyActivity
import com.hello.sandbox.profile.owner.ui.act.OpenProfileOwnerGuideActivity
import com.hello.sandbox.profile.owner.ui.act.ProfileMainActivity
import com.hello.sandbox.profile.owner.ui.act.ProfileOwnerEmptyActivity
import com.hello.sandbox.profile.owner.ui.act.SystemAppListActivity
import com.hello.sandbox.profile.owner.ui.data.ProfileAppManager
import com.hello.sandbox.profile.owner.ui.data.ProfileRepository
import com.hello.sandbox.profile.owner.ui.frag.ProfileOwnerHomeFrag
import com.hello.sandbox.profile.owner.ui.frag.ProfileOwnerMeFrag
import com.hello.sandbox.profile.owner.utils.TrackAppInstallUtil
import com.hello.sandbox.profile.owner.utils.Util
import com.hello.sandbox.restriction.RestrictedDualAppMigration
import com.hello.sandbox.ui.home.HomeAct
import com.hello.sandbox.ui.screen.ScreenOrientationHelper
import com.hello.sandbox.ui.setting.LocalConfigKey
import com.hello.sandbox.ui.splash.LoginAct
import com.hello.sandbox.ui.splash.SplashAct
import com.hello.sandbox.util.LocalAppConfig
import com.hello.sandbox.util.SharedPrefUtils
import com.hello.sandbox.util.WorkModeUtil
import java.io.File
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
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
import stubs.server.StubServer
import top.drararen.blackboxa.bean.InstalledAppBean

/**
 * The profile owner's jobs (catalog C): opening pro mode, asking the system for the profile,
 * bringing it up, its main screen with the home-key and package receivers, the launcher-app list;
 * the relay screens of both spaces (install into the profile, launch a profile app, the base
 * space's settings synced in), the me tab, logging out of both spaces, the base space's picker and
 * the notice shown when a restricted app is refused.
 * Each test closes the activities it opens: the front/back tracker is shared by the tests.
 */
@RunWith(RobolectricTestRunner::class)
class ProfileOwnerJobsTest {
    /**
     * The action handled by ProfileOwnerEmptyActivity, the profile's end of the relay.
     */
    private val toProfile = "com.hello.sandbox.profile.owner.START_PROFILE_SPACE_EMPTY_ACTIVITY"
    /**
     * The action handled by BaseSpaceEmptyActivity, the base space's end of the relay.
     */
    private val toBase = "com.hello.sandbox.profile.owner.START_BASE_SPACE_EMPTY_ACTIVITY"
    private lateinit var context: Application
    /**
     * Filled by onEvent in posting order. JUnit makes a new instance per test, so it starts empty
     * in each test.
     */
    private val events = mutableListOf<EventMessage>()

    @Before
    fun setUp() {
        context = RuntimeEnvironment.getApplication()
        // Registering needs the @Subscribe method below. Unregistering in tearDown stops this
        // instance from hearing later tests' posts.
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
        becomeProfileOwner(context)
        installLauncherApp("com.example.game")
        installLauncherApp("com.example.keyboard")
        // Listing the keyboard package as an input method is what keeps it visible while the other
        // launcher app is hidden.
        shadowOf(context.getSystemService(InputMethodManager::class.java)).setInputMethodInfoList(
            listOf(InputMethodInfo("com.example.keyboard", "Keyboard", "Keyboard", null))
        )
        // Built like the admin extras bundle the base space sends: a guest ID plus two config
        // switches.
        val extras = PersistableBundle()
        extras.putString("key_guest_id", "guest-from-base")
        extras.putBoolean(LocalConfigKey.CONFIG_ONE_KEY_HIDE_APP, true)
        extras.putBoolean(LocalConfigKey.CONFIG_KEY_AUTO_HIDE_APP, true)

        // enableProfile reads the admin extras from the intent. It restores the guest ID and
        // switches, sets the linking restriction, disables SplashAct and hides launcher apps that
        // are not keyboards.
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
        becomeProfileOwner(context)
        // The package exists only in the shadow package manager, and the receiver is called
        // directly instead of through a broadcast.
        installApp("com.example.added")
        val monitor = PackageMonitorReceiver()
        val added = Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.added"))

        // An add flagged as a replacement (EXTRA_REPLACING true) leaves the package visible.
        monitor.onReceive(context, Intent(added).putExtra(Intent.EXTRA_REPLACING, true))
        assertFalse(isHidden("com.example.added"))
        // A fresh add is hidden directly while the main screen is not live, and no event is
        // posted.
        monitor.onReceive(context, added)
        assertTrue(isHidden("com.example.added"))
        assertTrue(events.isEmpty())

        // activityLive is static. The finally block sets it back to false even if the receiver
        // throws, so later tests are not affected.
        ProfileMainActivity.activityLive = true
        try {
            monitor.onReceive(context, Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.gone")))
        } finally {
            ProfileMainActivity.activityLive = false
        }
        // While the main screen is live, the receiver posts the removal as an event whose value is
        // the package, and does not act itself.
        assertEquals(listOf(ProConstant.LIVE_EVENT_KEY_REMOVE_APPLICATION to "com.example.gone"), events.map { it.eventName to it.value })
    }

    @Test
    fun launcherAppListHidesAShownAppAndShowsItAgain() {
        becomeProfileOwner(context)
        installLauncherApp("com.example.game")
        val controller = Robolectric.buildActivity(SystemAppListActivity::class.java).setup()
        val activity = controller.get()

        // The RecyclerView is measured and laid out by hand at 1080×1920 so that it binds its
        // first row. The row is fetched again after each click because it may be rebound.
        fun rowButton(): Button {
            val list = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as RecyclerView
            list.measure(0, 0)
            list.layout(0, 0, 1080, 1920)
            return list.getChildAt(0).findViewById(R.id.btn_hide)
        }

        // The button's label switches between these two strings as the app is hidden and shown
        // again.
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

        // fromProMode = true sends the base space's config along and finishes the caller.
        OpenProfileOwnerGuideActivity.start(caller, fromProMode = true)

        val start = shadowOf(caller).nextStartedActivity
        assertEquals("com.hello.sandbox.profile.owner.START_DPC", start.action)
        assertTrue(start.getBooleanExtra("client_switch_pro_mode", false))
        val extras = start.getParcelableExtra<PersistableBundle>(DevicePolicyManager.EXTRA_PROVISIONING_ADMIN_EXTRAS_BUNDLE)!!
        assertEquals(com.hello.sandbox.user.UserManager.getInstance().guestId, extras.getString("key_guest_id"))
        // key_open_profile is false on the pro-mode path and true on the create-profile path
        // tested next.
        assertFalse(extras.getBoolean("key_open_profile"))
        // Pro mode is saved as the work mode before the caller finishes.
        assertTrue(WorkModeUtil.isProMode(context))
        assertTrue(caller.isFinishing)
        callerController.pause().stop().destroy()
    }

    @Test
    fun creatingTheProfileAsksTheSystemWithTheBaseSpaceConfig() {
        val provisioning = Intent(DevicePolicyManager.ACTION_PROVISION_MANAGED_PROFILE)
        // Registers a default handler for the provisioning intent so the platform can resolve the
        // request.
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
        // 12000 is the request code the guide activity uses for the provisioning result.
        assertEquals(12000, request.requestCode)
        assertEquals(
            VboxDeviceReceiver.getComponentName(context),
            request.intent.getParcelableExtra<ComponentName>(DevicePolicyManager.EXTRA_PROVISIONING_DEVICE_ADMIN_COMPONENT_NAME)
        )
        // The same extras bundle as in pro mode, but with key_open_profile set and the current
        // guest ID included.
        val extras = request.intent.getParcelableExtra<PersistableBundle>(DevicePolicyManager.EXTRA_PROVISIONING_ADMIN_EXTRAS_BUNDLE)!!
        assertTrue(extras.getBoolean("key_open_profile"))
        assertEquals(com.hello.sandbox.user.UserManager.getInstance().guestId, extras.getString("key_guest_id"))
        // The request carries two disclaimers.
        assertEquals(2, request.intent.getParcelableArrayExtra(DevicePolicyManager.EXTRA_PROVISIONING_DISCLAIMERS)!!.size)
        controller.pause().stop().destroy()
    }

    @Test
    fun theProfileMainScreenBringsTheProfileUpListsAddedAppsAndHidesThemWhenTheUserGoesHome() {
        becomeProfileOwner(context)
        // Install permission, the installed-apps permission and overlay permission are granted up
        // front for the main screen and the picker.
        shadowOf(context.packageManager).setCanRequestPackageInstalls(true)
        shadowOf(context).grantPermissions("com.android.permission.GET_INSTALLED_APPS")
        ShadowSettings.setCanDrawOverlays(true)
        // Clears roots cached by earlier tests, so the FileProvider URIs used here resolve against
        // this application's directories.
        clearFileProviderRoots()
        // Started like the system starts the DPC, with an empty admin extras bundle.
        val start = Intent("com.hello.sandbox.profile.owner.START_DPC")
            .putExtra(DevicePolicyManager.EXTRA_PROVISIONING_ADMIN_EXTRAS_BUNDLE, PersistableBundle())
        // A var, because the main screen is opened a second time later in this test.
        var controller = Robolectric.buildActivity(ProfileMainActivity::class.java, start).setup()
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(ProfileMainActivity.activityLive)
        assertTrue(context.getSystemService(UserManager::class.java).hasUserRestriction(UserManager.ALLOW_PARENT_PROFILE_APP_LINKING))
        // two apps of the device with their archives, installed after the profile came up (which
        // hides the launcher apps it holds: one package manager stands for both spaces here)
        val apps = listOf("com.example.notes", "com.example.mail")
        // Each app gets a real APK built by apkOf as its source, so the picker and the profile
        // installer have an archive to stage.
        apps.forEach { installLauncherApp(it, apkOf(it).path) }
        // Exactly one home fragment must be attached to the main screen.
        fun home() = controller.get().supportFragmentManager.fragments.filterIsInstance<ProfileOwnerHomeFrag>().single()
        // The package names of the grid's tiles. The add tile's package name is "".
        fun listed() = home().appRecyclerViewAdapter().items.map { it.packageName }
        // a tap on a tile of the profile's home, which then goes to the back
        fun tap(packageName: String): Intent {
            // Fixed measure and layout let the RecyclerView bind its holders.
            // findViewHolderForAdapterPosition returns null for a row that is not bound.
            val grid = home().appRecyclerView()
            grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            grid.layout(0, 0, 1080, 1920)
            grid.findViewHolderForAdapterPosition(listed().indexOf(packageName))!!.itemView.performClick()
            // The pause comes after the click. The caller resumes the controller once the flow
            // started by the tap is done.
            controller.pause()
            return shadowOf(controller.get()).nextStartedActivity
        }
        // Before any app is added, the grid holds only the add tile.
        await { listed() == listOf("") }

        for (app in apps) {
            // the add tile opens the picker; its row and confirm hand the archive to the profile
            val picker = Robolectric.buildActivity(AppListActivity::class.java, tap("")).setup()
            val list = picker.get().binding.listView
            // The index of the app's row in the picker adapter, or -1 while the list is still
            // loading.
            fun row() = (0 until list.adapter.count).indexOfFirst { (list.adapter.getItem(it) as InstalledAppBean).packageName == app }
            await { row() >= 0 }
            // getView builds a row outside any list, and clicking its item opens the confirm
            // popup.
            list.adapter.getView(row(), null, list).findViewById<View>(R.id.ll_item).performClick()
            val content = picker.get().findViewById<ViewGroup>(android.R.id.content)
            // The confirm popup was added last to the content view, so it is its last child.
            content.getChildAt(content.childCount - 1).findViewById<View>(R.id.view_popup_confirm).performClick()
            // Pops intents the picker started until one carries action code 1, the install
            // request. The sequence ends at the first null, and first() then throws.
            val request = generateSequence { shadowOf(picker.get()).nextStartedActivity }.first { it.getIntExtra("key_action_custom", 0) == 1 }
            val relay = Robolectric.buildActivity(ProfileOwnerEmptyActivity::class.java, request).setup()
            // The profile relay asks the system installer with ACTION_VIEW and waits for a result.
            val install = shadowOf(relay.get()).nextStartedActivityForResult
            assertEquals(Intent.ACTION_VIEW, install.intent.action)
            // the system installer adds the package while it is in front, then answers
            context.sendBroadcast(Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:$app")))
            // Idling delivers the broadcast to the registered receivers before the installer's
            // result is handed back.
            shadowOf(Looper.getMainLooper()).idle()
            shadowOf(relay.get()).receiveResult(install.intent, Activity.RESULT_OK, null)
            relay.pause().stop().destroy()
            picker.pause().stop().destroy()
            // Resuming the main screen lets it reload its grid, which must then list the app.
            controller.resume()
            await { listed().contains(app) }
        }
        // Compared as sets, so tile order does not matter: the add tile plus both apps.
        assertEquals(setOf("", *apps.toTypedArray()), listed().toSet())

        // launching one from its tile goes through both spaces and shows the app
        val base = Robolectric.buildActivity(BaseSpaceEmptyActivity::class.java, tap(apps[0])).setup()
        // The base relay forwards the tap to the profile relay, which is built from the base
        // relay's started intent.
        val launch = Robolectric.buildActivity(ProfileOwnerEmptyActivity::class.java, shadowOf(base.get()).nextStartedActivity).setup()
        shadowOf(Looper.getMainLooper()).idle()
        // The app is started from the main screen, not from either relay.
        assertEquals(apps[0], shadowOf(controller.get()).nextStartedActivity.component!!.packageName)
        // The app was unhidden so that it could be launched.
        assertFalse(isHidden(apps[0]))
        launch.pause().stop().destroy()
        base.pause().stop().destroy()

        // the home key, pressed in the launched app, hides it again and closes the profile's screens
        context.sendBroadcast(Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"))
        // The home-key receiver hides the app and finishes the main screen. The wait covers both.
        await { isHidden(apps[0]) && controller.get().isFinishing }
        // The controller was already paused by tap, so only stop and destroy remain.
        controller.stop().destroy()
        assertFalse(ProfileMainActivity.activityLive)

        // opened again, the profile's home lists it; the home key in front of it hands the hiding to it
        controller = Robolectric.buildActivity(ProfileMainActivity::class.java).setup()
        // The reopened screen must list both apps recorded earlier.
        await { listed().containsAll(apps) }
        // No event has been posted in this test up to here.
        assertTrue(events.isEmpty())
        context.sendBroadcast(Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"))
        shadowOf(Looper.getMainLooper()).idle()
        // With the main screen in front, the home key posts a hide event for it to handle.
        assertTrue(events.any { it.eventName == ProConstant.LIVE_EVENT_KEY_HIDDEN_APPLICATION })

        controller.pause().stop().destroy()
        assertFalse(ProfileMainActivity.activityLive)
    }

    @Test
    fun installingAnApkIntoTheProfileHandsAStagedCopyToTheSystemInstaller() {
        becomeProfileOwner(context)
        shadowOf(context.packageManager).setCanRequestPackageInstalls(true)
        clearFileProviderRoots()
        // A real test APK for this package, which the relay stages before installing.
        val apk = apkOf("com.example.notes")
        val controller = Robolectric.buildActivity(ProfileOwnerEmptyActivity::class.java, installRequest("com.example.notes", apk)).setup()
        val activity = controller.get()

        val install = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_VIEW, install.intent.action)
        assertEquals(ProfileOwnerEmptyActivity.REQ_ACTION_INSTALL_APP, install.requestCode)
        // The content URI comes from a FileProvider whose authority is "files." followed by the
        // app's package.
        assertEquals("files.${context.packageName}", install.intent.data!!.authority)
        // The tracker records where the install came from and which package it is for.
        assertEquals("home_page", TrackAppInstallUtil.addAppFrom)
        assertEquals("com.example.notes", TrackAppInstallUtil.packageName)
        // The activity rewrote the source-dir extra in its own intent to point at its staged copy.
        val staged = File(activity.intent.getStringExtra("key_install_app_source_dir")!!)
        // The staged copy is a separate file from the caller's APK.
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
        // Only the latest toast is checked, which comes from the last, restricted request.
        assertEquals(context.getString(R.string.restricted_dual_app_unsupported), ShadowToast.getTextOfLatestToast())
        // Nothing is left in the staging directory after one success and two refusals. The !!
        // requires the directory to exist.
        assertTrue(File(context.cacheDir, "staged_apks").listFiles()!!.isEmpty())
    }

    @Test
    fun withAdsOnTheProfileInstallShowsItsAdThenHandsTheApkToTheInstaller() {
        // This test needs ads, so it starts its own server and points the base URL at it.
        val server = StubServer.start(0).also { Constant.baseUrl = it.baseUrl() }
        try {
            adsOn(context)
            becomeProfileOwner(context)
            shadowOf(context.packageManager).setCanRequestPackageInstalls(true)
            clearFileProviderRoots()
            val controller = Robolectric.buildActivity(ProfileOwnerEmptyActivity::class.java,
                installRequest("com.example.notes", apkOf("com.example.notes"))).setup()
            // peek leaves the request in place for the next line to pop.
            await { shadowOf(controller.get()).peekNextStartedActivityForResult() != null }
            assertEquals(Intent.ACTION_VIEW, shadowOf(controller.get()).nextStartedActivityForResult.intent.action)
            // The add-app interstitial slot is recorded before the APK reaches the installer.
            assertTrue(context.getSharedPreferences("ad_slot_config", android.content.Context.MODE_PRIVATE)
                .contains("102806301_ad_slot_tag_add_app"))
            controller.pause().stop().destroy()
        } finally {
            server.stop()
        }
    }

    @Test
    fun launchingAProfileAppGoesThroughTheBaseSpaceAndShowsTheAppInTheProfile() {
        // base space: the profile's home list asks for the launch (action 5), which is handed back as action 4
        ShadowSettings.setCanDrawOverlays(true)
        // Action 5 carries the package, the name and the source dir of the app to launch.
        val base = Robolectric.buildActivity(
            BaseSpaceEmptyActivity::class.java,
            Intent("com.hello.sandbox.profile.owner.START_BASE_SPACE_EMPTY_ACTIVITY")
                .putExtra("key_action_custom", 5)
                .putExtra("key_third_package_name", "com.example.notes")
                .putExtra("key_third_app_name", "Notes")
                .putExtra("key_third_app_source_dir", "/data/app/notes.apk")
        ).setup()
        // The base relay hands on to the profile with action 4 and finishes itself.
        val relay = shadowOf(base.get()).nextStartedActivity
        assertEquals(toProfile, relay.action)
        assertEquals(4, relay.getIntExtra("key_action_custom", 0))
        assertTrue(base.get().isFinishing)
        base.pause().stop().destroy()

        // profile: the app is shown again and its launcher activity started from the main screen
        becomeProfileOwner(context)
        // Notes is registered with a launcher entry on Main, so the main screen can resolve and
        // start it.
        installLauncherApp("com.example.notes")
        val admin = VboxDeviceReceiver.getComponentName(context)
        val dpm = context.getSystemService(DevicePolicyManager::class.java)
        // The app is hidden first, so the unhiding done by the relay can be observed.
        dpm.setApplicationHidden(admin, "com.example.notes", true)
        // The main screen must be up, because the launch is started from it.
        val main = Robolectric.buildActivity(ProfileMainActivity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idle()
        // The intent the base relay started is reused as the profile relay's input.
        val profile = Robolectric.buildActivity(ProfileOwnerEmptyActivity::class.java, relay).setup()
        shadowOf(Looper.getMainLooper()).idle()

        assertFalse(dpm.isApplicationHidden(admin, "com.example.notes"))
        val launch = shadowOf(main.get()).nextStartedActivity
        assertEquals("com.example.notes", launch.component!!.packageName)
        assertEquals("com.example.notes.Main", launch.component!!.className)
        assertTrue(profile.get().isFinishing)
        profile.pause().stop().destroy()

        // a relay that does not name the app launches it all the same
        val unnamed = Robolectric.buildActivity(ProfileOwnerEmptyActivity::class.java,
            Intent(relay).apply { removeExtra("key_third_app_name") }).setup()
        // Without key_third_app_name, the main screen still starts the app.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("com.example.notes", shadowOf(main.get()).nextStartedActivity.component!!.packageName)
        unnamed.pause().stop().destroy()
        // Also resets activityLive to false for later tests.
        main.pause().stop().destroy()
    }

    @Test
    fun theProfilesRecordedAppsLeaveOutOneRemovedSince() {
        // Only notes is on the device.
        installApp("com.example.notes")
        // The recorded list includes gone, which is not installed, and the query below leaves it
        // out.
        ProfileAppManager.saveInstalledPackages(listOf("com.example.notes", "com.example.gone").map { AppInfo(it, ColorDrawable(), it, "", false) })
        assertEquals(listOf("com.example.notes"), ProfileRepository().getProfileSpaceAppsForLocal(context).map { it.packageName })
    }

    @Test
    fun theBaseSpaceSyncsItsAppsAndSettingsIntoTheProfile() {
        // Builds the profile relay with an action code and extras. Every action tested here
        // finishes the relay at once.
        fun relay(action: Int, extras: Intent.() -> Unit) {
            val controller = Robolectric.buildActivity(
                ProfileOwnerEmptyActivity::class.java,
                Intent(toProfile).putExtra("key_action_custom", action).apply(extras)
            ).setup()
            assertTrue(controller.get().isFinishing)
            controller.pause().stop().destroy()
        }

        // Action 8 stores the base space's package list in the same order and posts one update
        // event.
        relay(8) { putStringArrayListExtra("key_sys_installed_packages", arrayListOf("com.example.notes", "com.example.mail")) }
        assertEquals(listOf("com.example.notes", "com.example.mail"), ProfileAppManager.baseSpaceInstalledPackages)
        assertEquals(listOf(ProConstant.LIVE_EVENT_UPDATE_BASE_SPACE_APP), events.map { it.eventName })

        // Action 20 sets the notification switch.
        relay(20) { putExtra("key_push_switch_value", false) }
        assertFalse(com.hello.sandbox.user.UserManager.getInstance().notificationConfig())

        // Action 21 writes a single config switch, named by key and given its value.
        relay(21) { putExtra("key_config_switch_key", LocalConfigKey.CONFIG_KEY_SCREEN_SHOT).putExtra("key_config_switch_value", true) }
        assertTrue(LocalAppConfig.canScreenShot(context))

        // Action 23 sets the screen-flip switch.
        relay(23) { putExtra("key_flip_switch_open_value", true) }
        assertTrue(ScreenOrientationHelper.isSwitchOpen(context))

        // The count may already be non-zero, so the check is made relative to it.
        val before = ADHelper.readLookRewardViewCount()
        // Action 24 adds the synced count to the current one rather than replacing it, so before +
        // 2.
        relay(24) { putExtra("key_sync_data_each_other", Bundle().apply { putInt("key_look_reward_view_count", 2) }) }
        assertEquals(before + 2, ADHelper.readLookRewardViewCount())
    }

    @Test
    fun theProfilesMeTabOpensTheBaseSpaceScreens() {
        becomeProfileOwner(context)
        val controller = Robolectric.buildActivity(ProfileMainActivity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idle()
        val main = controller.get()
        // Drains the intents the main screen started while coming up, so opened() reads only the
        // one caused by its click.
        while (shadowOf(main).nextStartedActivity != null) Unit
        val me = main.supportFragmentManager.fragments.filterIsInstance<ProfileOwnerMeFrag>().single()

        fun opened(view: View): Intent {
            view.performClick()
            shadowOf(Looper.getMainLooper()).idle()
            return shadowOf(main).nextStartedActivity
        }

        // Help, the custom action entry and screen rotation each open a base-space screen, with
        // codes 11, 12 and 13.
        for ((view, action) in listOf(me.binding.llHelp to 11, me.binding.customActionEntry to 12, me.binding.rlRotateScreen to 13)) {
            val start = opened(view)
            assertEquals(toBase, start.action)
            assertEquals(action, start.getIntExtra("key_action_custom", 0))
        }
        // logging out asks first (the popup on top); confirming hands the logout to the base space
        me.binding.rlLogout.performClick()
        // Idling lets the logout confirm popup appear.
        shadowOf(Looper.getMainLooper()).idle()
        val confirms = ArrayList<View>()
        // Collects every view showing the confirm text. The last one belongs to the popup on top.
        main.window.decorView.findViewsWithText(confirms, context.getString(R.string.popup_confirm), View.FIND_VIEWS_WITH_TEXT)
        val logout = opened(confirms.last())
        assertEquals(toBase, logout.action)
        // Confirming sends code 14, which the base space handles as logout.
        assertEquals(14, logout.getIntExtra("key_action_custom", 0))
        controller.pause().stop().destroy()
    }

    @Test
    fun loggingOutEmptiesTheSandboxOpensLoginAndWipesTheProfile() {
        // The app is installed as user 0 of the sandbox, and logout must remove it.
        assertTrue(SandBoxCore.get().installPackageAsUser(apkOf("com.example.notes"), 0).success)
        val guest = com.hello.sandbox.user.UserManager.getInstance().guestId

        // Code 14 starts the logout in the base space.
        val base = Robolectric.buildActivity(BaseSpaceEmptyActivity::class.java, Intent(toBase).putExtra("key_action_custom", 14)).setup()
        await { base.get().isFinishing }

        assertFalse(SandBoxCore.get().isInstalled("com.example.notes", 0))
        // Logout gives the sandbox a new guest ID.
        assertNotEquals(guest, com.hello.sandbox.user.UserManager.getInstance().guestId)
        // Pops every started intent into a list. generateSequence stops at the first null.
        val started = generateSequence { shadowOf(base.get()).nextStartedActivity }.toList()
        assertTrue(started.any { it.component?.className == LoginAct::class.java.name })
        // The base space sends exactly one request to the profile, code 15, to wipe itself.
        val wipe = started.single { it.action == toProfile }
        assertEquals(15, wipe.getIntExtra("key_action_custom", 0))
        base.pause().stop().destroy()

        // the profile removes itself
        becomeProfileOwner(context)
        // Building the profile relay from the wipe request calls wipe on DevicePolicyManager once.
        val profile = Robolectric.buildActivity(ProfileOwnerEmptyActivity::class.java, wipe).setup()
        assertEquals(1, shadowOf(context.getSystemService(DevicePolicyManager::class.java)).wipeCalledTimes)
        profile.pause().stop().destroy()
    }

    @Test
    fun theBaseSpacePickerHandsAppsToTheProfile() {
        installApp("com.example.notes")
        // The picker is told where it was opened from and which packages the profile already
        // holds.
        val controller = Robolectric.buildActivity(
            AppListActivity::class.java,
            Intent("com.hello.sandbox.profile.owner.APP_LIST")
                .putExtra("from", "homepage_mid")
                .putStringArrayListExtra("key_sys_installed_packages", arrayListOf("com.example.mail"))
        ).setup()
        val picker = controller.get()

        // the device's app list goes to the profile (action 8)
        var update: Intent? = null
        // The picker sends the device's app list asynchronously. It is polled for up to 2000
        // rounds of 10 ms, idling the main looper each time.
        var waited = 0
        while (update == null && waited++ < 2000) {
            shadowOf(Looper.getMainLooper()).idle()
            update = shadowOf(picker).nextStartedActivity
            if (update == null) Thread.sleep(10)
        }
        assertEquals(toProfile, update!!.action)
        assertEquals(8, update.getIntExtra("key_action_custom", 0))
        assertTrue(update.getStringArrayListExtra("key_sys_installed_packages")!!.contains("com.example.notes"))

        // a device app: confirm installs it into the profile (action 1)
        picker.onSearchItemClick(picker.window.decorView, bean("com.example.notes"))
        // Confirming in the popup starts the install request to the profile.
        val install = confirmAndGetStarted(picker)
        assertEquals(1, install.getIntExtra("key_action_custom", 0))
        assertEquals("com.example.notes", install.getStringExtra("key_install_app_package_name"))
        // The source dir comes from the bean built by bean().
        assertEquals("/data/app/com.example.notes.apk", install.getStringExtra("key_install_app_source_dir"))
        // The picker's "from" extra travels on as key_install_app_mid_from.
        assertEquals("homepage_mid", install.getStringExtra("key_install_app_mid_from"))

        // one already in the profile is opened through the base space (action 5)
        picker.onSearchItemClick(picker.window.decorView, bean("com.example.mail"))
        // Mail is in the picker's list of packages already in the profile, so it is launched
        // instead of installed.
        val launch = shadowOf(picker).nextStartedActivity
        assertEquals(BaseSpaceEmptyActivity::class.java.name, launch.component!!.className)
        assertEquals(5, launch.getIntExtra("key_action_custom", 0))

        // one not on the device is looked up in the market by the profile (action 7)
        picker.onSearchItemClick(picker.window.decorView, bean("com.example.absent"))
        // Absent is neither on the device nor in the profile, so the request is code 7.
        assertEquals(7, shadowOf(picker).nextStartedActivity.getIntExtra("key_action_custom", 0))

        // a restricted app is refused with a notice
        picker.onSearchItemClick(picker.window.decorView, bean("com.tencent.mm"))
        // A restricted app starts nothing.
        assertEquals(null, shadowOf(picker).nextStartedActivity)
        assertEquals(context.getString(R.string.restricted_dual_app_unsupported), ShadowToast.getTextOfLatestToast())
        controller.pause().stop().destroy()
    }

    @Test
    fun aRefusedAppTellsOfTheRemovalOnceOnTheHomeScreenElseThatItIsUnsupported() {
        // Marks the privacy policy prompt as handled before HomeAct starts.
        SharedPrefUtils.saveData(context, "key_show_privacy_policy", false)
        val controller = Robolectric.buildActivity(HomeAct::class.java).setup()
        val home = controller.get()
        // HomeAct runs the base cleanup. The test waits for it to finish before checking notices.
        await { RestrictedDualAppMigration.isBaseCleanupDone(context) }
        val removed = context.getString(R.string.restricted_dual_app_removed)
        val unsupported = context.getString(R.string.restricted_dual_app_unsupported)
        // Clears earlier toasts, asks for the notice from the given context and returns the latest
        // toast text.
        fun notice(from: android.content.Context): String {
            ShadowToast.reset()
            RestrictedDualAppMigration.showBlockedNotice(from)
            return ShadowToast.getTextOfLatestToast()
        }

        // nothing was removed yet
        assertEquals(unsupported, notice(home))
        // once restricted apps were removed: told on the home screen, once per session
        RestrictedDualAppMigration.markAffected(context)
        // After markAffected, the first notice in the session tells of the removal, and the next
        // one falls back to unsupported.
        assertEquals(removed, notice(home))
        assertEquals(unsupported, notice(home))
        // a new session tells again once the home screen is back in front (its resume tells), at most three times
        RestrictedDualAppMigration.startForegroundSession()
        // Starting a session does not by itself make a direct call tell of the removal.
        assertEquals(unsupported, notice(home))
        // For three sessions, each resume of the home screen tells of the removal the first two
        // times and not at all the third (null).
        for (expected in listOf(removed, removed, null)) {
            ShadowToast.reset()
            RestrictedDualAppMigration.startForegroundSession()
            controller.pause().resume()
            assertEquals(expected, ShadowToast.getTextOfLatestToast())
            // Once the resume has told, a direct call in the same session falls back to
            // unsupported.
            assertEquals(unsupported, notice(home))
        }
        // Called from the application context instead of the home screen, the notice is
        // unsupported.
        assertEquals(unsupported, notice(context))
        controller.pause().stop().destroy()
    }

    /**
     * Clicks the confirm button of the popup on the screen, idles the main looper and returns the
     * intent started next.
     */
    private fun confirmAndGetStarted(activity: android.app.Activity): Intent {
        activity.findViewById<View>(R.id.view_popup_confirm).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return shadowOf(activity).nextStartedActivity
    }

    /**
     * The APK path "/data/app/<package>.apk" is made up, and the picker test expects it back
     * unchanged.
     */
    private fun bean(packageName: String) =
        InstalledAppBean(packageName, ColorDrawable(0), packageName, "/data/app/$packageName.apk", false)

    /**
     * Builds an install request to the profile with code 1, the package, the APK path and the
     * source "home_page".
     */
    private fun installRequest(packageName: String, apk: File) = Intent(toProfile)
        .putExtra("key_action_custom", 1)
        .putExtra("key_install_app_name", "Notes")
        .putExtra("key_install_app_package_name", packageName)
        .putExtra("key_install_app_source_dir", apk.path)
        .putExtra("key_install_app_from", "home_page")

    /**
     * Installs the package and adds a MAIN/LAUNCHER ResolveInfo pointing at "$packageName.Main".
     * Each call adds one more entry to the same intent's result.
     */
    private fun installLauncherApp(packageName: String, sourceDir: String = "/data/app/$packageName.apk") {
        installApp(packageName, sourceDir)
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        val info = ResolveInfo()
        info.activityInfo = ActivityInfo()
        info.activityInfo.packageName = packageName
        info.activityInfo.name = "$packageName.Main"
        info.activityInfo.applicationInfo = ApplicationInfo().apply { this.packageName = packageName }
        shadowOf(context.packageManager).addResolveInfoForIntent(launcher, info)
    }

    /**
     * Registers only a PackageInfo with the given source dir in the shadow package manager. No
     * launcher entry is added.
     */
    private fun installApp(packageName: String, sourceDir: String = "/data/app/$packageName.apk") {
        val info = PackageInfo()
        info.packageName = packageName
        info.applicationInfo = ApplicationInfo()
        info.applicationInfo!!.packageName = packageName
        info.applicationInfo!!.sourceDir = sourceDir
        shadowOf(context.packageManager).installPackage(info)
    }

    /**
     * Polls at most 2000 rounds of 10 ms sleep plus a main-looper idle, then asserts the
     * condition. Unlike the shared await, the budget counts rounds rather than wall time, and
     * failure is an assertion error.
     */
    private fun await(condition: () -> Boolean) {
        var waited = 0
        while (!condition() && waited++ < 2000) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue(condition())
    }

    /** FileProvider keeps the roots of the first application that asked (an earlier test's dirs). */
    private fun clearFileProviderRoots() {
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    /**
     * Asks DevicePolicyManager, as this app's admin component, whether the package is hidden.
     */
    private fun isHidden(packageName: String) = context.getSystemService(DevicePolicyManager::class.java)
        .isApplicationHidden(VboxDeviceReceiver.getComponentName(context), packageName)
}
