/*
 * Installs apps into the sandbox for one user at a time, keeps a cached list of installed
 * non-system apps, and removes restricted packages and empty users. Install outcomes reach callers
 * as JSON posted to a LiveData. Each user's app order is kept in AppManager's remark preferences
 * as a comma-joined package string under "AppList<userID>". installApp and
 * removeRestrictedPackages change it through updateAppList, and updateApkOrder overwrites it.
 */
package top.drararen.blackboxa.data

import android.net.Uri
import android.webkit.URLUtil
import androidx.core.content.edit
import androidx.lifecycle.MutableLiveData
import app.model.AppInfo
import com.hello.miheapp.R
import com.hello.sandbox.SandBoxCore
import com.hello.sandbox.restriction.ApkStager
import com.hello.sandbox.restriction.DualAppRestriction
import com.hello.sandbox.restriction.RestrictedCleanupPolicy
import com.hello.sandbox.restriction.RestrictedLaunchPolicy
import com.hello.sandbox.utils.AbiUtils
import org.json.JSONObject
import java.io.File
import android.content.pm.ApplicationInfo
import top.drararen.blackboxa.app.App
import top.drararen.blackboxa.app.AppManager
import util.getString

class AppsRepository {

    /**
     * Replaced in place under synchronized(apps) by refreshInstalledApps.
     */
    val apps = ArrayList<AppInfo>()

    fun installApp(
        source: String,
        userID: Int,
        isVInside: Boolean,
        resultLiveData: MutableLiveData<JSONObject>,
        restrictedPackage: String?,
        appName: String?,
        midFrom: String?,
        openFrom: String?,
    ) {
        var stagedApkFile: File? = null

        try {
            // Rejects before anything is copied when the caller names a restricted package.
            if (DualAppRestriction.isRestricted(restrictedPackage)) {
                postInstallFailure(resultLiveData)
                return
            }

            // source is installed directly by package name instead of being staged as an apk
            val isExplicitPackage = isVInside && ApkStager.isExplicitPackageName(source)

            // A non-blank restrictedPackage wins. With restrictedPackage null and an explicit
            // package source, identifier is source; otherwise it is null.
            val identifier = when {
                restrictedPackage.isNullOrBlank().not() -> restrictedPackage
                isExplicitPackage -> source
                else -> null
            }

            // For a staged apk, the package name is read from the archive itself and is null if
            // staging or parsing produced nothing.
            val packageName: String? = if (isExplicitPackage) {
                if (source.isBlank()) null else source
            } else {
                // Content and other URLs are opened through the ContentResolver, anything else as
                // a file path. The copy goes into the app cache dir and is deleted in finally.
                stagedApkFile = ApkStager.stage(App.app.cacheDir) {
                    if (URLUtil.isValidUrl(source)) {
                        App.app.contentResolver.openInputStream(Uri.parse(source))
                    } else {
                        File(source).inputStream()
                    }
                }
                stagedApkFile?.let { stagedApk ->
                    SandBoxCore.getPackageManager()
                        .getPackageArchiveInfo(stagedApk.absolutePath, 0)?.packageName
                }
            }

            // Explicit packages pass the same packageName in all three checked positions. Staged
            // installs also report whether the copy sits inside the cache dir.
            val allowedInstall = if (isExplicitPackage) {
                RestrictedLaunchPolicy.isAllowedLaunch(
                    identifier,
                    packageName,
                    packageName,
                    packageName,
                )
            } else {
                // False when staging produced no file.
                val stagedInsideCache =
                    stagedApkFile?.let {
                        ApkStager.isStagedFile(
                            it,
                            App.app.cacheDir,
                        )
                    } ?: false
                RestrictedLaunchPolicy.isAllowedStagedInstall(
                    identifier,
                    packageName,
                    stagedInsideCache,
                )
            }
            if (!allowedInstall) {
                postInstallFailure(resultLiveData)
                return
            }

            val core = SandBoxCore.get()
            // Explicit installs go by package name, staged ones by the copied apk file.
            val result = if (isExplicitPackage) {
                core.installPackageAsUser(source, userID)
            } else {
                // This return leaves installApp after posting failure. finally has nothing to
                // delete, since no file exists.
                val apkFile = stagedApkFile ?: run {
                    postInstallFailure(resultLiveData)
                    return
                }
                core.installPackageAsUser(apkFile, userID)
            }

            if (result.success) {
                val installedPackage: String = result.packageName
                // Records the package name reported by the install result in this user's order
                // list.
                updateAppList(userID, installedPackage, true)
                resultLiveData.postValue(
                    JSONObject()
                        .put("result", getString(R.string.install_success))
                        .put("packageName", packageName)
                        .put("add_app_name", appName)
                        .put("add_app_mid_from", midFrom)
                        .put("add_app_from", openFrom),
                )
            } else {
                // The result's message is formatted into the install_fail string.
                resultLiveData.postValue(JSONObject().put("result", getString(R.string.install_fail, result.msg)))
            }
            // Runs after success and after a reported failure, dropping trailing users left with
            // no apps.
            removeEmptyUsers()
        } catch (e: Throwable) {
            // Any throwable, including staging and parsing errors, becomes the generic failure
            // post.
            postInstallFailure(resultLiveData)
        } finally {
            // Removes the staged copy on every path once staging produced a file.
            stagedApkFile?.delete()
        }
    }

