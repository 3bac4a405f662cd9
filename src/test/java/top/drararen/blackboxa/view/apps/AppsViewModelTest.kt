/*
 * Drives AppsViewModel, XpViewModel and the screens around them against SandBoxCore. AppManager's
 * remark preferences hold the home order as a comma list under AppList<user> and a user's remark
 * under Remark<user>. View model results arrive later on LiveData, so await() idles the main
 * looper and polls until a non-null value appears. A LiveData is therefore set to null before it
 * is reused. apkOf(package) supplies an APK file for a package, with launcher and xposed options.
 * The tests cover listing, installing, launching, clearing, uninstalling, reordering, restricted
 * packages, empty users and Xposed modules.
 */
package top.drararen.blackboxa.view.apps

import android.app.Activity
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import androidx.lifecycle.LiveData
import app.hook.DownloadCompleteReceiver
import com.hello.sandbox.SandBoxCore
import com.hello.sandbox.ad.ADLauncherActivity
import com.hello.sandbox.ad.vsys.SystemLaunchAppActivity
import com.hello.sandbox.apkOf
import injection.InjectionUtil
import com.hello.miheapp.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import top.drararen.blackboxa.app.AppManager
import top.drararen.blackboxa.view.list.ListActivity
import top.drararen.blackboxa.view.main.MainActivity
import top.drararen.blackboxa.view.xp.XpActivity
import top.drararen.blackboxa.view.xp.XpViewModel
import top.drararen.blackboxa.data.XpRepository
import util.getString

/** The app list's data layer (J-A-16..21) through the view models the home screen and XpActivity build. */
@RunWith(RobolectricTestRunner::class)
class AppsViewModelTest {
    private val app = RuntimeEnvironment.getApplication()
    private val core = SandBoxCore.get()
    /**
     * Rebuilt before each test, so no LiveData value carries over from an earlier test.
     */
    private lateinit var viewModel: AppsViewModel

    @Before
    fun setUp() {
        // the remark prefs are opened once per process: drop what an earlier test left there
        AppManager.mRemarkSharedPreferences.edit().clear().commit()
        // Created after the clear, so it starts with no saved order lists.
        viewModel = InjectionUtil.getAppsFactory().create(AppsViewModel::class.java)
    }

    @Test
    fun listsTheUsersAppsInSavedOrderWithoutRestrictedOnes() {
        listOf("com.example.a", "com.tencent.mm", "com.example.b", "com.example.c").forEach {
            // Installed for user 1. One of the four packages is restricted and must not be listed.
            assertTrue(core.installPackageAsUser(apkOf(it), 1).success)
        }
        // An app under user 0, to show that listing is per user.
        assertTrue(core.installPackageAsUser(apkOf("com.example.other"), 0).success)
        // The saved order names only two of the three allowed apps. The rest are listed after
        // them.
        AppManager.mRemarkSharedPreferences.edit().putString("AppList1", "com.example.c,com.example.a").commit()

        viewModel.getInstalledApps(1)
        val apps = await(viewModel.appsLiveData)
        // Saved apps come first in saved order, then com.example.b. The restricted package is
        // dropped.
        assertEquals(listOf("com.example.c", "com.example.a", "com.example.b"), apps.map { it.packageName })
        assertEquals(1, apps[0].state)
    }

