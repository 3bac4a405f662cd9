/*
 * Builds the suggested-app lists for the home screen and for search from two JSON sources: a
 * config saved in shared preferences and a bundled asset file. previewSuggestAndDefaultAppList has
 * to run first. It parses both sources, keeps the list matching the device vendor, cuts it to a
 * 25-entry slice and stores the results in mSuggestList and mDefaultList. The get methods then
 * check those entries against installed-package lists, filter and order them, and post the result
 * to the caller's MutableLiveData. Every method that touches the two lists locks the class object,
 * so all instances share one lock.
 */
package com.hello.sandbox.suggest

import android.content.Context
import android.content.pm.ApplicationInfo
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.hello.miheapp.R
import com.hello.sandbox.SandBoxCore
import com.hello.sandbox.common.util.CollectionUtil
import com.hello.sandbox.network.gson.GsonUtils
import com.hello.sandbox.profile.owner.ui.data.ProfileAppManager
import com.hello.sandbox.restriction.DualAppRestriction
import com.hello.sandbox.ui.home.ConfigInfo
import com.hello.sandbox.ui.home.SuggestAppInfo
import com.hello.sandbox.util.SharedPrefUtils
import com.hello.sandbox.utils.CloseUtils
import com.hello.sandbox.utils.RomUtil
import java.io.IOException
import java.io.InputStream
import top.drararen.blackboxa.app.App
import top.drararen.blackboxa.bean.InstalledAppBean

class SuggestAppsRepository {
    companion object {
        /**
         * The value stored under this key is a whole ConfigInfo serialized by Gson;
         * previewSuggestAndDefaultAppList reads it back and parses it as ConfigInfo.
         */
        private const val KEY_SP_SUGGEST_APP_LIST = "suggested_app_list_v2"
        private const val ASSET_FILE_NAME = "default_suggest_list.json"
        /**
         * Only writes the preference. The in-memory lists change on the next
         * previewSuggestAndDefaultAppList call, not here.
         */
        fun saveSuggestedList(configInfo: ConfigInfo) {
            SharedPrefUtils.saveData(
                App.mContext,
                KEY_SP_SUGGEST_APP_LIST,
                Gson().toJson(configInfo)
            )
        }
    }

    /**
     * Entries from the saved config after slicing and sorting. When empty, both get methods fall
     * back to mDefaultList.
     */
    private var mSuggestList: MutableList<SuggestAppInfo> = mutableListOf()
    /**
     * Entries from the bundled asset file after slicing and sorting; the fallback and top-up
     * source for suggestions.
     */
    private var mDefaultList: MutableList<SuggestAppInfo> = mutableListOf()
    /**
     * Marks each entry as installed on the system or in the sandbox, drops restricted and
     * sandbox-installed entries, and posts the rest with system-installed apps first.
     */
    private fun getSuggestedAppList(
        data: MutableLiveData<List<SuggestAppInfo>>,
        systemInstalledPackage: List<String>,
        miheInstalledPackage: List<String>
    ) {
        synchronized(SuggestAppsRepository::class.java){
            // Chooses one source, never a merge: an empty saved list means the asset list is used
            // whole.
            val srcList = if (mSuggestList.isEmpty()) mDefaultList else mSuggestList
            // 标记是否已安装
            srcList.forEach { suggestedApp ->
                suggestedApp.systemInstall = systemInstalledPackage.any { it == suggestedApp.packageName }
                // The flags are written onto the stored objects themselves, so they stay on the
                // entries until the next call overwrites them.
                suggestedApp.miheInstall = miheInstalledPackage.any { it == suggestedApp.packageName }
            }
            val filteredList = DualAppRestriction.filterAllowed(srcList) { it.packageName }
            // 过滤已安装的app
            val filteredInstalled = filteredList.filterNot { it.miheInstall }
            // 按是否已安装分组排序
            val sortedSuggestedAppList = filteredInstalled.sortedWith { o1, o2 ->
                if (o1.systemInstall == o2.systemInstall) {
                    o1.order.compareTo(o2.order)
                } else {
                    // Boolean compares false before true, so swapping the operands puts
                    // system-installed entries first. Example: X(order 5, system), Y(order 1, not
                    // system), Z(order 2, system) sort to Z, X, Y.
                    o2.systemInstall.compareTo(o1.systemInstall)
                }
            }
            // postValue may be called from a background thread; observers receive the list on the
            // main thread.
            data.postValue(sortedSuggestedAppList)
        }
    }