    fun refreshInstalledApps(support32Only: Boolean) {
        synchronized(this.apps) {
            val geted = SandBoxCore.getPackageManager()
                .getInstalledApplications(0)
                .filter {
                    // Drops system apps. With support32Only false, every non-system app is kept;
                    // with it true, the app also needs a 64-bit sandbox or an apk that AbiUtils
                    // reports as supported.
                    val sourceDir = it.sourceDir
                    (it.flags and ApplicationInfo.FLAG_SYSTEM) == 0 && (!support32Only || (SandBoxCore.is64Bit() || AbiUtils.isSupport(File(sourceDir))))
                }
                .map { applicationInfo: ApplicationInfo ->
                    val sourceDir =
                        applicationInfo.sourceDir
                    // Read from the apk at sourceDir for every listed app.
                    val isXPModule =
                        SandBoxCore.get().isXposedModule(File(sourceDir))
                    AppInfo(
                        applicationInfo.loadLabel(SandBoxCore.getPackageManager()).toString(),
                        applicationInfo.loadIcon(SandBoxCore.getPackageManager()),
                        applicationInfo.packageName,
                        applicationInfo.sourceDir,
                        isXPModule,
                    )
                }
            // Clearing and refilling under the same lock means no code holding that lock sees a
            // half-filled list.
            this.apps.clear()
            this.apps.addAll(geted)
        }
    }

    /**
     * Returns the restricted packages found installed for userID before cleanup.
     */
    fun removeRestrictedPackages(userID: Int): Set<String> {
        val installedRestrictedPackages = DualAppRestriction.packages
            .filterTo(mutableSetOf()) { packageName ->
                SandBoxCore.get().isInstalled(packageName, userID)
            }

        // Each action either uninstalls the package, removes it from the order list and prunes
        // empty users, or only removes its order record.
        RestrictedCleanupPolicy.baseCleanupPlan(installedRestrictedPackages)
            .forEach { action ->
                if (action.uninstall) {
                    SandBoxCore.get()
                        .uninstallPackageAsUser(action.packageName, userID)
                    updateAppList(userID, action.packageName, false)
                    removeEmptyUsers()
                } else if (action.removeSortRecord) {
                    updateAppList(userID, action.packageName, false)
                }
            }
        return installedRestrictedPackages
    }

    /**
     * Only the last user returned by getUsers is checked. If it has no apps, it is deleted along
     * with its Remark and AppList keys, and the new last user is checked. Recursion stops at the
     * first user with apps or when none remain: with users 0, 1 and 2, where 1 and 2 are empty, 2
     * and then 1 are deleted.
     */
    fun removeEmptyUsers() {
        val core = SandBoxCore.get()
        val users = core.getUsers()
        if (users.isEmpty()) return
        val lastUser = users.last().id
        val list = core.getInstalledApplications(0, lastUser)
        if (list.isEmpty()) {
            core.deleteUser(lastUser)
            val edit = AppManager.mRemarkSharedPreferences.edit()
            edit.remove("Remark$lastUser")
            edit.remove("AppList$lastUser")
            edit.apply()
            removeEmptyUsers()
        }
    }

    /**
     * Overwrites the whole order string with the list's package names in list order, so packages
     * a, b, c are stored as "a,b,c".
     */
    fun updateApkOrder(userID: Int, dataList: List<AppInfo>) {
        // 更新排序列表
        val edit = AppManager.mRemarkSharedPreferences.edit()
        edit.putString(
            "AppList$userID",
            dataList.joinToString(",") { it.packageName },
        )
        edit.apply()
    }

    /**
     * Reads, changes and rewrites the order string. mutableSetOf is a LinkedHashSet, so duplicates
     * collapse and the existing order is kept, with new packages added at the end.
     */
    fun updateAppList(userID: Int, packageName: String?, isAdd: Boolean) {
        val spKey = "AppList$userID"

        // 获取当前排序字符串
        val sc = AppManager.mRemarkSharedPreferences.getString(spKey, "")

        // 转为集合并更新
        val sortList = mutableSetOf<String?>().apply {
            sc?.let { addAll(it.split(",")) }
        }

        // 执行增/删操作
        if (isAdd) sortList.add(packageName)
        else sortList.remove(packageName)

        // 存储更新后的排序列表
        AppManager.mRemarkSharedPreferences.edit {
            putString(spKey, sortList.joinToString(","))
        }
    }

    /**
     * Posts the message-less failure string; installApp uses it for each early rejection and for
     * caught exceptions.
     */
    fun postInstallFailure(resultLiveData: MutableLiveData<JSONObject>) {
        resultLiveData.postValue(JSONObject().put("result", getString(R.string.install_fail_no_msg)))
    }

}