    @Test
    fun installsFromAPathAContentUriAndADevicePackageButNotARestrictedOne() {
        // After the source come the user and a flag: false for file paths and URIs, true for the
        // device package name below. Then come the expected package and three strings the result
        // echoes back.
        viewModel.install(apkOf("com.example.path").path, 0, false, "com.example.path", "Path", "mid", "home")
        val result = await(viewModel.resultLiveData)
        // The result object echoes the package, the name and both origin strings under these keys.
        assertEquals("com.example.path", result.getString("packageName"))
        assertEquals("Path", result.getString("add_app_name"))
        assertEquals("mid", result.getString("add_app_mid_from"))
        assertEquals("home", result.getString("add_app_from"))
        assertTrue(core.isInstalled("com.example.path", 0))

        val uri = Uri.parse("content://downloads/uri.apk")
        // The content resolver serves the APK bytes for this URI, so the install has to read
        // through it.
        shadowOf(app.contentResolver).registerInputStream(uri, apkOf("com.example.uri").inputStream())
        // Cleared so await waits for this install's result, not the previous one.
        viewModel.resultLiveData.value = null
        viewModel.install(uri.toString(), 0, false, "com.example.uri", null, null, null)
        await(viewModel.resultLiveData)
        assertTrue(core.isInstalled("com.example.uri", 0))

        // Registers a device app whose sourceDir points at an APK, so install by package name can
        // find the file.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.example.device"
            applicationInfo = ApplicationInfo().also {
                it.packageName = packageName
                it.sourceDir = apkOf(packageName).path
            }
        })
        viewModel.resultLiveData.value = null
        viewModel.install("com.example.device", 0, true, null, null, null, null)
        await(viewModel.resultLiveData)
        assertTrue(core.isInstalled("com.example.device", 0))
        // All three installs were appended to user 0's order list. The trim drops any leading or
        // trailing comma.
        assertEquals("com.example.path,com.example.uri,com.example.device",
            AppManager.mRemarkSharedPreferences.getString("AppList0", "")!!.trim(','))

        viewModel.resultLiveData.value = null
        // The restricted package is refused, and its result has no packageName key.
        viewModel.install(apkOf("com.tencent.mm").path, 0, false, "com.tencent.mm", null, null, null)
        assertFalse(await(viewModel.resultLiveData).has("packageName"))
        viewModel.resultLiveData.value = null
        // The APK's package differs from the expected one, so nothing is installed.
        viewModel.install(apkOf("com.example.mismatch").path, 0, false, "com.example.asked", null, null, null)
        await(viewModel.resultLiveData)
        assertFalse(core.isInstalled("com.tencent.mm", 0))
        assertFalse(core.isInstalled("com.example.mismatch", 0))
        // Neither refusal leaves a file behind in the staging directory.
        assertTrue(app.cacheDir.resolve("staged_apks").list()!!.isEmpty())
    }

    @Test
    fun launchStartsTheLaunchScreenOnlyForAnAllowedAppWithALauncher() {
        // Only packages built with a launcher activity can be started.
        assertTrue(core.installPackageAsUser(apkOf("com.example.game", launcher = true), 0).success)
        assertTrue(core.installPackageAsUser(apkOf("com.example.nolauncher"), 0).success)
        assertTrue(core.installPackageAsUser(apkOf("com.tencent.mm", launcher = true), 0).success)

        viewModel.launchApk("com.example.game", 0)
        // A good launch posts true and starts ADLauncherActivity.
        assertTrue(await(viewModel.launchLiveData))
        val started = shadowOf(app).nextStartedActivity
        assertEquals(ADLauncherActivity::class.java.name, started.component?.className)

        // Each of these posts false: the restricted app, an app with no launcher, and the game
        // under user 3, where it is not installed.
        for ((pkg, user) in listOf("com.tencent.mm" to 0, "com.example.nolauncher" to 0, "com.example.game" to 3)) {
            viewModel.launchLiveData.value = null
            viewModel.launchApk(pkg, user)
            assertFalse(pkg, await(viewModel.launchLiveData))
        }
        // None of the refused launches started an activity.
        assertNull(shadowOf(app).nextStartedActivity)

        // the vivo and oppo channels launch through the system launch screen
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!.metaData =
            Bundle().apply { putString("CHANNEL", "vivo") }
        viewModel.launchLiveData.value = null
        viewModel.launchApk("com.example.game", 0)
        assertTrue(await(viewModel.launchLiveData))
        val system = shadowOf(app).nextStartedActivity
        assertEquals(SystemLaunchAppActivity::class.java.name, system.component?.className)
        // The system launch screen gets the package under key_app_package.
        assertEquals("com.example.game", system.getStringExtra("key_app_package"))
    }

    @Test
    fun clearsUninstallsAndReordersTheHomeList() {
        listOf("com.example.a", "com.example.b", "com.example.c").forEach {
            assertTrue(core.installPackageAsUser(apkOf(it), 0).success)
        }
        AppManager.mRemarkSharedPreferences.edit().putString("AppList0", "com.example.a,com.example.b,com.example.c").commit()
        // A file in the sandbox data directory for user 0 and com.example.a, which clearing must
        // remove.
        val data = app.filesDir.resolve("sandbox/data/0/com.example.a/saved.txt").apply { writeText("x") }

        viewModel.clearApkData("com.example.a")
        // Clearing reports clear_success, removes the data file and keeps the app installed.
        assertEquals(getString(R.string.clear_success), await(viewModel.resultLiveData).getString("result"))
        assertFalse(data.exists())
        assertTrue(core.isInstalled("com.example.a", 0))

        viewModel.resultLiveData.value = null
        viewModel.unInstall("com.example.b", "B")
        val result = await(viewModel.resultLiveData)
        // The message is uninstall_success, then ":", then the given label B.
        assertEquals(getString(R.string.uninstall_success) + ":B", result.getString("result"))
        assertEquals("com.example.b", result.getString("packageName"))
        assertFalse(core.isInstalled("com.example.b", 0))
        // The uninstalled package is also removed from the saved order.
        assertEquals("com.example.a,com.example.c", AppManager.mRemarkSharedPreferences.getString("AppList0", ""))

        viewModel.getInstalledApps(0)
        val apps = await(viewModel.appsLiveData).toMutableList()
        apps.reverse()
        // The reversed list [c, a] is saved. No LiveData value is posted, so the write itself is
        // polled for.
        viewModel.updateApkOrder(0, apps)
        awaitTrue { AppManager.mRemarkSharedPreferences.getString("AppList0", "") == "com.example.c,com.example.a" }

        // Removing every remaining app also removes user 0 and its order list.
        viewModel.unInstallApks(apps)
        assertTrue(await(viewModel.unInstallLiveData))
        assertTrue(core.getInstalledApplications(0, 0).isEmpty())
        assertTrue(core.getUsers().isEmpty())
        assertNull(AppManager.mRemarkSharedPreferences.getString("AppList0", null))
    }

    @Test
    fun removesRestrictedPackagesAndEmptyTrailingUsers() {
        assertTrue(core.installPackageAsUser(apkOf("com.tencent.mm"), 0).success)
        assertTrue(core.installPackageAsUser(apkOf("com.example.kept"), 0).success)
        assertTrue(core.installPackageAsUser(apkOf("com.tencent.mobileqq"), 2).success)
        // User 2 has a remark and its own list. User 0's list names a package that is installed
        // only under user 2.
        AppManager.mRemarkSharedPreferences.edit().putString("AppList0", "com.tencent.mm,com.example.kept,com.tencent.mobileqq")
            .putString("Remark2", "work").putString("AppList2", "com.tencent.mobileqq").commit()
        val repository = InjectionUtil.appsRepository

        // Returns the packages removed, here only the restricted one under user 0. It is also
        // dropped from user 0's order list, and the kept app stays.
        assertEquals(setOf("com.tencent.mm"), repository.removeRestrictedPackages(0))
        assertFalse(core.isInstalled("com.tencent.mm", 0))
        assertTrue(core.isInstalled("com.example.kept", 0))
        assertEquals("com.example.kept", AppManager.mRemarkSharedPreferences.getString("AppList0", ""))

        // Removing user 2's only app leaves that user empty, so the user and its Remark2 and
        // AppList2 keys go.
        assertEquals(setOf("com.tencent.mobileqq"), repository.removeRestrictedPackages(2))
        assertEquals(listOf(0), core.getUsers().map { it.id })
        assertNull(AppManager.mRemarkSharedPreferences.getString("Remark2", null))
        assertNull(AppManager.mRemarkSharedPreferences.getString("AppList2", null))

        // only trailing empty users go: an empty user before one with apps stays
        listOf(1, 3, 4).forEach { core.installPackageAsUser(apkOf("com.example.u$it"), it) }
        listOf(1, 3, 4).forEach { core.uninstallPackageAsUser("com.example.u$it", it) }
        // User 2 has an app again, so removeEmptyUsers drops only users 3 and 4 after it, and the
        // empty user 1 stays.
        assertTrue(core.installPackageAsUser(apkOf("com.example.u2"), 2).success)
        repository.removeEmptyUsers()
        assertEquals(listOf(0, 1, 2), core.getUsers().map { it.id })
    }

    @Test
    fun installsListsAndRemovesXposedModules() {
        // Built directly on a new XpRepository instead of through injection.
        val xp = XpViewModel(XpRepository())
        xp.installModule(apkOf("com.example.module", xposed = true).path)
        assertEquals(getString(R.string.install_success), await(xp.resultLiveData))
        val uri = Uri.parse("content://downloads/module.apk")
        shadowOf(app.contentResolver).registerInputStream(uri, apkOf("com.example.module2", xposed = true).inputStream())
        xp.resultLiveData.value = null
        xp.installModule(uri.toString())
        assertEquals(getString(R.string.install_success), await(xp.resultLiveData))
        xp.resultLiveData.value = null
        xp.installModule(apkOf("com.example.plain").path)
        // A plain APK is refused, with a message starting with install_fail formatted with an
        // empty argument.
        assertTrue(await(xp.resultLiveData).startsWith(getString(R.string.install_fail, "")))

        xp.getInstalledModule()
        assertEquals(setOf("com.example.module", "com.example.module2"), await(xp.installedModules).map { it.packageName }.toSet())

        // a sandbox app that is also an installed module is marked as one in the home list
        assertTrue(core.installPackageAsUser(apkOf("com.example.module", xposed = true), 0).success)
        viewModel.getInstalledApps(0)
        // The only home entry is the module app, and it is marked isSystem.
        assertTrue(await(viewModel.appsLiveData).single().isSystem)

        xp.resultLiveData.value = null
        xp.unInstallModule("com.example.module")
        assertEquals(getString(R.string.remove_success), await(xp.resultLiveData))
        // Cleared so await sees the refreshed list, not the one read before.
        xp.installedModules.value = null
        xp.getInstalledModule()
        assertEquals(listOf("com.example.module2"), await(xp.installedModules).map { it.packageName })
    }

    @Test
    fun xposedScreenPicksAModuleAmongTheDeviceAppsAndInstallsIt() {
        for ((pkg, module) in listOf("com.example.module" to true, "com.example.plain" to false)) {
            // Two device apps, one of them an Xposed module, for the picker to list and filter.
            shadowOf(app.packageManager).installPackage(PackageInfo().apply {
                packageName = pkg
                applicationInfo = ApplicationInfo().also { it.packageName = pkg; it.sourceDir = apkOf(pkg, xposed = module).path }
            })
        }
        val all = Robolectric.buildActivity(ListActivity::class.java).setup().get()
        // Idles inside the poll because the list is filled by work posted to the main looper.
        awaitTrue { shadowOf(Looper.getMainLooper()).idle(); (all.findViewById<ListView>(R.id.list).adapter?.count ?: 0) >= 2 }
        ((all.findViewById<ViewGroup>(R.id.search_view)).getChildAt(0) as EditText).setText("PLAIN")
        // The search box is the first child of search_view. "PLAIN" still matches
        // com.example.plain, so the match ignores case.
        assertEquals(1, all.findViewById<ListView>(R.id.list).adapter.count)
        all.finish()

        val xp = Robolectric.buildActivity(XpActivity::class.java).setup().get()
        xp.findViewById<Button>(R.id.btn_add).performClick()
        val pick = shadowOf(xp).nextStartedActivityForResult
        // The add button opens ListActivity for a result with onlyShowXp set, so only the module
        // is listed.
        assertTrue(pick.intent.getBooleanExtra("onlyShowXp", false))
        val list = Robolectric.buildActivity(ListActivity::class.java, pick.intent).setup().get()
        val listView = list.findViewById<ListView>(R.id.list)
        awaitTrue { shadowOf(Looper.getMainLooper()).idle(); listView.adapter?.count == 1 }
        listView.performItemClick(null, 0, 0)
        // Clicking the first row returns its package name as the picker's result.
        assertEquals("com.example.module", shadowOf(list).resultIntent.getStringExtra("packageName"))

        // Passes the picker's result back to XpActivity, which installs the module and shows it in
        // its list.
        shadowOf(xp).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(list).resultIntent)
        val modules = xp.findViewById<ListView>(R.id.list)
        awaitTrue { shadowOf(Looper.getMainLooper()).idle(); modules.adapter?.count == 1 }
        assertEquals(getString(R.string.install_success), ShadowToast.getTextOfLatestToast())
        // A long click on the module removes it, emptying both the list and the core's module set.
        modules.onItemLongClickListener.onItemLongClick(modules, null, 0, 0)
        awaitTrue { shadowOf(Looper.getMainLooper()).idle(); modules.adapter?.count == 0 }
        assertTrue(core.getInstalledXPModules().isEmpty())
        list.finish()
        xp.finish()
    }

    @Test
    fun aFinishedDownloadIsAddedToTheSandbox() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Called directly with a finished APK. The toast appears once the install is done.
        main.onApkDownloaded(main, apkOf("com.example.downloaded"))
        awaitTrue { shadowOf(Looper.getMainLooper()).idle(); ShadowToast.getTextOfLatestToast() != null }
        assertEquals(getString(R.string.install_success), ShadowToast.getTextOfLatestToast())
        assertTrue(core.isInstalled("com.example.downloaded", 0))

        // the receiver hands on only its own download, then stops listening
        val receiver = DownloadCompleteReceiver(7, main)
        app.registerReceiver(receiver, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE), Context.RECEIVER_EXPORTED)
        ShadowToast.reset()
        // A different id, 8, is ignored, and the receiver stays registered.
        app.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 8L))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, shadowOf(app).registeredReceivers.count { it.broadcastReceiver === receiver })
        // Its own id makes it act and unregister itself. Here the result is the
        // install_fail_no_msg toast.
        app.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 7L))
        awaitTrue { shadowOf(Looper.getMainLooper()).idle(); ShadowToast.getTextOfLatestToast() != null }
        assertEquals(getString(R.string.install_fail_no_msg), ShadowToast.getTextOfLatestToast())
        assertEquals(0, shadowOf(app).registeredReceivers.count { it.broadcastReceiver === receiver })
        main.finish()
    }

    /**
     * Polls up to 1000 times, 10 ms apart (about 10 seconds), then fails with "timed out".
     */
    private fun awaitTrue(condition: () -> Boolean) {
        repeat(1000) {
            if (condition()) return
            Thread.sleep(10)
        }
        throw AssertionError("timed out")
    }

    /**
     * Idles the main looper before each check so posted values are delivered. A null value counts
     * as not posted yet, which is why callers reset a LiveData before reusing it.
     */
    private fun <T> await(data: LiveData<T>): T {
        repeat(1000) {
            shadowOf(Looper.getMainLooper()).idle()
            data.value?.let { return it }
            Thread.sleep(10)
        }
        throw AssertionError("no value posted")
    }
}
