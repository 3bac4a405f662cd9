/*
 * Tests the screens that put an ad before an app launch or install. They cover the sandbox
 * launcher with its interstitial, the interstitial shown on return from a launched app, the
 * interstitial view model, and the system install, launch and profile-owner launch screens that
 * play a splash first. Most tests install a launcher APK for pkg into the sandbox and call a
 * static launch function. The started intent is then popped with open, the screen is built from
 * it, and assertAppStartedFrom checks that the app's Main was started. The internal helpers adsOn
 * and await at the end of the file are shared by the other ad and profile tests.
 */
package com.hello.sandbox.ad

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import androidx.activity.ComponentActivity
import com.hello.sandbox.Constant
import com.hello.sandbox.SandBoxCore
import com.hello.sandbox.ad.vsys.KEY_INSTALL_APP_RESULT
import com.hello.sandbox.ad.vsys.KEY_NEED_OPEN_APP
import com.hello.sandbox.ad.vsys.SystemAdSplashAct
import com.hello.sandbox.ad.vsys.SystemInstallAppActivity
import com.hello.sandbox.ad.vsys.installApp
import com.hello.sandbox.ad.vsys.launchApp
import com.hello.sandbox.ad.vsys.launchProfileOwnerApp
import com.hello.sandbox.apkOf
import com.hello.sandbox.autotracker.SensorsAnalyticsSdkHelper
import com.hello.sandbox.ui.about.AboutAct
import com.hello.sandbox.user.UserManager
import com.hello.sandbox.util.SharedPrefUtils
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.StubServer

/**
 * The ad screens (J-B-4, 5, 7, 10, 11, 12): the launch screen with its interstitial, the
 * interstitial on return from an app, the system install and launch screens behind a splash ad.
 */
@RunWith(RobolectricTestRunner::class)
class AdScreensTest {
    private val context = RuntimeEnvironment.getApplication()
    private val server = StubServer.start(0).also { Constant.baseUrl = it.baseUrl() }
    private val shown = context.getSharedPreferences("ad_slot_config", Context.MODE_PRIVATE)
    /**
     * The package of the test app, installed into the sandbox or registered on the device. Its
     * launcher activity is "$pkg.Main".
     */
    private val pkg = "com.example.demo"

    @After
    fun tearDown() {
        server.stop()
        // Clears the launch feedback state kept on ADLauncherActivity, which the launch screens
        // set and assertAppStartedFrom checks.
        ADLauncherActivity.clearPendingLaunchFeedback()
    }

    /**
     * Installs a launcher APK for pkg as user 0 into the sandbox and returns the sandbox's launch
     * intent for it. The !! fails the test if no intent resolves.
     */
    private fun installedLaunchIntent(): Intent {
        assertTrue(SandBoxCore.get().installPackageAsUser(apkOf(pkg, launcher = true), 0).success)
        return SandBoxCore.getBPackageManager().getLaunchIntentForPackage(pkg, 0)!!
    }

    /**
     * Pops the next intent started from `from` (the application by default) and checks that it
     * targets type. It then builds that activity from this very intent, so the screen sees the
     * caller's extras.
     */
    private fun <T : Activity> open(type: Class<T>, from: ContextWrapper = context): T {
        val started = shadowOf(from).nextStartedActivity
        assertEquals(type.name, started.component!!.className)
        return Robolectric.buildActivity(type, started).setup().get()
    }

    /**
     * Waits for the screen to finish, then requires that its next started activity is pkg's Main
     * and that both launch feedback flags are set.
     */
    private fun assertAppStartedFrom(activity: Activity) {
        await { activity.isFinishing }
        assertEquals(ComponentName(pkg, "$pkg.Main"), shadowOf(activity).nextStartedActivity.component)
        assertTrue(ADLauncherActivity.hasLaunchApp && ADLauncherActivity.needShowFeedBackDlg)
    }

