package top.drararen.blackboxa.view.apps

import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Looper
import androidx.lifecycle.LiveData
import com.hello.sandbox.SandBoxCore
import com.hello.sandbox.ad.ADLauncherActivity
import injection.InjectionUtil
import java.io.File
import java.nio.file.Files
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import top.drararen.blackboxa.app.AppManager
import top.drararen.blackboxa.view.xp.XpViewModel
import top.drararen.blackboxa.data.XpRepository

/** The app list's data layer (J-A-16..21) through the view models the home screen and XpActivity build. */
@RunWith(RobolectricTestRunner::class)
class AppsViewModelTest {
    private val app = RuntimeEnvironment.getApplication()
    private val core = SandBoxCore.get()
    private lateinit var viewModel: AppsViewModel

    @Before
    fun setUp() {
        // the remark prefs are opened once per process: drop what an earlier test left there
        AppManager.mRemarkSharedPreferences.edit().clear().commit()
        viewModel = InjectionUtil.getAppsFactory().create(AppsViewModel::class.java)
    }

    @Test
    fun listsTheUsersAppsInSavedOrderWithoutRestrictedOnes() {
        listOf("com.example.a", "com.tencent.mm", "com.example.b", "com.example.c").forEach {
            assertTrue(core.installPackageAsUser(apkOf(it), 1).success)
        }
        assertTrue(core.installPackageAsUser(apkOf("com.example.other"), 0).success)
        AppManager.mRemarkSharedPreferences.edit().putString("AppList1", "com.example.c,com.example.a").commit()

        viewModel.getInstalledApps(1)
        val apps = await(viewModel.appsLiveData)
        assertEquals(listOf("com.example.c", "com.example.a", "com.example.b"), apps.map { it.packageName })
        assertEquals(1, apps[0].state)
    }

    @Test
    fun installsFromAPathAContentUriAndADevicePackageButNotARestrictedOne() {
        viewModel.install(apkOf("com.example.path").path, 0, false, "com.example.path", "Path", "mid", "home")
        val result = await(viewModel.resultLiveData)
        assertEquals("com.example.path", result.getString("packageName"))
        assertEquals("Path", result.getString("add_app_name"))
        assertEquals("mid", result.getString("add_app_mid_from"))
        assertEquals("home", result.getString("add_app_from"))
        assertTrue(core.isInstalled("com.example.path", 0))

        val uri = Uri.parse("content://downloads/uri.apk")
        shadowOf(app.contentResolver).registerInputStream(uri, apkOf("com.example.uri").inputStream())
        viewModel.resultLiveData.value = null
        viewModel.install(uri.toString(), 0, false, "com.example.uri", null, null, null)
        await(viewModel.resultLiveData)
        assertTrue(core.isInstalled("com.example.uri", 0))

        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.example.device"
            applicationInfo = android.content.pm.ApplicationInfo().also {
                it.packageName = packageName
                it.sourceDir = apkOf(packageName).path
            }
        })
        viewModel.resultLiveData.value = null
        viewModel.install("com.example.device", 0, true, null, null, null, null)
        await(viewModel.resultLiveData)
        assertTrue(core.isInstalled("com.example.device", 0))
        assertEquals("com.example.path,com.example.uri,com.example.device",
            AppManager.mRemarkSharedPreferences.getString("AppList0", "")!!.trim(','))

        viewModel.resultLiveData.value = null
        viewModel.install(apkOf("com.tencent.mm").path, 0, false, "com.tencent.mm", null, null, null)
        assertFalse(await(viewModel.resultLiveData).has("packageName"))
        viewModel.resultLiveData.value = null
        viewModel.install(apkOf("com.example.mismatch").path, 0, false, "com.example.asked", null, null, null)
        await(viewModel.resultLiveData)
        assertFalse(core.isInstalled("com.tencent.mm", 0))
        assertFalse(core.isInstalled("com.example.mismatch", 0))
        assertTrue(app.cacheDir.resolve("staged_apks").list()!!.isEmpty())
    }

    @Test
    fun launchStartsTheLaunchScreenOnlyForAnAllowedAppWithALauncher() {
        assertTrue(core.installPackageAsUser(apkOf("com.example.game", launcher = true), 0).success)
        assertTrue(core.installPackageAsUser(apkOf("com.example.nolauncher"), 0).success)
        assertTrue(core.installPackageAsUser(apkOf("com.tencent.mm", launcher = true), 0).success)

        viewModel.launchApk("com.example.game", 0)
        assertTrue(await(viewModel.launchLiveData))
        val started = shadowOf(app).nextStartedActivity
        assertEquals(ADLauncherActivity::class.java.name, started.component?.className)

        for ((pkg, user) in listOf("com.tencent.mm" to 0, "com.example.nolauncher" to 0, "com.example.game" to 3)) {
            viewModel.launchLiveData.value = null
            viewModel.launchApk(pkg, user)
            assertFalse(pkg, await(viewModel.launchLiveData))
        }
        assertNull(shadowOf(app).nextStartedActivity)
    }

    private fun <T> await(data: LiveData<T>): T {
        repeat(1000) {
            shadowOf(Looper.getMainLooper()).idle()
            data.value?.let { return it }
            Thread.sleep(10)
        }
        throw AssertionError("no value posted")
    }

    private fun apkOf(packageName: String, launcher: Boolean = false, xposed: Boolean = false): File {
        val dir = Files.createTempDirectory("apk").toFile()
        val activity = if (launcher) "<activity android:name=\".Main\"><intent-filter>" +
            "<action android:name=\"android.intent.action.MAIN\"/><category android:name=\"android.intent.category.LAUNCHER\"/>" +
            "</intent-filter></activity>" else ""
        val manifest = File(dir, "AndroidManifest.xml")
        manifest.writeText("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"$packageName\">" +
            "<application android:label=\"$packageName\">$activity</application></manifest>")
        val assets = File(dir, "assets")
        if (xposed) File(assets, "xposed_init").apply { parentFile!!.mkdirs() }.writeText("$packageName.Hook\n")
        val apk = File(dir, "app.apk")
        val command = mutableListOf("aapt", "package", "-f", "-M", manifest.path,
            "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", apk.path)
        if (xposed) command += listOf("-A", assets.path)
        val process = ProcessBuilder(command).redirectErrorStream(true).start()
        val output = process.inputStream.bufferedReader().readText()
        check(process.waitFor() == 0) { output }
        return apk
    }
}
