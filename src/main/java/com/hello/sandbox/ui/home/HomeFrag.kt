/*
 * Home screen fragment that shows the apps added to the sandbox as a grid, lists suggested apps
 * below it, and runs install, launch, stop, uninstall and clear actions through the host activity
 * and shared view models. An install either goes through a system-install activity started for a
 * result or is handed to the host view model, sometimes after an interstitial ad. Both paths end
 * in handleInstallResult, which shows a toast, records analytics, optimizes dex and reloads the
 * app list. A launch first passes a restriction check, then an overlay-permission gate, then a
 * crash-count lookup, and only then reaches the host activity. A suggested app sent to the market
 * is stored in shared preferences under two keys; onResume or an install-success event later
 * offers to add it and clears those keys.
 */
package com.hello.sandbox.ui.home

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import adapter.ViewAttachCallback
import com.app.hubert.guide.core.Controller
import com.app.hubert.guide.listener.OnGuideChangedListener
import com.hello.miheapp.R
import com.hello.sandbox.Constant
import com.hello.sandbox.SandBoxCore
import com.hello.sandbox.ad.ADHelper
import com.hello.sandbox.ad.vsys.installApp
import com.hello.sandbox.autotracker.SensorsAnalyticsSdkHelper
import com.hello.sandbox.autotracker.TrackUtil
import com.hello.sandbox.common.ThreadUtil
import com.hello.sandbox.common.ui.Toast
import com.hello.sandbox.core.env.BEnvironment
import com.hello.sandbox.profile.owner.EventMessage
import com.hello.sandbox.restriction.DualAppRestriction
import com.hello.sandbox.restriction.RestrictedDualAppMigration
import com.hello.sandbox.suggest.SuggestAppUtil
import com.hello.sandbox.ui.base.BaseAct
import com.hello.sandbox.ui.guide.FunctionGuideHelper
import com.hello.sandbox.ui.guide.OpenGameGuideHelper
import com.hello.sandbox.ui.search.InstallPromptPopup
import com.hello.sandbox.ui.search.UpdateHomeSuggestEvent
import com.hello.sandbox.user.ActivationHelper
import com.hello.sandbox.util.GuideFirstShowUtil
import com.hello.sandbox.util.SharedPrefUtils
import com.hello.sandbox.util.WorkModeUtil
import com.hello.sandbox.utils.AbiUtils
import com.hello.sandbox.utils.compat.BuildCompat
import com.hello.sandbox.utils.compat.DexFileCompat
import com.hello.sandbox.view.HandleAppPopup
import com.hello.sandbox.view.ProModeSupportPopup
import com.hello.sandbox.view.showPopup
import com.huawei.agconnect.remoteconfig.AGConnectConfig
import util.StringUtil
import dexopt.DexOptHelper
import app.model.AppInfo
import java.io.File
import java.util.Collections
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject
import top.drararen.blackboxa.view.apps.AppsViewModel

class HomeFrag : BaseHomeFrag() {

    /**
     * Its package receiver is registered in initData and released in onDestroy, which checks
     * isInitialized because initData may never have run.
     */
    private lateinit var mAppInstallViewModel: AppInstallViewModel
    private lateinit var mSuggestAppViewModel: SuggestAppViewModel
    /**
     * Backing list for the app grid. Index 0 holds the add-app placeholder, so a size above 1
     * means at least one real app is present.
     */
    private lateinit var mAppInfos: ArrayList<AppInfo>
    private lateinit var mAppCrashCountRecordModel: AppCrashCountRecordModel
    /**
     * Set when the user picks pro mode, which leaves this screen. The next onResume then shows the
     * add-app guide that the base-mode choice shows at once.
     */
    private var needShowGuideAddAppDlgOnResume = false
    /**
     * Keeps the installed-app report to the first emission of appsLiveData for this fragment
     * instance.
     */
    private var mAppListReported = false

