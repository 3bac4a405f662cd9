// Stand-in for the sandbox virtualisation engine's entry point (the maker's host program, which no
// registry serves). Here it runs no guest processes: it keeps a registry of the packages installed
// for each sandbox user in files/sandbox/registry.json (the APKs and data dirs under BEnvironment),
// installs from an APK file or a device package's sourceDir, lists, queries, stops, clears and
// uninstalls them, keeps the installed Xposed modules the same way, and hands out the package and
// activity manager views that answer from that registry.
package com.hello.sandbox

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Process
import com.hello.sandbox.app.configuration.AppLifecycleCallback
import com.hello.sandbox.core.BActivityManager
import com.hello.sandbox.core.BPackageManager
import com.hello.sandbox.core.env.BEnvironment
import com.hello.sandbox.core.system.notification.NotificationChannelManager
import com.hello.sandbox.entity.pm.InstalledModule
import hook.SandBoxConfiguration
import org.json.JSONObject
import java.io.File
import java.io.IOException
import java.util.concurrent.CopyOnWriteArrayList
import java.util.zip.ZipFile

class SandBoxCore private constructor() {

    class User(val id: Int)

    class InstallResult(val success: Boolean, val packageName: String, val msg: String)

    private var context: Context? = null
    private var configuration: SandBoxConfiguration? = null
    private var registry: JSONObject? = null
    private val parsed = HashMap<String, PackageInfo>()
    internal val lifecycleCallbacks = CopyOnWriteArrayList<AppLifecycleCallback>()

    /** "userId/packageName" of the packages whose application was bound and not stopped since. */
    internal val running = HashSet<String>()

    @Synchronized
    fun doAttachBaseContext(context: Context, configuration: SandBoxConfiguration) {
        this.context = context
        this.configuration = configuration
        // A new application (a new files dir) reads its own registry, not the last one's.
        registry = null
        parsed.clear()
        running.clear()
    }

    fun doCreate() {
        registry()
    }

    fun addAppLifecycleCallback(callback: AppLifecycleCallback) {
        lifecycleCallbacks.add(callback)
    }

    fun initNotificationManager() {
        NotificationChannelManager.get().createGroup(getContext())
    }

    // Guest apps run in this one process here, so it is always the main process and never a guest one.
    fun isMainProcess(): Boolean = true

    fun isBlackProcess(): Boolean = false

    @Synchronized
    fun installPackageAsUser(apk: File, userId: Int): InstallResult {
        val info = parse(apk) ?: return InstallResult(false, "", "not an APK: ${apk.name}")
        val packageName = info.packageName
        val target = BEnvironment.getBaseApkDir(packageName)
        if (apk.canonicalPath != target.canonicalPath) {
            target.parentFile!!.mkdirs()
            apk.copyTo(target, overwrite = true)
        }
        parsed.remove(packageName)
        val users = registry().getJSONObject("users")
        val packages = users.optJSONObject("$userId") ?: JSONObject().also { users.put("$userId", it) }
        packages.put(packageName, JSONObject().put("installTime", System.currentTimeMillis()))
        BEnvironment.getDataDir(userId, packageName).mkdirs()
        save()
        return InstallResult(true, packageName, "")
    }

    /** Installs a package of the device from its sourceDir. */
    fun installPackageAsUser(packageName: String, userId: Int): InstallResult {
        val sourceDir = try {
            getContext().packageManager.getApplicationInfo(packageName, 0).sourceDir
        } catch (e: PackageManager.NameNotFoundException) {
            return InstallResult(false, packageName, "not installed on the device: $packageName")
        }
        return installPackageAsUser(File(sourceDir), userId)
    }

    @Synchronized
    fun uninstallPackageAsUser(packageName: String, userId: Int): Boolean {
        val packages = registry().getJSONObject("users").optJSONObject("$userId")
        if (packages?.remove(packageName) == null) return false
        running.remove("$userId/$packageName")
        BEnvironment.getDataDir(userId, packageName).deleteRecursively()
        if (getUsers().none { isInstalled(packageName, it.id) }) {
            BEnvironment.getAppDir(packageName).deleteRecursively()
            parsed.remove(packageName)
        }
        save()
        return true
    }

    @Synchronized
    fun clearPackage(packageName: String, userId: Int): Boolean {
        if (!isInstalled(packageName, userId)) return false
        stopPackage(packageName, userId)
        val dataDir = BEnvironment.getDataDir(userId, packageName)
        dataDir.deleteRecursively()
        return dataDir.mkdirs()
    }

    @Synchronized
    fun stopPackage(packageName: String, userId: Int) {
        running.remove("$userId/$packageName")
    }

    @Synchronized
    fun isInstalled(packageName: String, userId: Int): Boolean {
        return registry().getJSONObject("users").optJSONObject("$userId")?.has(packageName) == true
    }

    /** True when the device itself (outside the sandbox) does not have the package. */
    fun isPackageNotInstalled(packageName: String): Boolean {
        return try {
            getContext().packageManager.getPackageInfo(packageName, 0)
            false
        } catch (e: PackageManager.NameNotFoundException) {
            true
        }
    }

    /** The user's packages in install order. */
    @Synchronized
    fun getInstalledApplications(flags: Int, userId: Int): List<ApplicationInfo> {
        val packages = registry().getJSONObject("users").optJSONObject("$userId") ?: return emptyList()
        return packages.keys().asSequence().mapNotNull { packageInfo(it)?.applicationInfo }.toList()
    }