    @Test
    fun launchScreenStartsTheAppAtOnceWithAdsOffAndAfterTheInterstitialWithAdsOn() {
        val launch = installedLaunchIntent()
        // consent pending: no ad
        assertTrue(ADLauncherActivity.launch(launch, 0, pkg))
        // With consent still pending, the launcher starts the app straight away and no
        // launcher-app slot is recorded.
        assertAppStartedFrom(open(ADLauncherActivity::class.java))
        assertFalse(shown.contains("102802261_ad_slot_tag_launcher_app"))

        adsOn(context)
        // Clears the flags left by the first launch, so the second assertAppStartedFrom cannot
        // pass on leftovers.
        ADLauncherActivity.clearPendingLaunchFeedback()
        assertTrue(ADLauncherActivity.launch(launch, 0, pkg))
        assertAppStartedFrom(open(ADLauncherActivity::class.java))
        // With ads on, the same launch records the launcher-app slot before the app is started.
        assertTrue(shown.contains("102802261_ad_slot_tag_launcher_app"))

        // a restricted package is refused
        assertFalse(ADLauncherActivity.launch(Intent(Intent.ACTION_MAIN).setPackage("com.tencent.mm"), 0, "com.tencent.mm"))
    }

    @Test
    fun returningFromALaunchedAppShowsAnInterstitial() {
        adsOn(context)
        // Sets the flag that marks an app as launched. The next screen to come up reads it and
        // starts FakeADActivity.
        ADLauncherActivity.hasLaunchApp = true
        val screen = Robolectric.buildActivity(AboutAct::class.java).setup().get()
        val next = shadowOf(screen).nextStartedActivity
        assertEquals(FakeADActivity::class.java.name, next.component!!.className)
        // The flag is cleared when the screen reads it, so the return interstitial is requested
        // once per launch.
        assertFalse(ADLauncherActivity.hasLaunchApp)
        val fake = Robolectric.buildActivity(FakeADActivity::class.java, next).setup().get()
        // FakeADActivity finishes itself once the ad is done, and only then are the slot record
        // and the analytics event checked.
        await { fake.isFinishing }
        assertTrue(shown.contains("YOUR_INTERSTITIAL_CODE_ID_ad_slot_tag_back_from_launcher_app"))
        assertTrue(SensorsAnalyticsSdkHelper.getInstance().lastEvents().contains("MC run_app_return_mc"))
    }