    // ActivityResultLauncher 用于系统弹窗权限申请
    private val activityResultLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (Settings.canDrawOverlays(requireContext())) {
            // The result code is not read; success is decided by checking the overlay permission
            // again after the settings screen returns.
            SensorsAnalyticsSdkHelper.getInstance().trackMC("e_suspend_authority_open_success", JSONObject().put("suspend_authority_popup_from", "open_app"))
        }
    }

    /**
     * Handles the return from the system-install route of installApk. Only RESULT_OK is processed,
     * and the JSON under key_install_app_result goes through the same handleInstallResult as the
     * view-model route.
     */
    private val installAppResultLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            result.data?.apply {
                getStringExtra("key_install_app_result")?.let {
                    // A parse error is caught here so that the later open-app step still runs.
                    try {
                        handleInstallResult(JSONObject(it))
                    } catch (e: Throwable) {
                    }
                }
                // The app is opened only when the caller set key_need_open_app. That path needs
                // key_app_package, and it uses the one-argument launchApk, which skips the overlay
                // and crash checks.
                if (getBooleanExtra("key_need_open_app", false)) {
                    launchApk(getStringExtra("key_app_package")!!)
                }
            }
        }
    }

    /**
     * Chooses one of two install routes. When StringUtil.useSystemInstall is true, an intent from
     * installApp is started for a result. Otherwise a loading dialog is shown and doInstallApk
     * runs, first passing through an interstitial ad when ads are enabled for this slot.
     * adAutoDraw set to true skips the ad, as the automatic reinstall in onSuggestInstalled does.
     */
    fun installApk(source: String, installZipBundle: Boolean = false, packageName: String? = "", appName: String? = "",
                   tag: String? = "", from: String? = "", adAutoDraw: Boolean = false) {
        if (StringUtil.useSystemInstall()) {
            installAppResultLauncher.launch(installApp(source, installZipBundle, packageName, appName, tag, from))
        } else {
            fragmentOwner.showLoading("正在添加")
            if (ADHelper.adEnabled(ADHelper.AD_ID_INTERSTITIAL, "ad_slot_tag_add_app") && !adAutoDraw) {
                // When the ad path is taken, the install starts only if the ad callback delivers a
                // non-null value.
                loadAdInterstitials(null) {
                    if (it != null) {
                        doInstallApk(source, installZipBundle, packageName, appName, tag, from)
                    }
                }
            } else {
                doInstallApk(source, installZipBundle, packageName, appName, tag, from)
            }
        }
    }

    /**
     * Hands the request to the host activity's view model for HomeAct.userID. The outcome comes
     * back later through resultLiveData, which initData routes to handleInstallResult.
     */
    private fun doInstallApk(source: String, installZipBundle: Boolean, packageName: String? = "", appName: String? = "",
                             tag: String? = "", from: String? = "") {
        (fragmentOwner.hostActivity() as HomeAct).viewModel.install(source, HomeAct.userID, installZipBundle, packageName, appName, tag, from)
    }

    /**
     * The outcome is classified by comparing the result text with localized strings. An exact
     * match of install_success counts as an install. Text starting with uninstall_success counts
     * as an uninstall. Any other non-empty text is only shown as a toast. The installed-app list
     * is reloaded in every case, including an empty result.
     */
    private fun handleInstallResult(resultJson: JSONObject) {
        hideLoading()
        val result = resultJson.optString("result")
        Toast.message(result)
        val packageName = resultJson.optString("packageName")
        if (TextUtils.equals(result, getString(R.string.install_success))) {
            SensorsAnalyticsSdkHelper.getInstance().trackMC("add_app_success", TrackUtil.getTrackAppInfo("add_app_success_name", BEnvironment.getBaseApkDir(packageName).absolutePath)
                .put("add_app_mid_from", resultJson.optString("add_app_mid_from")).put("add_app_from", resultJson.optString("add_app_from")))
            val activity = fragmentOwner.hostActivity()
            // Optimization runs only for a package not yet optimized, and it is skipped only when
            // isNeedOptLoadTime and isPie are both true.
            if (!DexOptHelper.isOptimized(activity, packageName)) {
                if (!DexFileCompat.isNeedOptLoadTime() || !BuildCompat.isPie()) {
                    DexOptHelper.optimize(activity, packageName, arrayOf(BEnvironment.getBaseApkDir(packageName).absolutePath), BEnvironment.getAppDir(packageName).absolutePath)
                }
            }

            // 清掉混合App推荐数据
            if (SharedPrefUtils.getStringData(requireContext(), SUGGEST_INSTALL_APP_PACKAGE_NAME) == packageName) {
                // Both suggestion keys are cleared only when the stored suggestion is the package
                // just installed, so onResume and onSuggestInstalled stop offering it.
                SharedPrefUtils.clearKey(requireContext(), SUGGEST_INSTALL_APP_PACKAGE_NAME)
                SharedPrefUtils.clearKey(requireContext(), SUGGEST_INSTALL_APP_NAME)
            }

            // 新增 App 是游戏时，显示切换极速模式弹窗
            if (OpenGameGuideHelper.isGameApp(requireContext(), packageName) || OpenGameGuideHelper.isSocialApp(requireContext(), packageName)) {
                // Game and social apps get the pro-mode guide popup, labelled with the name
                // carried in the result JSON.
                val appName = resultJson.optString("add_app_name")
                (fragmentOwner.hostActivity() as HomeAct).showSwitchProModeGuidePopup(1, appName)
            }
        } else if (!TextUtils.isEmpty(result)) {
            if (result.startsWith(getString(R.string.uninstall_success))) {
                SensorsAnalyticsSdkHelper.getInstance().trackMC("uninstall_app_mc", JSONObject().put("uninstall_app_name", packageName))

                // The per-package flag in dex_oat_config and the launch-guide key are reset on
                // uninstall, so neither carries over to a later install of the same package.
                fragmentOwner.hostActivity().getSharedPreferences("dex_oat_config", Context.MODE_PRIVATE).edit().putBoolean(packageName, false).apply()
                SharedPrefUtils.clearKey(fragmentOwner.hostActivity(), GuideFirstShowUtil.getLaunchAppkey(packageName))
            }
        }
        // Reloading here makes appsLiveData emit again, and that rebuilds the grid in initData.
        ViewModelProvider(fragmentOwner.hostActivity()).get(AppsViewModel::class.java).getInstalledApps(HomeAct.userID)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The package broadcast receiver lives from onCreate to onDestroy, unlike the EventBus
        // registration, which follows the view.
        registerAppReceiver()
    }

    override fun initData() {
        mAppInstallViewModel = ViewModelProvider(this).get(AppInstallViewModel::class.java)
        mAppInstallViewModel.registerReceiver(requireContext())

        mAppInfos = ArrayList()
        addDefaultIcon()
        // Sets the grid to the placeholder alone, so the add tile shows before the app list
        // arrives.
        appRecyclerViewAdapter().setItems(mAppInfos, true, true)
        (fragmentOwner.hostActivity() as HomeAct).viewModel.appsLiveData.observe(viewLifecycleOwner) {
            // The list is rebuilt from scratch on each emission; a null emission leaves only the
            // placeholder that addDefaultIcon puts back below.
            mAppInfos.clear()
            it?.let { mAppInfos.addAll(it) }

            //上报已经安装的App
            if (!mAppListReported) {
                // Only non-hidden entries are reported, and the placeholder has not been re-added
                // yet at this point.
                var appNames = ArrayList<String>()
                mAppInfos.forEach { appInfo ->
                    if (!appInfo.isHidden) {
                        appNames.add(appInfo.name)
                    }
                }
                SensorsAnalyticsSdkHelper.getInstance().trackMC("e_homepage_add_app_success_total", JSONObject().put("add_app_name_total", appNames))
                mAppListReported = true
            }
            // Re-inserts the add tile at index 0, because clear() removed it.
            addDefaultIcon()
            appRecyclerViewAdapter().setItems(mAppInfos, true, true)
            // 安装/卸载 App 成功，app数量改时，刷新推荐列表
            EventBus.getDefault().post(UpdateHomeSuggestEvent())
        }

        // 安装结果
        (fragmentOwner.hostActivity() as HomeAct).viewModel.resultLiveData.observe(viewLifecycleOwner) {
            // A null emission is ignored, so only real results reach handleInstallResult.
            if (it != null) {
                handleInstallResult(it)
            }
        }

        // 启动结果
        (fragmentOwner.hostActivity() as HomeAct).viewModel.launchLiveData.observe(viewLifecycleOwner) {
            // Any non-null launch result dismisses the loading dialog; a toast follows only for
            // false.
            it?.apply {
                hideLoading()
                if (!it) { Toast.message(R.string.start_fail) }
            }
        }

        // 安装或卸载 app 成功时
        mAppInstallViewModel.appinstallOrUninstallData.observe(this) {
            // Runs only when a real app exists. Each entry's state is recomputed from the sandbox
            // package manager: a null result or any exception gives 1, otherwise 2.
            if (mAppInfos.size > 1) {
                mAppInfos.forEach {
                    // 1: 未安装, 2: 已安装
                    try {
                        it.state =
                            if (SandBoxCore.getPackageManager().getPackageInfo(it.packageName, 0) == null) {
                                1
                            } else {
                                2
                            }
                    } catch (e: Throwable) {
                        it.state = 1
                    }
                }
                appRecyclerViewAdapter().setItems(mAppInfos, true, true)
                // The full redraw lets every tile pick up its recomputed state.
                appRecyclerViewAdapter().notifyDataSetChanged()
            }
            // 安装/卸载 App 成功，app数量改时，刷新推荐列表
            EventBus.getDefault().post(UpdateHomeSuggestEvent())
        }

        // 崩溃次数查询结果
        mAppCrashCountRecordModel = ViewModelProvider(this).get(AppCrashCountRecordModel::class.java)
        // Last step of the launch chain started by launchApkWithCrashCheck. For example, a count
        // of 4 with pro mode available shows the guide popup and launches from its callback; a
        // count of 3 launches at once.
        mAppCrashCountRecordModel.crashCountData.observe(this) { (packageName, count) ->
            if (count > 3 && WorkModeUtil.canOpenProMode()) { // 开启极速模式弹窗
                (fragmentOwner.hostActivity() as HomeAct).showSwitchProModeGuidePopup(3) {
                    launchApk(packageName)
                }
            } else {
                launchApk(packageName)
            }
        }

        // Adapter position 1 is the first real app after the placeholder, so its tile anchors the
        // hide/clean guide. This fires on every attach of that position.
        appRecyclerViewAdapter().viewAttachCallback = object : ViewAttachCallback() {
            override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
                super.onViewAttachedToWindow(holder)
                if (holder.absoluteAdapterPosition == 1) {
                    showGuideHideOrCleanAppDlg()
                }
            }
        }
    }

    override fun initSandBoxApp() {
        super.initSandBoxApp()
        // The hidden entry is the add tile and opens the APK picker. Game and social apps pass
        // through the pro-mode guide, whose callback launches them, and other apps launch
        // directly.
        appRecyclerViewAdapter().itemClickListener = { _, bean, _ ->
            if (bean.isHidden) {
                (fragmentOwner.hostActivity() as HomeAct).jumpSelectApkList("homepage_mid")
                SensorsAnalyticsSdkHelper.getInstance().trackMC("add_app_mid_mc", JSONObject().put("add_app_mid_from", "homepage_mid"))
            } else {
                if (OpenGameGuideHelper.isGameApp(requireContext(), bean.packageName) || OpenGameGuideHelper.isSocialApp(requireContext(), bean.packageName)) {
                    (fragmentOwner.hostActivity() as HomeAct)
                        .showSwitchProModeGuidePopup(1, bean.name) { launchApkInner(bean.packageName, bean.label) }
                } else {
                    launchApkInner(bean.packageName, bean.label)
                }
            }
        }
    }

    private fun launchApkInner(packageName: String, appName: String) {
        // Goes through the full launch chain; the empty name and source directory are not read by
        // that overload.
        launchApk(packageName, "", "")
        SensorsAnalyticsSdkHelper.getInstance().trackMC("open_app_mc", TrackUtil.getTrackAppInfo("open_app_mc_name", appName))
    }

    override fun initSuggested() {
        super.initSuggested()
        // The view model is built with SuggestAppUtil.suggestAppsFactory, and data is requested
        // before the observer below is attached.
        mSuggestAppViewModel = ViewModelProvider(this, SuggestAppUtil.suggestAppsFactory).get(SuggestAppViewModel::class.java)
        updateSuggestData()
        mSuggestAppViewModel.suggestLiveData.observe(this@HomeFrag) { list ->
            mSuggestAppList = list!!
            // An empty list hides all four suggestion views, and a non-empty list shows them
            // again, so the section follows each emission.
            if (mSuggestAppList.isNullOrEmpty()) {
                binding.tvSuggestTitle.visibility = View.GONE
                binding.tvSuggestDesc.visibility = View.GONE
                binding.suggestContainer.visibility = View.GONE
                binding.suggestDivider.visibility = View.GONE
            } else {
                suggestRecyclerViewAdapter().setItems(mSuggestAppList, true, true)
                trackHomeSuggest(suggestRecyclerView(), false)
                binding.tvSuggestTitle.visibility = View.VISIBLE
                binding.tvSuggestDesc.visibility = View.VISIBLE
                binding.suggestContainer.visibility = View.VISIBLE
                binding.suggestDivider.visibility = View.VISIBLE
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The EventBus registration here pairs with the unregister in onDestroyView.
        initGuide()
        EventBus.getDefault().register(this)
    }

    /** 下载菜安装按钮 */
    override fun onSuggestItemClick(view: View, item: SuggestAppInfo, position: Int) {
        // 该Apk不建议安装
        if (blockRestrictedPackage(item.packageName)) {
            // blockRestrictedPackage has already shown its notice, so nothing else happens for a
            // restricted package.
            return
        }
        // Two fixed package names also report an ad click through ActivationHelper before the
        // normal install flow continues.
        if (item.packageName == "com.immomo.momo") {
            ActivationHelper.instance.clickAds(Constant.ADS_MOMO_URL, "momo_homepage","momo")
        } else if (item.packageName == "com.p1.mobile.putong") {    // 探探点击下载按钮
            ActivationHelper.instance.clickAds(Constant.ADS_TANTAN_URL,"tantan_homepage",null)
        }
        // A package present on the device is copied from its source directory after a
        // confirmation. Otherwise the market opens, and the name and package are stored so that
        // onResume or onSuggestInstalled can offer the install later.
        if (systemInstall(item.packageName)) {
            val sourceDir = SuggestAppUtil.getSourceDir(requireContext(), item.packageName)
            if (!TextUtils.isEmpty(sourceDir)) {
                item.drawableRes = SandBoxCore.getPackageManager().getPackageInfo(item.packageName, 0).applicationInfo.loadIcon(SandBoxCore.getPackageManager())
                // No popup appears when the source directory is empty.
                showConfirmPopup(item.packageName, item.name, item.drawableRes!!, sourceDir!!, "home_page_recommend")
            }
        } else {
            goToAppMarket(fragmentOwner.hostActivity(), item.packageName)
            SharedPrefUtils.saveData(requireContext(), SUGGEST_INSTALL_APP_NAME, item.name)
            SharedPrefUtils.saveData(requireContext(), SUGGEST_INSTALL_APP_PACKAGE_NAME, item.packageName)
        }
        // The event name uses a 1-based position, so position 0 records home_page_recommend_app_1.
        SensorsAnalyticsSdkHelper.getInstance().trackMC("home_page_recommend_app_${position + 1}", JSONObject().put("app_name", item.name))
    }

    override fun showConfirmPopup(packageName: String, name: String, icon: Drawable, sourceDir: String, from: String) {
        if (blockRestrictedPackage(packageName)) {
            return
        }
        // An app already in the sandbox gets a toast instead of the popup. Confirming the popup
        // calls installApk with the caller's from value.
        if (miheInstall(packageName)) {
            Toast.message(getString(R.string.install_repeatedly_message))
        } else {
            InstallPromptPopup.showConfirmPopup(fragmentOwner.hostActivity(), File(sourceDir), name, icon, {
                installApk(sourceDir, false, packageName, name, from = from)
            }, {}, from, true)
        }
    }

    /**
     * Goes straight to the host activity and skips the restriction, overlay and crash-count steps.
     * Only the install-result and crash-count handlers call it.
     */
    private fun launchApk(packageName: String) {
        (fragmentOwner.hostActivity() as HomeAct).launchApk(packageName)
    }

    private fun launchApkWithCrashCheck(packageName: String) {
        // No launch happens here; it is triggered by the crashCountData observer set up in
        // initData, so initData must have run first.
        showLoading()
        mAppCrashCountRecordModel.getCrashCountByPackageName(packageName)
    }

    /**
     * The launch goes through DrawOverlaysPopup, which either asks for overlay permission through
     * requestOverlayPermission or runs onDrawOverlaySuccess to continue to the crash check.
     */
    override fun launchApk(packageName: String, appName: String, sourceDir: String) {
        val onDrawOverlaySuccess = { launchApkWithCrashCheck(packageName) }
        if (blockRestrictedPackage(packageName)) {
            return
        }
        DrawOverlaysPopup.showWithCondition(requireContext(), { requestOverlayPermission() }, onDrawOverlaySuccess)
    }

    private fun requestOverlayPermission() {
        val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION)
        // The package URI sends the settings screen to this app's own entry; the result arrives at
        // activityResultLauncher.
        intent.data = Uri.parse("package:" + requireContext().packageName)
        activityResultLauncher.launch(intent)
    }

    //------------------------- 点击事件 -----------------------------------//

    // Handle App 右键弹窗
    override fun stopApk(info: AppInfo) {
        // Stopping happens only from the popup's confirm callback; the cancel callback does
        // nothing.
        showXPopup(HandleAppPopup(requireContext(), info.name, info.icon, { stopApkConfirmed(info) }, {},
            getString(R.string.app_stop_hint, info.name), getString(R.string.stop_app_confirm), getString(R.string.stop_app_cancel)))
    }

    private fun stopApkConfirmed(bean: AppInfo) {
        // Stops the package for HomeAct.userID, the same user every install and launch here uses.
        SandBoxCore.get().stopPackage(bean.packageName, HomeAct.userID)
        Toast.message(getString(R.string.is_stop, bean.name))
    }

    override fun unInstallApk(info: AppInfo) {
        showXPopup(HandleAppPopup(requireContext(), info.name, info.icon, { confirmUnInstallApk(info) }, {},
            getString(R.string.uninstall_app_hint, info.name), getString(R.string.uninstall_confirm), getString(R.string.uninstall_cancel)))
    }

    private fun confirmUnInstallApk(bean: AppInfo) {
        // The loading dialog stays up until a later result handler calls hideLoading.
        showLoading()
        (ViewModelProvider(fragmentOwner.hostActivity()).get(AppsViewModel::class.java)).unInstall(bean.packageName, bean.name)
    }

    override fun clearApk(info: AppInfo) {
        showXPopup(HandleAppPopup(requireContext(), info.name, info.icon, { clearApkConfisrmed(info) }, {},
            getString(R.string.app_clear_hint, info.name), getString(R.string.clear_confirm), getString(R.string.clear_cancel)))
    }

    private fun clearApkConfisrmed(bean: AppInfo) {
        // As with uninstall, the loading dialog is dismissed by whichever result handler runs
        // next.
        showLoading()
        (fragmentOwner.hostActivity() as HomeAct).viewModel.clearApkData(bean.packageName)
    }

    // 点击推荐下载资源.
    override fun goToAppMarket(act: Activity, packageName: String) {
        if (blockRestrictedPackage(packageName)) {
            return
        }
        // With ads enabled, the market opens only after the ad callback delivers a non-null value,
        // and the loading dialog is hidden at that point.
        if (ADHelper.adEnabled(ADHelper.AD_ID_INTERSTITIAL, "ad_slot_tag_add_app")) {
            fragmentOwner.showLoading()
            loadAdInterstitials(Observer { it?.apply {
                (fragmentOwner.hostActivity() as HomeAct).hideLoading()
                // Both routes cast the activity to BaseAct, so the caller must pass a BaseAct.
                marketViewModel.goToAppMarket(act as BaseAct, packageName)
            } })
        } else {
            marketViewModel.goToAppMarket(act as BaseAct, packageName)
        }
    }

    // Adapter 项目之间移动逻辑.
    private fun onItemMove(srcPosition: Int, targetPosition: Int) {
        // Moves one item by repeated neighbour swaps, so the items between shift by one. For
        // example, with src 1 and target 3, swapping 1 with 2 and then 2 with 3 puts the old item
        // 1 at 3 and the old items 2 and 3 at 1 and 2.
        if (srcPosition < targetPosition) {
            for (i in srcPosition until targetPosition) {
                Collections.swap(appRecyclerViewAdapter().items, i, i + 1)
            }
        } else {
            for (i in srcPosition downTo targetPosition + 1) {
                Collections.swap(appRecyclerViewAdapter().items, i, i - 1)
            }
        }
        // One move notification describes the whole shift, so the adapter can animate it.
        appRecyclerViewAdapter().notifyItemMoved(srcPosition, targetPosition)
    }

    override fun updateSuggestData() {
        // Both calls feed suggestLiveData, whose observer in initSuggested updates the suggestion
        // section.
        mSuggestAppViewModel.previewSuggestAndDefaultAppList(true)
        mSuggestAppViewModel.getHomeSuggestedAppList()
    }

    private fun addDefaultIcon() {
        val addDrawable = resources.getDrawable(R.drawable.home_icon_add)
        // Each call inserts another placeholder at index 0, so callers clear or create the list
        // first. The hidden flag is what routes a click on this tile to the APK picker.
        mAppInfos.add(0, AppInfo("添加应用", addDrawable, "", "", false, true))
    }

    override fun systemInstall(packageName: String): Boolean {
        // 系统应用
        return !(SandBoxCore.get().isPackageNotInstalled(packageName))
    }

    override fun miheInstall(packageName: String): Boolean {
        // Checks the sandbox user HomeAct.userID only.
        return SandBoxCore.get().isInstalled(packageName, HomeAct.userID)
    }

    private fun initGuide() {
        checkNewVersionAndShowDialog()
        // The pro-mode support popup needs all three checks: work mode not added yet, the remote
        // config flag on, and the first-show check passing. Showing it records the show, so later
        // visits fall through to the add-app guide.
        if (!WorkModeUtil.isWorkModeAdded(fragmentOwner.hostActivity())
        && AGConnectConfig.getInstance().getValueAsBoolean("key_popup_show_pro_mode_support")
        && GuideFirstShowUtil.canShowProModeSupportPopupGuide(fragmentOwner.hostActivity())) {
            ProModeSupportPopup(fragmentOwner.hostActivity(), ::onUseBaseModeClick, ::onUseProModeClick).showPopup(fragmentOwner.hostActivity())
            GuideFirstShowUtil.saveShowProModeSupportPopupGuide(fragmentOwner.hostActivity())
        } else {
            showGuideAddAppDlg()
        }
    }

    private fun onUseBaseModeClick() {
        (fragmentOwner.hostActivity() as HomeAct).openBasicMode()
        // Base mode shows the add-app guide at once, while pro mode defers it to onResume through
        // needShowGuideAddAppDlgOnResume.
        showGuideAddAppDlg()
    }

    private fun onUseProModeClick() {
        needShowGuideAddAppDlgOnResume = true
        (fragmentOwner.hostActivity() as HomeAct).openProMode()
    }

    private fun showGuideAddAppDlg() {
        if (StringUtil.isStrictNewUser()) {
            // Only strict new users see the guide. The 100 ms post runs on the RecyclerView's
            // queue, and the anchor is looked up when it runs.
            appRecyclerView().postDelayed(::postShowGuideAddAppDlg, 100)
        }
    }

    private fun postShowGuideAddAppDlg() {
        try {
            // Child 0 is the add tile. Any exception while building the guide is caught and the
            // guide is then skipped.
            val target = appRecyclerView().getChildAt(0)
            FunctionGuideHelper.showGuideAddAppDlg(fragmentOwner.hostActivity(), target, ::jumpSelectApkListFromGuide, object : OnGuideChangedListener {
                override fun onShowed(controller: Controller?) {
                    SensorsAnalyticsSdkHelper.getInstance().trackPV("p_tutorial_mask_popup")
                }

                override fun onRemoved(controller: Controller?) {}
            })
        } catch (e: Throwable) {
        }
    }

    private fun jumpSelectApkListFromGuide() {
        (fragmentOwner.hostActivity() as HomeAct).jumpSelectApkList("tutorial_mask_popup")
        SensorsAnalyticsSdkHelper.getInstance().trackMC("add_app_mid_mc", JSONObject().put("add_app_mid_from", "tutorial_mask_popup"))
    }

    private fun showGuideHideOrCleanAppDlg() {
        // The check is posted rather than run inside the attach callback, so the RecyclerView has
        // finished attaching when it runs.
        ThreadUtil.post(::postShowGuideHideOrCleanAppDlg)
    }

    private fun postShowGuideHideOrCleanAppDlg() {
        // Once guide2 has been counted at least once, the guide is skipped and the common-problem
        // popup shows directly.
        if (fragmentOwner.hostActivity().getSharedPreferences("NewbieGuide", Context.MODE_PRIVATE).getInt("guide2", 0) >= 1) {
            PopupCommonProblem.show(binding)
        } else if (mAppInfos.size > 1 && appRecyclerView().childCount > 1) {
            val target = appRecyclerView().getChildAt(1)
            FunctionGuideHelper.showGuideHideOrCleanAppDlg(fragmentOwner.hostActivity(), target, object : OnGuideChangedListener {

                override fun onShowed(controller: Controller?) {}

                override fun onRemoved(controller: Controller?) {
                    // The common-problem popup follows the guide only after the guide is
                    // dismissed.
                    PopupCommonProblem.show(binding)
                }
            })
        }
    }

    private fun showLoading(text: String) {
        fragmentOwner.showLoading(text)
    }

    private fun showLoading() {
        fragmentOwner.showLoading()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSuggestInstalled(msg: EventMessage) {
        // Other event names are ignored. Each early return below refreshes suggestions but keeps
        // the stored keys.
        if (msg.eventName == SUGGEST_INSTALL_APP_INSTALL_SUCCESS_EVENT) {
            // package_name 不为空且安装成功时才需要修改
            val packageName = SharedPrefUtils.getStringData(requireContext(), SUGGEST_INSTALL_APP_PACKAGE_NAME)
            if (blockRestrictedPackage(packageName)) {
                updateSuggestData()
                return
            }
            // The stored package must match the package named in the event; otherwise the event
            // concerns a different app.
            if (packageName != msg.value) {
                updateSuggestData()
                return
            }
            // An app already in the sandbox needs no reinstall.
            var installedSuccess = miheInstall(packageName!!)
            if (installedSuccess) {
                updateSuggestData()
                return
            }
            val appName = SharedPrefUtils.getStringData(requireContext(), SUGGEST_INSTALL_APP_NAME)
            // 重新安装.
            val sourcePath = SuggestAppUtil.getSourceDir(requireContext(), packageName)
            // A reinstall happens only when the device copy exists and is not 32-bit only.
            // adAutoDraw skips the ad, and the event name is passed as the install tag.
            if (!TextUtils.isEmpty(sourcePath) && !AbiUtils.isSupport32Only(File(sourcePath))) {
                installApk(sourcePath!!, installZipBundle = false, packageName, appName, SUGGEST_INSTALL_APP_INSTALL_SUCCESS_EVENT, from = "home_page_recommend", adAutoDraw = true)
            }
            // The keys are cleared whether or not the reinstall started, so each stored suggestion
            // is tried at most once here.
            SharedPrefUtils.clearKey(requireContext(), SUGGEST_INSTALL_APP_PACKAGE_NAME)
            SharedPrefUtils.clearKey(requireContext(), SUGGEST_INSTALL_APP_NAME)
            updateSuggestData()
        }
    }

    override fun onResume() {
        super.onResume()
        val needInstalledApkId = SharedPrefUtils.getStringData(requireContext(), SUGGEST_INSTALL_APP_PACKAGE_NAME)
        // 安装一个应用,并清除相关数据.
        if (!blockRestrictedPackage(needInstalledApkId) && !needInstalledApkId.isNullOrEmpty() && !miheInstall(needInstalledApkId)) {
            val appName = SharedPrefUtils.getStringData(requireContext(), SUGGEST_INSTALL_APP_NAME)
            val apkSourcePath = SuggestAppUtil.getSourceDir(requireContext(), needInstalledApkId)
            // With no usable source or a 32-bit-only APK, nothing happens and the keys stay, so
            // the check repeats on each resume.
            if (apkSourcePath.isNullOrEmpty() || AbiUtils.isSupport32Only(File(apkSourcePath))) {
            } else {
                val drawable = SandBoxCore.getPackageManager().getPackageInfo(needInstalledApkId, 0).applicationInfo.loadIcon(SandBoxCore.getPackageManager())
                InstallPromptPopup.showConfirmPopup(
                    fragmentOwner.hostActivity(),
                    File(apkSourcePath),
                    appName!!,
                    drawable,
                    {
                        // Installed status is checked again at confirm time, since the app may
                        // have been added while the popup was open.
                        if (!miheInstall(needInstalledApkId)) {
                            installApk(apkSourcePath, installZipBundle = false, needInstalledApkId, appName, "", "home_page_recommend")
                        }
                    },
                    {},
                    "from",
                    true,
                    null,
                    fragmentOwner.hostActivity().getString(R.string.suggest_install_description),
                    fragmentOwner.hostActivity().getString(R.string.suggest_install_cancel),
                    fragmentOwner.hostActivity().getString(R.string.suggest_install_confirm)
                )
                // The keys are cleared as soon as the popup shows, so the offer appears once
                // whatever the user chooses.
                SharedPrefUtils.clearKey(requireContext(), SUGGEST_INSTALL_APP_PACKAGE_NAME)
                SharedPrefUtils.clearKey(requireContext(), SUGGEST_INSTALL_APP_NAME)
            }
        }
        // Set by onUseProModeClick; the flag is not cleared here.
        if (needShowGuideAddAppDlgOnResume) {
            showGuideAddAppDlg()
        }
    }

    private fun registerAppReceiver() {
        val filter = IntentFilter()
        filter.addAction(Intent.ACTION_PACKAGE_ADDED)
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED)
        // The package data scheme is needed for package-added and package-removed broadcasts to
        // match the filter.
        filter.addDataScheme("package")
        filter.priority = 1000
        // Registered on the application context, so onDestroy has to unregister it through that
        // same context.
        fragmentOwner.hostActivity().applicationContext.registerReceiver(suggestInstallReceiver, filter)
    }

    private val suggestInstallReceiver = SuggestInstallReceiver()

    override fun onDestroy() {
        super.onDestroy()
        // mAppInstallViewModel is assigned only in initData, so this check avoids touching an
        // uninitialized lateinit.
        if (::mAppInstallViewModel.isInitialized) {
            mAppInstallViewModel.unregister()
        }
        fragmentOwner.hostActivity().applicationContext.unregisterReceiver(suggestInstallReceiver)
    }

    override fun onDestroyView() {
        // This pairs with register in onViewCreated, so a view made again registers again.
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    companion object {
        /**
         * These two keys hold the pending suggested app's package and name. They are written by
         * onSuggestItemClick and cleared by handleInstallResult, onResume, onSuggestInstalled and
         * blockRestrictedPackage.
         */
        const val SUGGEST_INSTALL_APP_PACKAGE_NAME = "key_suggest_install_package_name"
        const val SUGGEST_INSTALL_APP_NAME = "key_suggest_install_app_name"
        /**
         * Used both as the EventMessage name that onSuggestInstalled listens for and as the tag on
         * its reinstall.
         */
        const val SUGGEST_INSTALL_APP_INSTALL_SUCCESS_EVENT = "suggest_install_app_install_success_event"

        @JvmStatic
        fun getInstance(): HomeFrag {
            // Returns a new fragment on every call.
            return HomeFrag()
        }

    }

    /**
     * This fragment's own app-list observers post UpdateHomeSuggestEvent, so suggestions refresh
     * after each install or uninstall, but only while the view is registered.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceive(msg: UpdateHomeSuggestEvent) {
        // 刷新推荐列表
        updateSuggestData()
    }
    /**
     * Returns false for an unrestricted package. Otherwise it may clear the cached suggestion,
     * shows the blocked notice and returns true, and every caller stops its flow on true.
     */
    private fun blockRestrictedPackage(packageName: String?): Boolean {
        if (!DualAppRestriction.isRestricted(packageName)) return false
        val context = requireContext()
        val lastPackageName = SharedPrefUtils.getStringData(context, SUGGEST_INSTALL_APP_PACKAGE_NAME)
        // DualAppRestriction decides from the stored and current package names whether the pending
        // suggestion should be dropped.
        if (DualAppRestriction.shouldClearSuggestionCache(lastPackageName, packageName)) {
            SharedPrefUtils.clearKey(context, SUGGEST_INSTALL_APP_PACKAGE_NAME)
            SharedPrefUtils.clearKey(context, SUGGEST_INSTALL_APP_NAME)
        }
        RestrictedDualAppMigration.showBlockedNotice(context)
        return true
    }
}
