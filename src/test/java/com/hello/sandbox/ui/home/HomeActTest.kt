/*
 * Drives HomeAct as HomeAct.start opens it, against a stub server whose base URL is written into
 * Constant.baseUrl for each test instance, with sandbox installs done through SandBoxCore. start
 * builds a caller activity, takes the intent it fired and builds HomeAct from that intent, keeping
 * the controller so that tearDown can destroy it. Work that ends on other threads is awaited by
 * idling the main looper between short sleeps. Item views in the grid and in the suggestion strip
 * are reached by forcing a fixed layout, so that the RecyclerView binds its view holders.
 */
package com.hello.sandbox.ui.home

import android.app.Activity
import android.app.AlertDialog
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.model.AppInfo
import cbfg.rvadapter.RVAdapter
import com.hello.miheapp.R
import com.hello.sandbox.Constant
import com.hello.sandbox.SandBoxCore
import com.hello.sandbox.ad.ADHelper
import com.hello.sandbox.ad.ADLauncherActivity
import com.hello.sandbox.ad.vsys.SystemInstallAppActivity
import com.hello.sandbox.ad.vsys.SystemLaunchAppActivity
import com.hello.sandbox.apkOf
import com.hello.sandbox.ui.GameCenterAct
import com.hello.sandbox.ui.appIcon.ChangeAppIconActivity
import com.hello.sandbox.ui.file.ToolKitFragment
import com.hello.sandbox.ui.guide.SwitchProModeGuidePopup
import com.hello.sandbox.ui.password.SettingPasswordActivity
import com.hello.sandbox.ui.search.SearchListActivity
import com.hello.sandbox.util.AppCrashCountRecord
import com.hello.sandbox.util.SharedPrefUtils
import com.hello.sandbox.view.ProModeSupportPopup
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowToast
import stubs.server.StubServer
import top.drararen.blackboxa.app.App

/** The home screen as HomeAct.start opens it: tabs, the sandbox apps' grid and what a tile does. */
@RunWith(RobolectricTestRunner::class)
class HomeActTest {
    private val context = RuntimeEnvironment.getApplication()
    private val server = StubServer.start(0).also { Constant.baseUrl = it.baseUrl() }
    /**
     * Every HomeAct controller built by start, kept so tearDown can take each one through pause,
     * stop and destroy.
     */
    private val opened = mutableListOf<ActivityController<HomeAct>>()

    /**
     * The home screens are closed, so a config answer that arrives late cannot reach their
     * observers while the next test's application is being set up.
     */
    @After
    fun tearDown() {
        opened.forEach { it.pause().stop().destroy() }
        server.stop()
        // Pending launch feedback is cleared, so a launch from one test cannot report into the
        // next.
        ADLauncherActivity.clearPendingLaunchFeedback()
    }

    private fun start(): ActivityController<HomeAct> {
        val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
        HomeAct.start(caller)
        // HomeAct is built from the exact intent that start fired, so it sees the same extras as a
        // real launch.
        val home = Robolectric.buildActivity(HomeAct::class.java, shadowOf(caller).nextStartedActivity).setup()
        opened += home
        idle()
        return home
    }

    private fun open() = start().get()

    /**
     * single fails unless the pager holds exactly one HomeFrag.
     */
    private fun frag(home: HomeAct) = home.supportFragmentManager.fragments.filterIsInstance<HomeFrag>().single()

    /**
     * Grid items are AppInfo and strip items are SuggestAppInfo; any other item type fails the
     * cast.
     */
    private fun packages(list: RecyclerView) = (list.adapter as RVAdapter<*>).items.map {
        if (it is AppInfo) it.packageName else (it as SuggestAppInfo).packageName
    }

    /**
     * The last child of the content frame is the popup shown most recently.
     */
    private fun top(activity: Activity): View {
        val content = activity.findViewById<ViewGroup>(android.R.id.content)
        return content.getChildAt(content.childCount - 1)
    }

    private fun confirm(activity: Activity) {
        top(activity).findViewById<View>(R.id.view_popup_confirm).performClick()
        idle()
    }