    @Test
    fun interstitialCompletesWithOrWithoutAnAdAndTintsFromTheIcon() {
        adsOn(context)
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        // The view model is bound to the activity and given "install_app" as its source.
        val model = ADInterstitialsViewModel.newViewModel(activity, "install_app")
        // a load that fails still completes, with no ad
        model.loadAndShowAd(activity, "", ADHelper.AD_SLOT_TAG_ADD_APP)
        // adShowComplete holds a pair whose second element is the ad. It is null when loading
        // failed.
        await { model.adShowComplete.value != null }
        assertNull(model.adShowComplete.value!!.second)
        // adLoaded still becomes true after the failed load, so a screen waiting on it is not left
        // hanging.
        assertEquals(true, model.adLoaded.value)

        // With the real interstitial ID, the pair's second element is an ad and the add-app slot
        // is recorded.
        model.loadAndShowAd(activity, ADHelper.AD_ID_INTERSTITIAL, ADHelper.AD_SLOT_TAG_ADD_APP)
        await { model.adShowComplete.value!!.second != null }
        assertTrue(shown.contains("102806301_ad_slot_tag_add_app"))

        // An 8×8 bitmap filled with a single opaque color, so any color taken from it is that
        // color.
        val icon = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.rgb(200, 40, 40)) }
        model.generateViewColor(BitmapDrawable(context.resources, icon))
        await { model.bgColor.value != null }
        // The derived background carries alpha 153 (0x99) although the icon is fully opaque, so
        // the tint is partly transparent.
        assertEquals(153, Color.alpha(model.bgColor.value!!))
    }

    @Test
    fun systemInstallScreenInstallsBehindTheSplashAndReturnsTheResult() {
        adsOn(context)
        // The intent comes from the installApp helper, given the path of a launcher APK for pkg
        // and the label "Demo".
        val screen = Robolectric.buildActivity(
            SystemInstallAppActivity::class.java, installApp(apkOf(pkg, launcher = true).path, false, pkg, "Demo", "", "")
        ).setup().get()
        val button = screen.getViewBinding().btnOpenApp
        // Polled until the open button shows. By then the splash has completed and been recorded,
        // and the package is installed in the sandbox.
        await { button.visibility == View.VISIBLE }
        assertTrue(screen.adShowComplete)
        assertTrue(shown.contains("YOUR_SPLASH_CODE_ID_ad_slot_tag_splash"))
        assertTrue(SandBoxCore.get().isInstalled(pkg, 0))
        // The tap finishes the screen with RESULT_OK and a result intent carrying the package, the
        // open-app flag and the install result.
        button.performClick()
        assertTrue(screen.isFinishing)
        val result = shadowOf(screen)
        assertEquals(Activity.RESULT_OK, result.resultCode)
        assertEquals(pkg, result.resultIntent.getStringExtra("key_app_package"))
        assertTrue(result.resultIntent.getBooleanExtra(KEY_NEED_OPEN_APP, false))
        // This only checks that the install result string parses as a JSON object.
        assertNotNull(JSONObject(result.resultIntent.getStringExtra(KEY_INSTALL_APP_RESULT)!!))
    }

    @Test
    fun systemLaunchScreenStartsTheAppAfterTheSplash() {
        adsOn(context)
        val launch = installedLaunchIntent()
        // launchApp returns true and starts SystemLaunchAppActivity, which open then pops from the
        // application.
        assertTrue(launchApp(launch, 0, pkg))
        val screen = open(com.hello.sandbox.ad.vsys.SystemLaunchAppActivity::class.java)
        assertAppStartedFrom(screen)
        assertTrue(shown.contains("YOUR_SPLASH_CODE_ID_ad_slot_tag_splash"))
        // A restricted package is refused with false.
        assertFalse(launchApp(Intent(Intent.ACTION_MAIN).setPackage("com.tencent.mm"), 0, "com.tencent.mm"))
        // hasLaunchApp was true once the app started above, and after the refused launch it reads
        // false.
        assertFalse(ADLauncherActivity.hasLaunchApp)
    }

    @Test
    fun profileOwnerLaunchScreenStartsTheDeviceAppAfterTheSplash() {
        val component = ComponentName(pkg, "$pkg.Main")
        val packages = shadowOf(context.packageManager)
        // Registers pkg with the device's shadow package manager, not the sandbox, together with a
        // MAIN/LAUNCHER filter on its Main activity.
        packages.installPackage(PackageInfo().apply {
            packageName = pkg
            applicationInfo = ApplicationInfo().apply { packageName = pkg }
        })
        packages.addActivityIfNotPresent(component)
        packages.addIntentFilterForActivity(component, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        val home = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        // The splash screen is started from home, which is why open pops the intent from home
        // rather than from the application.
        assertTrue(launchProfileOwnerApp(home, pkg, "Demo", "/data/app/$pkg/base.apk"))
        val screen: SystemAdSplashAct = open(com.hello.sandbox.ad.vsys.SystemProfileOwnerLaunchAppActivity::class.java, home)
        assertAppStartedFrom(screen)
        // A restricted package is refused even though the call gives a label and an APK path.
        assertFalse(launchProfileOwnerApp(home, "com.tencent.mm", "WeChat", "/data/app/mm/base.apk"))
    }
}

/** Consent given, a guest of long standing, the ad SDK started by the app. */
internal fun adsOn(context: Context) {
    SharedPrefUtils.saveData(context, "key_show_privacy_policy", false)
    // The guest ID is read and its value discarded; only the call is wanted here.
    UserManager.getInstance().guestId
    // 0 is the earliest possible creation time.
    UserManager.getInstance().refreshUserCreateTime(0L)
    // Zeroed before ADHelper.init, so rewards counted in an earlier test cannot switch ads off.
    ADHelper.lookRewardViewCount = 0
    // Runs last, once the consent and user state above are in place.
    ADHelper.init(context)
}

/**
 * Polls done() for up to 10 s of wall time, idling the main looper and sleeping 20 ms between
 * checks, so main-thread tasks and background threads both make progress. done() is checked first,
 * so a condition that already holds returns without any idling.
 */
internal fun await(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!done()) {
        // Past the deadline, check throws IllegalStateException with "timed out", which fails the
        // calling test.
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
}
