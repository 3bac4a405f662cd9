/*
 * Keeps two package-name lists in shared preferences as JSON strings, one under a base-space key
 * and one under a pro-space key. Both getters reread and parse preferences on every access, so a
 * read always reflects the last save. Each save replaces the stored list as a whole. The pro-space
 * writers first fill the in-memory list and then serialize it, so that list mirrors the last
 * pro-space write made through this object.
 */
package com.hello.sandbox.profile.owner.ui.data

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.hello.sandbox.network.gson.GsonUtils
import com.hello.sandbox.util.SharedPrefUtils
import app.model.AppInfo
import top.drararen.blackboxa.app.App

object ProfileAppManager {
    private const val KEY_SP_BASE_INSTALL_PACKAGES = "base_space_installed_packages"
    private const val KEY_SP_PRO_INSTALL_PACKAGES = "pro_space_installed_packages"
    /**
     * Buffer that each pro-space write clears and refills. The getters never read it; they always
     * go to preferences.
     */
    private var appInstalledPackages: ArrayList<String> = arrayListOf()

    val baseSpaceInstalledPackages: ArrayList<String>
        get() {
            val jsonStr =
                SharedPrefUtils.getStringData(App.mContext, KEY_SP_BASE_INSTALL_PACKAGES)
            // The cast assumes the parser returns an ArrayList; any other List type throws
            // ClassCastException here.
            return GsonUtils.getDataList<String>(
                jsonStr,
                object : TypeToken<ArrayList<String>>() {}.type
            ) as ArrayList<String>
        }

    val installedPackages: ArrayList<String>
        get() {
            val filterAppsJson =
                SharedPrefUtils.getStringData(App.mContext, KEY_SP_PRO_INSTALL_PACKAGES)
            return GsonUtils.getDataList<String>(
                filterAppsJson,
                object : TypeToken<ArrayList<String>>() {}.type
            ) as ArrayList<String>
        }

    fun removeInstalledPackages(packageNames: Set<String>) {
        // Reads the stored list and drops every entry found in packageNames, keeping the rest in
        // order. Names that are not stored are ignored. For example, stored [a, b, c] with {b, x}
        // leaves [a, c].
        val installedPackages = installedPackages.filterNot { packageNames.contains(it) }
        appInstalledPackages.clear()
        appInstalledPackages.addAll(installedPackages)
        SharedPrefUtils.saveData(
            App.mContext, KEY_SP_PRO_INSTALL_PACKAGES,
            Gson().toJson(appInstalledPackages)
        )
    }

    fun saveBaseSpaceInstalledPackages(list: List<String>) {
        val jsonStr = Gson().toJson(list)
        SharedPrefUtils.saveData(App.mContext, KEY_SP_BASE_INSTALL_PACKAGES, jsonStr)
    }

    /**
     * Only the packageName of each AppInfo is stored, in the given order and with any duplicates
     * kept.
     */
    fun saveInstalledPackages(list: List<AppInfo>) {
        appInstalledPackages.clear()
        for (lc in list) {
            appInstalledPackages.add(lc.packageName)
        }
        val jsonStr = Gson().toJson(appInstalledPackages)
        SharedPrefUtils.saveData(App.mContext, KEY_SP_PRO_INSTALL_PACKAGES, jsonStr)
    }
}