    /**
     * Registers the package with the shadow package manager, with both source paths pointing at a
     * generated APK that has a launcher activity, so code that copies or reads the device's
     * package finds a real file.
     */
    private fun onDevice(packageName: String) {
        val apk = apkOf(packageName, launcher = true)
        shadowOf(context.packageManager).installPackage(PackageInfo().also {
            it.packageName = packageName
            it.applicationInfo = ApplicationInfo().apply {
                this.packageName = packageName
                sourceDir = apk.path
                publicSourceDir = apk.path
            }
        })
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Polls for about 1000 rounds, idling the main looper and sleeping 10 ms each round, and
     * throws AssertionError if the condition never holds.
     */
    private fun await(condition: () -> Boolean) {
        repeat(1000) {
            idle()
            if (condition()) return
            Thread.sleep(10)
        }
        throw AssertionError("timed out")
    }

    private fun grid(home: HomeAct): RecyclerView = frag(home).binding.recyclerView

    private fun tile(home: HomeAct, position: Int) = itemView(grid(home), position)

    private fun itemView(grid: RecyclerView, position: Int): View {
        // Without a measure and layout pass the grid binds no holders, so
        // findViewHolderForAdapterPosition would return null and the !! would throw.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        grid.layout(0, 0, 1080, 1920)
        return grid.findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Test
    fun homeShowsItsTabsAndTheSandboxApps() {
        SandBoxCore.get().installPackageAsUser(apkOf("com.example.notes", launcher = true), 0)
        // a blocked dual app never gets a tile
        SandBoxCore.get().installPackageAsUser(apkOf("com.tencent.mm", launcher = true), 0)
        val home = open()
        val pages = home.supportFragmentManager.fragments
        // Three pages: home, toolkit and me.
        assertEquals(3, home.binding.viewPager.adapter!!.itemCount)
        assertTrue(pages.any { it is HomeFrag } && pages.any { it is ToolKitFragment } && pages.any { it is MeFrag })
        // a base-mode user (not the work profile's owner) lands on the home page
        assertEquals(View.VISIBLE, home.binding.rlHome.visibility)
        assertEquals(0, home.binding.viewPager.currentItem)
        // Two items: the add tile at position 0, which has an empty package name, and the notes
        // app. The blocked app adds none.
        await { grid(home).adapter!!.itemCount == 2 }
        assertEquals(listOf("", "com.example.notes"), packages(grid(home)))

        home.binding.rlMe.performClick()
        // The me entry switches the pager to page index 2.
        assertEquals(2, home.binding.viewPager.currentItem)
    }

    @Test
    fun pagesWhoseViewsAreMadeAgainHearTheirEventsAgain() {
        val home = open()
        val fm = home.supportFragmentManager
        // Each page is detached and attached again: tearing down its view must unregister it from
        // EventBus, and making the view again must register it once more.
        for (page in listOf(frag(home), fm.fragments.filterIsInstance<ToolKitFragment>().single())) {
            fm.beginTransaction().detach(page).commitNow()
            assertFalse(EventBus.getDefault().isRegistered(page))
            fm.beginTransaction().attach(page).commitNow()
            assertTrue(EventBus.getDefault().isRegistered(page))
        }
    }

    @Test
    fun addTileOpensThePickerAndItsPickIsInstalled() {
        val home = open()
        // Position 0 is always the add tile, which opens the picker for a result.
        tile(home, 0).performClick()
        val picker = shadowOf(home).nextStartedActivityForResult
        assertEquals(SearchListActivity::class.java.name, picker.intent.component!!.className)
        assertEquals("homepage_mid", picker.intent.getStringExtra("from"))

        val apk = apkOf("com.example.picked", launcher = true)
        // The result carries the extras that the picker returns: an APK path, the fromSystem flag,
        // the package name and where the add came from. Delivering it installs the app into the
        // sandbox and shows the success toast.
        shadowOf(home).receiveResult(picker.intent, Activity.RESULT_OK, Intent()
            .putExtra("source", apk.path).putExtra("fromSystem", true).putExtra("packageName", "com.example.picked")
            .putExtra("addAppMidFrom", "homepage_mid").putExtra("addAppFrom", "app_list").putExtra("addAppName", "Picked"))
        await { grid(home).adapter!!.itemCount == 2 }
        assertTrue(SandBoxCore.get().isInstalled("com.example.picked", 0))
        assertEquals(context.getString(R.string.install_success), ShadowToast.getTextOfLatestToast())

        // the vivo and oppo builds install through the system's screen, which reports back
        shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName).applicationInfo.metaData =
            Bundle().apply { putString("CHANNEL", "vivo") }
        tile(home, 0).performClick()
        val other = apkOf("com.example.other", launcher = true)
        shadowOf(home).receiveResult(shadowOf(home).nextStartedActivityForResult.intent, Activity.RESULT_OK,
            Intent().putExtra("source", other.path).putExtra("packageName", "com.example.other"))
        val install = shadowOf(home).nextStartedActivityForResult.intent
        assertEquals(SystemInstallAppActivity::class.java.name, install.component!!.className)
        assertEquals(other.path, install.getStringExtra("key_app_source_dir"))
        // The package is installed before the result is delivered, so the result names an app that
        // the sandbox already holds.
        SandBoxCore.get().installPackageAsUser(other, 0)
        shadowOf(home).receiveResult(install, Activity.RESULT_OK, Intent().putExtra("key_need_open_app", true)
            .putExtra("key_install_app_result", JSONObject().put("result", context.getString(R.string.install_success)).put("packageName", "com.example.other").toString())
            .putExtra("key_app_package", "com.example.other"))
        // key_need_open_app makes the grid refresh to three items and also start
        // SystemLaunchAppActivity from the application context.
        await { grid(home).adapter!!.itemCount == 3 && shadowOf(context).peekNextStartedActivity() != null }
        assertEquals(SystemLaunchAppActivity::class.java.name, shadowOf(context).nextStartedActivity.component!!.className)
    }

    @Test
    fun tapLaunchesATileAndLongPressStopsClearsAndRemovesIt() {
        // The overlay permission is granted, so no permission popup interrupts the tile's launch.
        ShadowSettings.setCanDrawOverlays(true)
        // added from the device, as the picker's apps are
        onDevice("com.example.notes")
        // This installs from the device copy that onDevice registered, not from an APK path.
        SandBoxCore.get().installPackageAsUser("com.example.notes", 0)
        val home = open()
        await { grid(home).adapter!!.itemCount == 2 }

        tile(home, 1).performClick()
        // The launch is started from the application context, so that context's shadow is checked
        // rather than the activity's.
        await { shadowOf(context).peekNextStartedActivity() != null }
        val started = shadowOf(context).nextStartedActivity
        assertEquals(ADLauncherActivity::class.java.name, started.component!!.className)
        assertEquals("com.example.notes", started.getStringExtra(ADLauncherActivity.KEY_PKG))
        // Running ADLauncherActivity on that intent starts the app's launcher component, Main in
        // the generated APK, and then finishes.
        val launcher = Robolectric.buildActivity(ADLauncherActivity::class.java, started).setup().get()
        await { launcher.isFinishing }
        assertEquals(ComponentName("com.example.notes", "com.example.notes.Main"), shadowOf(launcher).nextStartedActivity.component)

        // Long-presses the tile and reads the popup window's content, which is either a ListView
        // or a group that holds one. It clicks the row whose menu item has the given id, then
        // confirms the popup that follows.
        fun menu(item: Int) {
            tile(home, 1).performLongClick()
            val content = shadowOf(context).latestPopupWindow.contentView
            val list: ListView = content as? ListView ?: (content as android.view.ViewGroup).getChildAt(0) as ListView
            val position = (0 until list.adapter.count).single { (list.adapter.getItem(it) as android.view.MenuItem).itemId == item }
            list.performItemClick(null, position, 0)
            idle()
            confirm(home)
        }
        menu(R.id.app_stop)
        // The app's label is read from grid item 1, so the expected stop toast can be built from
        // it.
        val name = ((grid(home).adapter as RVAdapter<*>).items[1] as AppInfo).name
        assertEquals(context.getString(R.string.is_stop, name), ShadowToast.getTextOfLatestToast())
        menu(R.id.app_clear)
        // Clearing finishes later, so its toast is awaited instead of read at once.
        await { ShadowToast.getTextOfLatestToast() == context.getString(R.string.clear_success) }
        menu(R.id.app_remove)
        // After removal only the add tile is left.
        await { grid(home).adapter!!.itemCount == 1 }
        assertFalse(SandBoxCore.get().isInstalled("com.example.notes", 0))
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(context.getString(R.string.uninstall_success)))

        // an app that crashed more than 3 times offers pro mode instead of launching
        SandBoxCore.get().installPackageAsUser(apkOf("com.example.crashy", launcher = true), 0)
        repeat(4) { AppCrashCountRecord.recordCrashCount("com.example.crashy") }
        // The device is made to report managed-user support before the crashing app is tapped.
        shadowOf(context.packageManager).setSystemFeature(PackageManager.FEATURE_MANAGED_USERS, true)
        // The list is reloaded, so the newly installed crashy app gets a tile at position 1.
        home.viewModel.getInstalledApps(0)
        await { grid(home).adapter!!.itemCount == 2 }
        tile(home, 1).performClick()
        // With 4 recorded crashes the tap shows SwitchProModeGuidePopup, and no activity is
        // started.
        await { top(home) is SwitchProModeGuidePopup }
        assertNull(shadowOf(context).nextStartedActivity)
    }