    @Synchronized
    fun getUsers(): List<User> {
        return registry().getJSONObject("users").keys().asSequence().map { User(it.toInt()) }.sortedBy { it.id }.toList()
    }

    @Synchronized
    fun deleteUser(userId: Int) {
        val packages = registry().getJSONObject("users").optJSONObject("$userId") ?: return
        packages.keys().asSequence().toList().forEach { uninstallPackageAsUser(it, userId) }
        registry().getJSONObject("users").remove("$userId")
        BEnvironment.getUserDir(userId).deleteRecursively()
        save()
    }

    /** An Xposed module names its entry classes in assets/xposed_init. */
    fun isXposedModule(apk: File): Boolean {
        return try {
            ZipFile(apk).use { it.getEntry("assets/xposed_init") != null }
        } catch (e: IOException) {
            false
        }
    }

    fun installXPModule(uri: Uri): InstallResult {
        val copy = File.createTempFile("module", ".apk", getContext().cacheDir)
        try {
            val input = getContext().contentResolver.openInputStream(uri)
                ?: return InstallResult(false, "", "cannot open $uri")
            input.use { copy.outputStream().use { out -> it.copyTo(out) } }
            return installXPModule(copy.path)
        } finally {
            copy.delete()
        }
    }

    @Synchronized
    fun installXPModule(path: String): InstallResult {
        val apk = File(path)
        if (!isXposedModule(apk)) return InstallResult(false, "", "not an Xposed module: ${apk.name}")
        val info = parse(apk) ?: return InstallResult(false, "", "not an APK: ${apk.name}")
        val target = BEnvironment.getModuleApk(info.packageName)
        target.parentFile!!.mkdirs()
        apk.copyTo(target, overwrite = true)
        registry().getJSONObject("modules").put(info.packageName, JSONObject().put("enable", true))
        save()
        return InstallResult(true, info.packageName, "")
    }

    @Synchronized
    fun getInstalledXPModules(): List<InstalledModule> {
        val modules = registry().getJSONObject("modules")
        return modules.keys().asSequence().mapNotNull { packageName ->
            val info = parse(BEnvironment.getModuleApk(packageName)) ?: return@mapNotNull null
            val application = info.applicationInfo!!
            InstalledModule(
                application.loadLabel(getContext().packageManager).toString(),
                application.metaData?.getString("xposeddescription") ?: "",
                packageName,
                modules.getJSONObject(packageName).getBoolean("enable"),
                info,
            )
        }.toList()
    }

    @Synchronized
    fun uninstallXPModule(packageName: String): Boolean {
        if (registry().getJSONObject("modules").remove(packageName) == null) return false
        BEnvironment.getModuleApk(packageName).parentFile!!.deleteRecursively()
        save()
        return true
    }

    /** The package's info when it is installed for the user. */
    @Synchronized
    internal fun packageInfo(packageName: String, userId: Int): PackageInfo? {
        return if (isInstalled(packageName, userId)) packageInfo(packageName) else null
    }

    @Synchronized
    internal fun recordLaunch(packageName: String, userId: Int) {
        registry().getJSONObject("users").optJSONObject("$userId")?.optJSONObject(packageName)
            ?.put("launchTime", System.currentTimeMillis())
        save()
    }

    private fun packageInfo(packageName: String): PackageInfo? {
        return parsed[packageName] ?: parse(BEnvironment.getBaseApkDir(packageName))?.also { parsed[packageName] = it }
    }

    private fun parse(apk: File): PackageInfo? {
        if (!apk.isFile) return null
        val flags = PackageManager.GET_ACTIVITIES or PackageManager.GET_META_DATA
        val info = getContext().packageManager.getPackageArchiveInfo(apk.path, flags) ?: return null
        // Icons and labels load from the archive through these paths.
        info.applicationInfo?.sourceDir = apk.path
        info.applicationInfo?.publicSourceDir = apk.path
        return info
    }

    private fun registry(): JSONObject {
        registry?.let { return it }
        val file = BEnvironment.getRegistryFile()
        val loaded = if (file.isFile) JSONObject(file.readText()) else JSONObject()
        if (!loaded.has("users")) loaded.put("users", JSONObject())
        if (!loaded.has("modules")) loaded.put("modules", JSONObject())
        registry = loaded
        return loaded
    }

    private fun save() {
        val file = BEnvironment.getRegistryFile()
        file.parentFile!!.mkdirs()
        val temp = File(file.path + ".tmp")
        temp.writeText(registry().toString())
        temp.renameTo(file)
    }

    companion object {
        private val instance = SandBoxCore()
        private val packageManager = BPackageManager(instance)
        private val activityManager = BActivityManager(instance, packageManager)

        fun get(): SandBoxCore = instance

        fun getContext(): Context = checkNotNull(instance.context) { "SandBoxCore is not attached" }

        /** The device's package manager, for packages outside the sandbox and for archive labels and icons. */
        fun getPackageManager(): PackageManager = getContext().packageManager

        fun getBPackageManager(): BPackageManager = packageManager

        fun getBActivityManager(): BActivityManager = activityManager

        fun is64Bit(): Boolean = Process.is64Bit()
    }
}