    /**
     * Reads a whole asset file as UTF-8 text and returns empty content if opening or reading
     * throws IOException.
     */
    private fun loadJsonFromAssetFile(context: Context, filePath: String): String {
        var inputStream: InputStream? = null
        return try {
            inputStream = context.assets.open(filePath)
            // The size reported by available() is taken as the file length and filled by a single
            // read call.
            val size = inputStream.available()
            val buffer = ByteArray(size)
            inputStream.read(buffer)
            inputStream.close()
            String(buffer, Charsets.UTF_8)
        } catch (ex: IOException) {
            ""
        } finally {
            // Runs on the exception path too, so the stream is closed even when reading fails.
            CloseUtils.close(inputStream)
        }
    }

    /**
     * Picks the config list for the current ROM. The RomUtil checks run in order and the first
     * match wins; any other device gets the generic suggestAppList. A missing (null) list becomes
     * an empty list.
     */
    private fun getDataByRom(jsonConfig: String): List<SuggestAppInfo> {
        val configInfo = GsonUtils.fromJson(jsonConfig, ConfigInfo::class.java)
        return when {
            RomUtil.isXiaomi() -> {
                configInfo.suggestAppListMi ?: emptyList()
            }

            RomUtil.isVivo() -> {
                configInfo.suggestAppListVivo ?: emptyList()
            }

            RomUtil.isHuawei() -> {
                configInfo.suggestAppListHuawei ?: emptyList()
            }

            RomUtil.isOppo() -> {
                configInfo.suggestAppListOppo ?: emptyList()
            }
            else -> {
                configInfo.suggestAppList ?: emptyList()
            }
        }
    }

    /**
     * Uses the cached system app list from preferences and the sandbox's installed applications as
     * the two installed sets for getSuggestedAppList.
     */
    fun getHomeSuggestedAppList(appsLiveData: MutableLiveData<List<SuggestAppInfo>>) {
        //获取系统安装的App列表
        val systemAppListJson = SharedPrefUtils.getStringData(
            App.mContext,
            "install_applist"
        )
        val mihePackageList = SandBoxCore.get().getInstalledApplications(0, 0)
        // 系统安装的app列表
        val systemInstalledPackage = mutableListOf<String>()
        // With no cached list, no entry is marked system-installed, so only the order field
        // decides the sorting.
        if (!TextUtils.isEmpty(systemAppListJson)) {
            val systemAppList =
                GsonUtils.getDataList<InstalledAppBean>(
                    systemAppListJson,
                    object : TypeToken<List<InstalledAppBean>>() {}.type
                )
            systemAppList.forEach { systemInstalledPackage.add(it.packageName) } // 系统安装列表
        }
        val miheInstalledPackage = mihePackageList.map { it.packageName }
        getSuggestedAppList(appsLiveData, systemInstalledPackage, miheInstalledPackage)
    }

    /**
     * The base-space package list plays the role of system-installed packages, and the caller
     * supplies the sandbox-installed names directly.
     */
    fun getProfileOwnerHomeSuggestedAppList(
        appsLiveData: MutableLiveData<List<SuggestAppInfo>>,
        miheInstalledApplications: List<String>
    ) {
        // bs空间的包名列表
        val bsInstalledPackage = ProfileAppManager.baseSpaceInstalledPackages
        getSuggestedAppList(appsLiveData, bsInstalledPackage, miheInstalledApplications)
    }