    @Test
    fun suggestionStripAddsADeviceAppAndSendsOthersToTheMarket() {
        // Only one of the suggested apps is present on the device.
        onDevice("com.immomo.momo")
        val home = open()
        val strip = frag(home).binding.suggestRecyclerView
        // Suggestions fill in asynchronously, and the strip holds both apps, whether or not they
        // are on the device.
        await { packages(strip).containsAll(listOf("com.immomo.momo", "com.p1.mobile.putong")) }
        assertFalse(packages(strip).contains("com.tencent.mm"))
        // on the device: an ad click is reported and the app is added from its own APK
        itemView(strip, packages(strip).indexOf("com.immomo.momo")).performClick()
        // Tapping an app that is on the device first shows a confirmation popup; confirming
        // installs it from the device copy.
        confirm(home)
        await { SandBoxCore.get().isInstalled("com.immomo.momo", 0) }
        await { server.adClicks().size == 1 }

        // Once added, the app is removed from the strip, so its index has to be looked up again.
        await { !packages(strip).contains("com.immomo.momo") }
        itemView(strip, packages(strip).indexOf("com.p1.mobile.putong")).performClick()
        // For an app that is not on the device, the tap reports a second ad click and starts a
        // market intent whose data names the package.
        await { server.adClicks().size == 2 && shadowOf(home).peekNextStartedActivity() != null }
        assertTrue(shadowOf(home).nextStartedActivity.dataString!!.contains("com.p1.mobile.putong"))
        // The package is saved as the pending suggested install, so it can be finished later on
        // resume or when its broadcast arrives.
        assertEquals("com.p1.mobile.putong", SharedPrefUtils.getStringData(context, HomeFrag.SUGGEST_INSTALL_APP_PACKAGE_NAME))
    }

