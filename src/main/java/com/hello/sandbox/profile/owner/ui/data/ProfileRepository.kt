/*
 * Builds app lists for a profile UI from the context's package manager, the sandbox core's package
 * manager, a bundled asset and the lists that ProfileAppManager persists. getProfileSpaceApps
 * scans installed apps and skips restricted, market, system and one named package. It tags each
 * remaining app with a state from the base-space list, sorts the result, and puts market apps in
 * front. getProfileSpaceAppsForLocal starts from the stored pro-space list instead and resolves
 * each name. getPhoneInstallApps lists non-system, unrestricted apps from the sandbox core.
 */
package com.hello.sandbox.profile.owner.ui.data

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import com.google.gson.reflect.TypeToken
import com.hello.sandbox.SandBoxCore
import com.hello.sandbox.network.gson.GsonUtils
import com.hello.sandbox.profile.owner.utils.Util
import com.hello.sandbox.restriction.DualAppRestriction
import com.hello.sandbox.ui.guide.GameInfo
import com.hello.sandbox.util.FileUtil
import com.hello.sandbox.utils.RomUtil
import app.model.AppInfo
import top.drararen.blackboxa.bean.InstalledAppBean

class ProfileRepository {

    // 0 when nothing is recorded, 2 when the package is recorded, 1 otherwise
    private fun checkAppState(dataList: List<String>, s: String) =
        if (dataList.isEmpty()) 0
        else (if (dataList.any { it == s }) 2 else 1)

    /**
     * The bean gets the label, unbadged icon, package name and source dir, with false as its last
     * argument.
     */
    private fun ApplicationInfo.toInstalledAppBean(context: Context) = InstalledAppBean(
        loadLabel(context.packageManager).toString(),
        loadUnbadgedIcon(context.packageManager),
        packageName,
        sourceDir,
        false
    )

    fun getFilterApps(context: Context): List<GameInfo> {
        // The asset JSON is parsed into a list of GameInfo items.
        val filterAppsJson = FileUtil.loadJsonFromAssetFile(context, "filter_apps.json")
        return GsonUtils.getDataList(
            filterAppsJson,
            object : TypeToken<List<GameInfo>>() {}.type
        )
    }

    fun getPhoneInstallApps(context: Context): List<InstalledAppBean> {
        // Despite its name, this holds the ApplicationInfo list returned by the sandbox core,
        // queried with flags 0.
        val packageManager =
            SandBoxCore.getPackageManager()
                .getInstalledApplications(0)
        val mAllApps: MutableList<InstalledAppBean> = mutableListOf()
        packageManager.forEach {
            if (!DualAppRestriction.isRestricted(it.packageName) && ((it.flags and ApplicationInfo.FLAG_SYSTEM)) == 0) {
                val appBean = it.toInstalledAppBean(context)
                mAllApps.add(appBean)
            }
        }
        return mAllApps
    }

    /**
     * No sorting happens here. MATCH_UNINSTALLED_PACKAGES also returns packages that were
     * uninstalled with their data kept.
     */
    private fun getAllInstalledApplicationsSorted(context: Context): List<ApplicationInfo> =
        context.packageManager.getInstalledApplications(PackageManager.MATCH_UNINSTALLED_PACKAGES)

    fun getProfileSpaceApps(context: Context, filter: Boolean = true): List<AppInfo> {
        // The base-space list is read once, so every app's state comes from the same snapshot.
        val dataList = ProfileAppManager.baseSpaceInstalledPackages
        val list = ArrayList<AppInfo>()
        val marketApps = Util.getMarketApps(context)
        val allInstalledApps = getAllInstalledApplicationsSorted(context)
        for (applicationInfo in allInstalledApps) {
            if (DualAppRestriction.isRestricted(applicationInfo.packageName)) continue
            val markedApp = marketApps.firstOrNull { it.packageName == applicationInfo.packageName }
            if (markedApp != null) continue
            if ((applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM) != 0) continue
            if (applicationInfo.packageName == "com.hello.miheapp") continue
            // With filter on, only apps that Util reports as hidden are kept; with it off, all
            // remaining apps are kept. Each conversion runs inside runCatching, so an app whose
            // label or icon fails to load is skipped without error.
            if (filter) {
                if (Util.isHiddenApplication(context, applicationInfo.packageName)) {
                    runCatching {
                        val item = applicationInfo.toAppInfo(context)
                        item.state = checkAppState(dataList, item.packageName)
                        list.add(item)
                    }
                }
            } else {
                runCatching {
                    val item = applicationInfo.toAppInfo(context)
                    item.state = checkAppState(dataList, item.packageName)
                    list.add(item)

                }
            }
        }
        // Sorting happens before the prepends below, so only the scanned apps end up alphabetical.
        list.sortBy { it.packageName }

        // Each listed package is enabled and unhidden, then inserted at index 0 if it is absent; a
        // failure skips only that package. These entries get no checkAppState value. Because each
        // is inserted at 0, the second package ends up ahead of the first.
        if (RomUtil.isOppo()) {
            val systemApps = listOf(
                "com.nearme.gamecenter", "com.oppo.usercenter"
            )
            for (packageName in systemApps) {
                runCatching {
                    Util.enableSystemApp(context, packageName)
                    Util.hiddenApplication(context, packageName, false)
                    val packageManager = context.packageManager
                    val systemAppInfo =
                        packageManager.getApplicationInfo(
                            packageName,
                            PackageManager.MATCH_UNINSTALLED_PACKAGES
                        )
                    if (list.none { it.packageName == packageName }) {
                        val appInfo = systemAppInfo.toAppInfo(context)
                        list.add(0, appInfo)
                    }
                }
            }
        }
        // Unrestricted market apps are prepended last. The final order is market apps, then the
        // inserted system apps, then the sorted scanned apps.
        list.addAll(0, marketApps.filterNot {
            DualAppRestriction.isRestricted(it.packageName)
        })
        return list
    }

    fun getProfileSpaceAppsForLocal(context: Context): List<AppInfo> {
        // Unlike getProfileSpaceApps, this starts from the stored pro-space list rather than a
        // device scan.
        val dataList: ArrayList<String> = ProfileAppManager.installedPackages
        val marketApps = Util.getMarketApps(context)
        val baseSpaceInstalledPackages: ArrayList<String> =
            ProfileAppManager.baseSpaceInstalledPackages
        val packages = dataList.filter {
            !DualAppRestriction.isRestricted(it)
        }
        return packages.mapNotNull {
            // A recorded package that the package manager no longer finds is left out.
            val systemAppInfo = runCatching {
                context.packageManager.getApplicationInfo(it, PackageManager.MATCH_UNINSTALLED_PACKAGES)
            }.getOrNull() ?: return@mapNotNull null
            val appInfo = systemAppInfo.toAppInfo(context)
            val markedApp = marketApps.firstOrNull { it.packageName == appInfo.packageName }
            // A market app always gets state 0, whatever the base-space list holds.
            if (markedApp != null) {
                appInfo.state = 0
            } else {
                // With an empty base list every app gets 0; with base [a], package a gets 2 and
                // all others get 1.
                appInfo.state = checkAppState(baseSpaceInstalledPackages, appInfo.packageName)
            }
            return@mapNotNull appInfo
        }
    }
}