    /**
     * 获取搜索用的SuggestedAppList，首位加入MOMO,探探
     */
    fun getSearchSuggestedAppList(searchSuggestLiveData: MutableLiveData<List<SuggestAppInfo>>) {
        // Holds up to three picked entries plus two pinned entries inserted at the front, so at
        // most five before restricted ones are removed.
        val finalResult = arrayListOf<SuggestAppInfo>()
        //获取系统安装的App列表
        val systemAppListJson = SharedPrefUtils.getStringData(
            App.mContext,
            "install_applist"
        )
        val systemAppList: MutableList<InstalledAppBean> = mutableListOf()
        val mihePackageList =
            SandBoxCore.get().getInstalledApplications(0, 0)
        if (!TextUtils.isEmpty(systemAppListJson)) {
            systemAppList.addAll(
                GsonUtils.getDataList(
                    systemAppListJson,
                    object : TypeToken<List<InstalledAppBean>>() {}.type
                )
            )
        }
        synchronized(SuggestAppsRepository::class.java){
            // Without a saved config, the first three allowed asset entries are taken as they are,
            // with no install check.
            if (mSuggestList.isEmpty()) {
                // 最多取3个本地配置的app
                for (suggestedAppInfo in mDefaultList.toList()) {
                    // The two pinned packages are skipped here so they only appear once, at their
                    // fixed slots.
                    if (DualAppRestriction.isRestricted(suggestedAppInfo.packageName)
                        || suggestedAppInfo.packageName == "com.immomo.momo"
                        || suggestedAppInfo.packageName == "com.p1.mobile.putong"
                    ) {
                        continue
                    }
                    finalResult.add(suggestedAppInfo)
                    if (finalResult.size == 3) break
                }

                // The pinned entries are always looked up in the asset list, even in the branch
                // driven by the saved config.
                var momoInfo =
                    CollectionUtil.find(this.mDefaultList) { info -> TextUtils.equals(info.packageName, "com.immomo.momo") }
                var tantanInfo =
                    CollectionUtil.find(this.mDefaultList) { info -> TextUtils.equals(info.packageName, "com.p1.mobile.putong") }
                // MOMO固定在首位
                if (momoInfo != null) {
                    updateDrawableRes(targetInfo = momoInfo)
                    // Inserting at index 0 and then at index 1 leaves both pinned entries ahead of
                    // the picked ones, in that order.
                    finalResult.add(0, momoInfo)
                } else {
                    // When the asset list has no such entry, addMOMO inserts a hard-coded one at
                    // the same slot.
                    addMOMO(0, finalResult)
                }
                // 探探固定在第二位
                if (tantanInfo != null) {
                    updateDrawableRes(targetInfo = tantanInfo)
                    finalResult.add(1, tantanInfo)
                } else {
                    addTantan(1, finalResult)
                }
            } else {
                // With a saved config, only entries that are installed on the system but not in
                // the sandbox are picked, stopping at three.
                for (suggestedAppInfo in mSuggestList.toList()) {
                    //优先追加推荐列表中系统已安装、米核未安装的app
                    if (DualAppRestriction.isRestricted(suggestedAppInfo.packageName)
                        || suggestedAppInfo.packageName == "com.immomo.momo"
                        || suggestedAppInfo.packageName == "com.p1.mobile.putong"
                    ) {
                        continue
                    }
                    if (sysInstallAndMiheNotInstall(
                            systemAppList,
                            mihePackageList,
                            suggestedAppInfo
                        )
                    ) {
                        updateDrawableRes(targetInfo = suggestedAppInfo)
                        finalResult.add(suggestedAppInfo)
                    }
                    if (finalResult.size == 3) break
                }

                //不足3个 读取本地的app   最少保证2个 最多5个
                mDefaultList.toList().forEach { suggestedAppInfo ->
                    if (finalResult.size >= 3) return@forEach
                    if (DualAppRestriction.isRestricted(suggestedAppInfo.packageName)
                        || suggestedAppInfo.packageName == "com.immomo.momo"
                        || suggestedAppInfo.packageName == "com.p1.mobile.putong"
                    ) {
                        return@forEach
                    }
                    // Example: picks [A] from the saved list plus asset entries A, D, E give [A,
                    // D, E]; the pinned pair then gives [P1, P2, A, D, E].
                    val find = CollectionUtil.find(finalResult) { o ->
                        TextUtils.equals(o.packageName, suggestedAppInfo.packageName)
                    }
                    if (find == null) {
                        updateDrawableRes(targetInfo = suggestedAppInfo)
                        finalResult.add(suggestedAppInfo)
                    }
                }
                var momoInfo =
                    CollectionUtil.find(this.mDefaultList) { info -> TextUtils.equals(info.packageName, "com.immomo.momo") }
                var tantanInfo =
                    CollectionUtil.find(this.mDefaultList) { info -> TextUtils.equals(info.packageName, "com.p1.mobile.putong") }
                // MOMO固定在首位
                if (momoInfo != null) {
                    updateDrawableRes(targetInfo = momoInfo)
                    finalResult.add(0, momoInfo)
                } else {
                    addMOMO(0, finalResult)
                }
                // 探探固定在第二位
                if (tantanInfo != null) {
                    updateDrawableRes(targetInfo = tantanInfo)
                    finalResult.add(1, tantanInfo)
                } else {
                    addTantan(1, finalResult)
                }
            }

            // 过滤被限制应用
            finalResult.removeAll { DualAppRestriction.isRestricted(it.packageName) }
            // The removeAll above also covers the pinned entries, which no earlier check tested,
            // so the posted list may hold fewer than two pinned items.
            searchSuggestLiveData.postValue(finalResult)
        }
    }