    @Test
    fun pendingSuggestedInstallIsOfferedOnResumeAndFinishedOnItsBroadcast() {
        onDevice("com.sina.weibo")
        onDevice("com.xingin.xhs")
        // The pending package and its name are stored before HomeAct opens, so that HomeAct offers
        // the install when it resumes.
        SharedPrefUtils.saveData(context, HomeFrag.SUGGEST_INSTALL_APP_PACKAGE_NAME, "com.sina.weibo")
        SharedPrefUtils.saveData(context, HomeFrag.SUGGEST_INSTALL_APP_NAME, "Weibo")
        val home = open()
        assertEquals(context.getString(R.string.suggest_install_description),
            top(home).findViewById<TextView>(R.id.view_popup_content).text.toString())
        assertEquals(context.getString(R.string.suggest_install_confirm),
            top(home).findViewById<TextView>(R.id.view_popup_confirm).text.toString())
        // The pending key is cleared as soon as the offer is shown, so the same install is not
        // offered twice.
        assertTrue(SharedPrefUtils.getStringData(context, HomeFrag.SUGGEST_INSTALL_APP_PACKAGE_NAME).isNullOrEmpty())
        confirm(home)
        await { SandBoxCore.get().isInstalled("com.sina.weibo", 0) }

        // the market finished installing the suggested app: it is added without asking
        SharedPrefUtils.saveData(context, HomeFrag.SUGGEST_INSTALL_APP_PACKAGE_NAME, "com.xingin.xhs")
        SharedPrefUtils.saveData(context, HomeFrag.SUGGEST_INSTALL_APP_NAME, "Xhs")
        // A package-added broadcast for the pending package installs it without a popup and clears
        // the key.
        context.sendBroadcast(Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.xingin.xhs")))
        await { SandBoxCore.get().isInstalled("com.xingin.xhs", 0) }
        assertTrue(SharedPrefUtils.getStringData(context, HomeFrag.SUGGEST_INSTALL_APP_PACKAGE_NAME).isNullOrEmpty())
    }

    @Test
    fun centerEntriesOpenTheirPages() {
        val home = open()
        val binding = frag(home).binding
        // Clicks the view and returns the intent it started.
        fun opened(view: View): Intent {
            view.performClick()
            return shadowOf(home).nextStartedActivity
        }
        assertEquals(SettingPasswordActivity::class.java.name, opened(binding.ilHomeCenterLayout.imageSetSecret).component!!.className)
        assertEquals(ChangeAppIconActivity::class.java.name, opened(binding.ilHomeCenterLayout.imageChangeIcon).component!!.className)
        // The help, tutorial and service entries open a web page, so only their url extra is
        // compared.
        assertEquals(Constant.URL_APP_QUESTION, opened(binding.ilHomeCenterLayout.imageCommonProblem).getStringExtra("url"))
        assertEquals(Constant.URL_APP_TUTORIAL, opened(binding.ilHomeCenterLayout.imageTutorial).getStringExtra("url"))
        assertEquals(Constant.URL_APP_FEEDBACK, opened(binding.rlService).getStringExtra("url"))
    }

    @Test
    fun watchingAVideoCountsTowardsADayWithoutAds() {
        // The privacy flag is stored as false before initServices, and the ad and server services
        // are initialized as the app itself does.
        SharedPrefUtils.saveData(context, "key_show_privacy_policy", false)
        App.app.initServices()
        val home = open()
        val binding = frag(home).binding
        binding.tvLookAd.performClick()
        // After the confirm popup a reward video is watched; the stored count becomes 1 and the
        // label shows it.
        confirm(home)
        await { ADHelper.readLookRewardViewCount() == 1 }
        assertEquals("看视频免广告1/3", binding.tvLookAd.text.toString())
    }

    @Test
    fun firstOpenChecksForAnUpgradeAndOffersProModeOnce() {
        SharedPrefUtils.saveData(context, "key_show_privacy_policy", false)
        App.app.initServices()
        val home = open()
        // The upgrade dialog comes from the stub server's version answer, which is why the test
        // waits for it.
        await { ShadowAlertDialog.getLatestAlertDialog() != null }
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertEquals("发现新版本 1.0.1", shadowOf(dialog).title.toString())
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        // The positive button opens the download page on the server's base URL.
        assertEquals(server.baseUrl() + "/pages/download.html", shadowOf(home).nextStartedActivity.dataString)
        // the mode offer spans the screen less its margin, its two buttons side by side
        val offer = top(home) as ProModeSupportPopup
        for (button in listOf(R.id.btn_use_base_mode, R.id.btn_open_pro_mode)) {
            // Each button must be wider than a third of the popup's first child, so the two
            // buttons share the width side by side.
            assertTrue(offer.findViewById<View>(button).measuredWidth * 3 > offer.getChildAt(0).measuredWidth)
        }

        // the same day: no second check, and the pro-mode offer is not repeated
        ShadowAlertDialog.reset()
        val again = open()
        // The sleep and idle give a late upgrade check or offer time to appear before their
        // absence is checked.
        Thread.sleep(500)
        idle()
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        assertFalse(top(again) is ProModeSupportPopup)
    }

    @Test
    fun startFetchesTheServersConfigWhichShowsTheGameCentreAndSuggestions() {
        SharedPrefUtils.saveData(context, "key_show_privacy_policy", false)
        App.app.initServices()
        val controller = start()
        // The fetched config is written to shared preferences; this waits until the suggested list
        // in it is stored.
        await { SharedPrefUtils.getStringData(context, "suggested_app_list_v2").orEmpty().contains("com.p1.mobile.putong") }
        // Pausing and resuming makes the home screen read the stored config into the strip.
        controller.pause().resume()
        val home = controller.get()
        val strip = frag(home).binding.suggestRecyclerView
        // The strip must match the server's list exactly and in its order.
        await { packages(strip) == listOf("com.immomo.momo", "com.p1.mobile.putong") }

        assertEquals(View.VISIBLE, home.binding.imageAdd.visibility)
        home.binding.imageAdd.performClick()
        assertEquals(GameCenterAct::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
        // Opening the game centre also stores the game user id that the server returned.
        await { SharedPrefUtils.getStableStringData(context, "last_login_game_user_id_v1") == "100001" }
    }
}
