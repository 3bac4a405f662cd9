/*
 * Builds a fixed two-entry list of suggested apps and merges it into a caller's app list, marking
 * entries whose package is already present and appending the rest. Each suggestion starts with a
 * bundled drawable, which is replaced by the icon the sandbox package manager reports whenever
 * that lookup succeeds. The shared list field is cleared and refilled on every merge. The object
 * also hands out view-model factories bound to one repository, and name and package checks
 * hard-coded to the same two entries.
 */
package com.hello.sandbox.suggest

import android.content.Context
import android.text.TextUtils

import com.hello.miheapp.R
import com.hello.sandbox.Constant
import com.hello.sandbox.SandBoxCore
import com.hello.sandbox.common.util.CollectionUtil
import com.hello.sandbox.ui.home.SuggestAppInfo

import java.util.ArrayList

import top.drararen.blackboxa.bean.InstalledAppBean

object SuggestAppUtil {

    /**
     * Reused across calls, so a list returned earlier changes when getSearchSuggestAppList runs
     * again.
     */
    private var mSearchSuggestList: MutableList<InstalledAppBean> = ArrayList()
    private val repository: SuggestAppsRepository = SuggestAppsRepository()


    private fun getSearchSuggestAppList(context: Context): List<InstalledAppBean> {
        mSearchSuggestList.clear()
        val drawable = context.resources.getDrawable(R.drawable.momo_icon)
        // getExternalFilesDir returns null when shared storage is unavailable, and the !! then
        // throws.
        val path = context.getExternalFilesDir(null)!!.absolutePath + "/" + Constant.DOWNLOAD_DIR_NAME + "momo.apk"
        val suggestAppBig = InstalledAppBean("MOMO陌陌", drawable,
            "com.immomo.momo", path,
            false, false, true)
        // Overwrites the bundled icon only when the sandbox has this package installed.
        updateDrawableRes(suggestAppBig)

        val drawable1 = context.resources.getDrawable(R.drawable.tantan_icon)
        val path1 = context.getExternalFilesDir(null)!!.absolutePath + "/" + Constant.DOWNLOAD_DIR_NAME + "tantan.apk"
        val suggestAppSmall = InstalledAppBean("探探", drawable1,
            "com.p1.mobile.putong", path1,
            false, false, true)
        updateDrawableRes(suggestAppSmall)
        mSearchSuggestList.add(suggestAppBig)
        mSearchSuggestList.add(suggestAppSmall)
        return mSearchSuggestList
    }

    private fun updateDrawableRes(suggestAppInfo: InstalledAppBean) {
        try {
            val applicationInfo = SandBoxCore.getPackageManager().getPackageInfo(suggestAppInfo.packageName, 0).applicationInfo
            val loadIcon = applicationInfo.loadIcon(SandBoxCore.getPackageManager())
            // Any lookup failure, such as the package not being installed in the sandbox, lands in
            // the empty catch and leaves the existing icon.
            suggestAppInfo.icon = loadIcon
        } catch (e: Throwable) {
        }
    }

    // Marks installed suggested apps; appends the ones not yet in the list
    fun insertSuggestApp(context: Context, appList: List<InstalledAppBean>): List<InstalledAppBean> {
        // The list is copied, but matched items are the caller's own objects, so isSuggest changes
        // are visible to the caller. Example: [momo, X] becomes [momo marked, X, tantan appended].
        val copyList: MutableList<InstalledAppBean> = appList.toMutableList()
        for (suggestApp in getSearchSuggestAppList(context)) {
            // TextUtils.equals also treats two null package names as equal.
            val matchingApp = CollectionUtil.find(copyList) { item: InstalledAppBean ->
                TextUtils.equals(item.packageName, suggestApp.packageName)
            }
            if (matchingApp != null) {
                matchingApp.isSuggest = true
            } else {
                copyList.add(suggestApp)
            }
        }
        return copyList
    }

    fun updateDrawableRes(suggestAppInfo: SuggestAppInfo) {
        try {
            val applicationInfo = SandBoxCore.getPackageManager().getPackageInfo(suggestAppInfo.packageName, 0).applicationInfo
            val loadIcon = applicationInfo.loadIcon(SandBoxCore.getPackageManager())
            suggestAppInfo.drawableRes = loadIcon
        } catch (e: Throwable) {
        }
    }

    /**
     * Queries the host package manager, not the sandbox one, and returns null when the package is
     * missing.
     */
    fun getSourceDir(context: Context, packageName: String): String? {
        return try {
            val packageManager = context.packageManager
            val packageInfo = packageManager.getPackageInfo(packageName, 0)
            packageInfo.applicationInfo.sourceDir
        } catch (e: Throwable) {
            null
        }
    }

    /**
     * Each read creates a new factory, but all of them share the single repository.
     */
    val suggestAppsFactory: SuggestAppsFactory
        get() = SuggestAppsFactory(repository)

    fun isInSuggest(name: String): Boolean {
        return "MOMO陌陌" == name || "探探" == name
    }
    fun isSuggestApp(packageName: String): Boolean {
        return "com.immomo.momo" == packageName || "com.p1.mobile.putong" == packageName
    }
}