    /**
     * True only when the package appears in the cached system list and is absent from the
     * sandbox's installed applications.
     */
    private fun sysInstallAndMiheNotInstall(
        systemAppList: MutableList<InstalledAppBean>,
        mihePackageList: List<ApplicationInfo>,
        suggestedAppInfo: SuggestAppInfo
    ): Boolean {
        val find = CollectionUtil.find(systemAppList) { it ->
            TextUtils.equals(suggestedAppInfo.packageName, it.packageName)
        } != null

        val findInMihe = CollectionUtil.find(mihePackageList) { info ->
            TextUtils.equals(suggestedAppInfo.packageName, info.packageName)
        } != null

        return find && !findInMihe
    }

    /**
     * Replaces the icon with the one the sandbox package manager loads for the package. Any
     * Throwable, for example a package that is not found, leaves the existing icon as it was.
     */
    private fun updateDrawableRes(targetInfo: SuggestAppInfo) {
        try {
            targetInfo.drawableRes =
                SandBoxCore.getPackageManager().getPackageInfo(targetInfo.packageName, 0)
                    .applicationInfo
                    .loadIcon(SandBoxCore.getPackageManager())
        } catch (e: Throwable) {
        }
    }

    /**
     * 探探Item内容固定
     */
    private fun addTantan(
        position: Int,
        finalResult: MutableList<SuggestAppInfo>
    ) {
        // Hard-coded pinned entry with a bundled icon. updateDrawableRes then swaps in the
        // installed app's icon when one can be loaded.
        val inj = SuggestAppInfo(
            4,
            "",
            "com.p1.mobile.putong",
            "探探",
            "交友",
            App.mContext.getDrawable(R.drawable.tantan_icon), false, false
        )
        updateDrawableRes(targetInfo = inj)
        finalResult.add(position, inj)
    }

    /**
     * Same construction as addTantan for the first pinned slot: a bundled icon, replaced by the
     * installed icon when available.
     */
    private fun addMOMO(
        position: Int,
        finalResult: MutableList<SuggestAppInfo>
    ) {
        val inj = SuggestAppInfo(
            4,
            "",
            "com.immomo.momo",
            "MOMO陌陌",
            "交友",
            App.mContext.getDrawable(R.drawable.momo_icon), false, false
        )
        updateDrawableRes(targetInfo = inj)
        finalResult.add(position, inj)
    }

    /**
     * isBasicMode picks which 25-entry slice is used. Example: 40 remote entries give 0..24 when true
     * and 25..39 when false. Fewer than 25 are used whole.
     */
    fun previewSuggestAndDefaultAppList(isBasicMode: Boolean) {
        // Rebuilds both lists under the shared lock, so get methods running at the same time see
        // either the old lists or the new ones.
        synchronized(SuggestAppsRepository::class.java) {
            // 获取推荐列表配置
            val jsonConfig = SharedPrefUtils.getStringData(
                App.mContext,
                KEY_SP_SUGGEST_APP_LIST
            )
            // When nothing is saved, mSuggestList keeps what an earlier call left there, which is
            // empty on a new instance.
            if (!TextUtils.isEmpty(jsonConfig)) {
                mSuggestList.clear()
                mSuggestList.addAll(getDataByRom(jsonConfig))
                val s = if (mSuggestList.size < 25) {
                    mSuggestList
                } else {
                    if (isBasicMode) mSuggestList.subList(0, 25)
                    else mSuggestList.subList(25, kotlin.math.min(50, mSuggestList.size))
                }
                mSuggestList = s

                // Sorting happens after slicing, so the slice is chosen by position in the config
                // and the order field only ranks entries within it.
                if (mSuggestList.size > 1) mSuggestList.sortBy { it.order }
            }
            // 读取本地列表配置
            val jsonDefaultConfig = loadJsonFromAssetFile(App.mContext, ASSET_FILE_NAME)
            mDefaultList.clear()
            mDefaultList.addAll(getDataByRom(jsonDefaultConfig))
            // Basic mode takes the first entries of the asset list, at most 25; otherwise it takes
            // positions 25 to 49.
            val d = if (isBasicMode) {
                mDefaultList.subList(0, kotlin.math.min(25, mDefaultList.size))
            } else {
                mDefaultList.subList(25, 50)
            }
            mDefaultList = d
            if (mDefaultList.size > 1) mDefaultList.sortBy { it.order }
        }
    }
}
