/*
 * Runs the home screen of the profile space. ProfileViewModel loads the apps in the profile space
 * into the base class's app list, with an "add app" tile at the front. SuggestAppViewModel fills
 * the suggested-app list from the same data. The fragment registers for EventBus in onCreate and
 * unregisters in onDestroy; its messages reload the list after adds, removes and base-space
 * updates, hide apps, and launch apps, sometimes behind an interstitial ad. Most buttons start
 * BaseSpaceEmptyActivity with a "key_action_custom" extra that picks what it does. Launch, market
 * and install entry points first call blockRestrictedPackage.
 */
package com.hello.sandbox.profile.owner.ui.frag

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd
import com.hello.miheapp.R
import com.hello.sandbox.Constant
import com.hello.sandbox.ad.ADHelper
import com.hello.sandbox.ad.ADInterstitialsViewModel
import com.hello.sandbox.ad.ADLauncherActivity
import com.hello.sandbox.ad.vsys.launchProfileOwnerApp
import com.hello.sandbox.autotracker.SensorsAnalyticsSdkHelper
import com.hello.sandbox.autotracker.TrackUtil
import com.hello.sandbox.common.ThreadUtil
import com.hello.sandbox.common.ui.Toast
import com.hello.sandbox.common.util.ViewUtil
import com.hello.sandbox.profile.owner.EventMessage
import com.hello.sandbox.profile.owner.LaunchEventMessage
import com.hello.sandbox.profile.owner.ProConstant
import com.hello.sandbox.profile.owner.ui.act.BaseSpaceEmptyActivity
import com.hello.sandbox.profile.owner.ui.act.ProfileMainActivity
import com.hello.sandbox.profile.owner.ui.act.ProfileOwnerEmptyActivity
import com.hello.sandbox.profile.owner.ui.act.SystemAppListActivity
import com.hello.sandbox.profile.owner.ui.data.ProfileAppManager
import com.hello.sandbox.profile.owner.ui.data.ProfileRepository
import com.hello.sandbox.profile.owner.ui.guide.ProModeFunctionGuideHelper
import com.hello.sandbox.profile.owner.ui.view.ProfileViewModel
import com.hello.sandbox.profile.owner.utils.AppUtil
import com.hello.sandbox.profile.owner.utils.TrackAppInstallUtil
import com.hello.sandbox.profile.owner.utils.Util
import com.hello.sandbox.restriction.DualAppRestriction
import com.hello.sandbox.restriction.RestrictedDualAppMigration
import com.hello.sandbox.suggest.SuggestAppUtil
import com.hello.sandbox.ui.base.BaseAct
import com.hello.sandbox.ui.home.BaseHomeFrag
import com.hello.sandbox.ui.home.SuggestAppInfo
import com.hello.sandbox.ui.home.SuggestAppViewModel
import com.hello.sandbox.ui.permissions.PermissionInterceptor
import com.hello.sandbox.ui.search.InstallPromptPopup
import com.hello.sandbox.user.ActivationHelper
import com.hello.sandbox.util.ChannelHelper
import com.hello.sandbox.util.GuideFirstShowUtil
import com.hello.sandbox.utils.Slog
import com.hello.sandbox.view.BasePopup
import com.hello.sandbox.view.HandleAppPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.core.PopupInfo
import com.lxj.xpopup.util.XPopupUtils
import app.model.AppInfo
import util.StringUtil
import java.io.File
import java.util.ArrayList
import k6.PermissionRequester
import k6.RequestCallback
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class ProfileOwnerHomeFrag : BaseHomeFrag() {
    /**
     * Package names installed in the main space, read from ProfileAppManager in initData and
     * re-read on "live_event_update_base_space_app"; systemInstall answers from this list.
     */
    private var mSystemInstalledApp: ArrayList<String> = ArrayList()
    private lateinit var mSuggestAppViewModel: SuggestAppViewModel
    private lateinit var mProfileViewModel: ProfileViewModel
    /**
     * Kept so that a repeated permanent denial re-shows the same popup instead of stacking another
     * one; both BasePopup callbacks set it back to null, and onDestroy drops it.
     */
    private var getInstalledAppPermissionsTip: BasePopupView? = null
    /**
     * Created on first use by loadLaunchAppAd, so onDestroy must check isInitialized before
     * calling destroy, or the lateinit access would throw.
     */
    lateinit var launchAppADViewModel: ADInterstitialsViewModel
    /**
     * True while an app launch is in progress. The list observer then leaves the loading view up,
     * and onStop hides it and clears the flag. Every failed launch path in listenEventMessage also
     * resets it to false.
     */
    private var hasLauncherApp = false

    // 引导用户开启通知权限
    private val runnable = Runnable {
        // Posted with a 5000 ms delay by requestGetInstalledAppsPermissions when the permission is
        // missing. GuideFirstShowUtil decides whether the prompt is due, and no popup is shown on
        // a finishing activity.
        if (GuideFirstShowUtil.notificationPermissionsRequest(fragmentOwner.hostActivity())) {
            if (!fragmentOwner.hostActivity().isFinishing) {
                showNotificationPermission(fragmentOwner.hostActivity()) {
                    // The request is only sent after the user taps the popup's confirm button, and
                    // its result callback ignores both outcomes.
                    val permission = PermissionRequester(activity)
                    permission.permission("android.permission.NOTIFICATION_SERVICE")
                    permission.request { _, _ -> }
                }
            }
        }
    }

    /**
     * The cast below requires the host activity to be ProfileMainActivity. The loading view is
     * shown before the first load, and the list observer hides it unless a launch is in progress.
     */
    @SuppressLint("FragmentLiveDataObserve")
    override fun initData() {
        mSystemInstalledApp = ProfileAppManager.baseSpaceInstalledPackages
        // A custom factory is needed because ProfileViewModel takes a ProfileRepository argument;
        // the unchecked cast holds because only ProfileViewModel is ever requested through it.
        mProfileViewModel = ViewModelProvider(this, object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                return ProfileViewModel(ProfileRepository()) as T
            }
        }).get(
            ProfileViewModel::class.java
        )
        val mainActivity = fragmentOwner.hostActivity() as ProfileMainActivity
        mainActivity.showLoading()
        // This local load is the first fill. The permission path started from onResume later calls
        // getProfileSpaceApps, and both loads publish to the profileSpaceAppData observed below.
        mProfileViewModel.getProfileSpaceAppsForLocal(fragmentOwner.hostActivity())

        //获取版本号比较更新
        checkNewVersionAndShowDialog()
        // Each emission is saved to ProfileAppManager and replaces the adapter items, then the
        // "add app" tile is inserted at index 0. Real apps therefore start at index 1, which is
        // why initEvent anchors its guide on child view 1.
        mProfileViewModel.profileSpaceAppData.observe(viewLifecycleOwner
        ) { installedApps ->
            ProfileAppManager.saveInstalledPackages(installedApps)
            if (!hasLauncherApp) {
                mainActivity.hideLoading()
            }
            appRecyclerViewAdapter().setItems(installedApps, true, true)
            val drawable = resources.getDrawable(R.drawable.home_icon_add)
            // The click listener in initSandBoxApp sends isHidden items to the APK picker, and
            // both the analytics loop below and hideProfileSpaceApps skip isHidden items.
            val add = AppInfo("添加应用", drawable, "", "", true, true)
            val appRecyclerViewAdapter = appRecyclerViewAdapter()
            appRecyclerViewAdapter.items.add(0, add)
            appRecyclerViewAdapter.notifyItemInserted(0)
            appRecyclerViewAdapter().notifyDataSetChanged()
            //设置推荐应用列表
            mSuggestAppViewModel.getProfileOwnerHomeSuggestedAppList(installedApps)

            //统计：已添加应用的名称列表，只上报一次
            if (!hasReportAddAppSuccessTotalMsg) {
                hasReportAddAppSuccessTotalMsg = true
                val appNameList = ArrayList<String>()
                for (appInfo in installedApps) {
                    if (!appInfo.isHidden) {
                        appNameList.add(appInfo.name)
                    }
                }
                SensorsAnalyticsSdkHelper.getInstance().trackMC(
                    "e_homepage_add_app_success_total",
                    JSONObject().put("add_app_name_total", appNameList)
                )
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The four centre entries and the service row all start BaseSpaceEmptyActivity through the
        // same action string and differ only in the "key_action_custom" extra. On Xiaomi channel
        // builds this button sends ACTION_OPEN_BASE_ROTATE_SCREEN; on other builds it sends
        // ACTION_OPEN_BASE_SPACE_PASSWORD.
        ViewUtil.singleClickListener(
            binding.ilHomeCenterLayout.imageSetSecret
        ) {
            // 按渠道选择打开的页面
            val action = if (ChannelHelper.isXiaomi()) ProConstant.ACTION_OPEN_BASE_ROTATE_SCREEN else ProConstant.ACTION_OPEN_BASE_SPACE_PASSWORD
            Util.startActivity(
                fragmentOwner.hostActivity(),
                "com.hello.sandbox.profile.owner.START_BASE_SPACE_EMPTY_ACTIVITY",
                BaseSpaceEmptyActivity::class.java
            ) { intent: Intent ->
                intent.putExtra("key_action_custom", action)
            }
        }
        // Shifted by one against the set-secret button: Xiaomi builds send
        // ACTION_OPEN_BASE_SPACE_PASSWORD, and other builds send
        // ACTION_OPEN_BASE_SPACE_CHANGE_APP_ICON.
        ViewUtil.singleClickListener(
            binding.ilHomeCenterLayout.imageChangeIcon
        ) {
            // 按渠道选择打开的页面
            val action = if (ChannelHelper.isXiaomi()) ProConstant.ACTION_OPEN_BASE_SPACE_PASSWORD else ProConstant.ACTION_OPEN_BASE_SPACE_CHANGE_APP_ICON
            Util.startActivity(
                fragmentOwner.hostActivity(),
                "com.hello.sandbox.profile.owner.START_BASE_SPACE_EMPTY_ACTIVITY",
                BaseSpaceEmptyActivity::class.java
            ) { intent: Intent ->
                intent.putExtra("key_action_custom", action)
            }
        }
        ViewUtil.singleClickListener(
            binding.ilHomeCenterLayout.imageTutorial
        ) {
            Util.startActivity(
                fragmentOwner.hostActivity(),
                "com.hello.sandbox.profile.owner.START_BASE_SPACE_EMPTY_ACTIVITY",
                BaseSpaceEmptyActivity::class.java
            ) { intent: Intent ->
                intent.putExtra("key_action_custom", ProConstant.ACTION_OPEN_BASE_SPACE_TUTORIAL)
            }
        }
        ViewUtil.singleClickListener(
            binding.rlService
        ) {
            Util.startActivity(
                fragmentOwner.hostActivity(),
                "com.hello.sandbox.profile.owner.START_BASE_SPACE_EMPTY_ACTIVITY",
                BaseSpaceEmptyActivity::class.java
            ) { intent: Intent ->
                intent.putExtra("key_action_custom", ProConstant.ACTION_OPEN_BASE_SPACE_FEED_BACK)
            }
        }

        // A long press on the "my apps" title opens SystemAppListActivity. Returning true consumes
        // the press, so no click follows it.
        binding.tvMyApps.setOnLongClickListener { v: View? ->
            startActivity(
                Intent(fragmentOwner.hostActivity(), SystemAppListActivity::class.java)
            )
            true
        }
    }

    /**
     * Called by EventBus on the main thread. Add and remove events share one branch: it does extra
     * work only when the package is not yet in the adapter, and it always ends by re-requesting
     * the permission, which reloads the list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun initEvent(event: EventMessage) {
        if ("live_event_key_add_application" == event.eventName
            || "live_event_key_remove_application" == event.eventName
        ) {
            Slog.d("ProfileMainActivity", "live_event_key_add_application " + event.value)
            if (appRecyclerViewAdapter().items.firstOrNull { it.packageName == event.value } == null) {
                // 隐藏应用引导只展示一次
                val sp = fragmentOwner.hostActivity()
                    .getSharedPreferences("ProModeFunctionGuideHelper", Context.MODE_PRIVATE)
                // The hide-app guide shows once per install, tracked in the
                // "ProModeFunctionGuideHelper" preferences. It needs at least two items, the add
                // tile plus one app, so child view 1 is the first app row.
                if (!sp.getBoolean("has_show_guide", false)
                    && appRecyclerViewAdapter().items.size >= 2
                ) {
                    val guideView = appRecyclerView().getChildAt(1)
                    // The flag is written before the dialog is shown, so it stays recorded even if
                    // showing the dialog throws.
                    sp.edit().putBoolean("has_show_guide", true).apply()
                    ProModeFunctionGuideHelper.showHideAppGuideDlg(
                        fragmentOwner.hostActivity(),
                        guideView
                    )
                }

                // Any Throwable here, such as getApplicationInfo failing to find the package, is
                // swallowed, so a failed lookup only skips the analytics event.
                try {
                    // When no packages have been saved yet, reporting is skipped; a package
                    // already in the saved list is also not reported again.
                    val localApps = ProfileAppManager.installedPackages
                    if (localApps.isNotEmpty()) {
                        // 过滤已存在的应用
                        if (!localApps.contains(event.value)) {
                            val applicationInfo = fragmentOwner.hostActivity().packageManager
                                .getApplicationInfo(
                                    event.value,
                                    PackageManager.MATCH_UNINSTALLED_PACKAGES,
                                )
                            val sourceDir = applicationInfo.sourceDir

                            // The event carries the add-source fields only when the package equals
                            // the one TrackAppInstallUtil recorded for the install flow; any other
                            // package gets the plain event. Clearing afterwards limits those
                            // fields to a single report.
                            if (TextUtils.equals(
                                    event.value,
                                    TrackAppInstallUtil.packageName
                                )
                            ) {
                                // 埋点：应用添加成功
                                val value =
                                    TrackUtil.getTrackAppInfo("add_app_success_name", sourceDir)
                                        .put(
                                            "add_app_mid_from",
                                            TrackAppInstallUtil.addAppMidFrom
                                        )
                                        .put("add_app_from", TrackAppInstallUtil.addAppFrom)
                                        .put("mode_type","work_mode")
                                SensorsAnalyticsSdkHelper.getInstance()
                                    .trackMC("add_app_success", value)
                            } else {
                                val value =
                                    TrackUtil.getTrackAppInfo("add_app_success_name", sourceDir)
                                        .put("mode_type","work_mode")
                                SensorsAnalyticsSdkHelper.getInstance()
                                    .trackMC("add_app_success", value)
                            }
                            TrackAppInstallUtil.clear()
                        }
                    }
                } catch (e: Throwable) {
                }
            }
            requestGetInstalledAppsPermissions()
        } else if ("live_event_update_base_space_app" == event.eventName) {
            Slog.d(
                "ProfileMainActivity",
                "LIVE_EVENT_UPDATE_BASE_SPACE_APP " + event.value
            )
            //刷新主空间已安装应用列表
            requestGetInstalledAppsPermissions()
            // Re-reads the base-space list so that later systemInstall checks see the update.
            mSystemInstalledApp = ProfileAppManager.baseSpaceInstalledPackages
        } else if ("live_event_key_hidden_application" == event.eventName) {
            Slog.d(
                "ProfileMainActivity",
                "live_event_key_hidden_application $event"
            )
            // Hides every listed app that is not flagged isHidden.
            hideProfileSpaceApps()
        }
    }

    @SuppressLint("QueryPermissionsNeeded")
    override fun onResume() {
        super.onResume()
        // Runs on each resume. The permission callbacks reload the app list, and the notification
        // prompt may be scheduled again.
        requestGetInstalledAppsPermissions()
    }

    /**
     * Asks for the vendor permission "com.android.permission.GET_INSTALLED_APPS", with
     * PermissionInterceptor supplying the explanatory title and description. The list reloads when
     * all permissions are granted and also on any denial, so the screen fills either way.
     */
    private fun requestGetInstalledAppsPermissions() {
        val title = resources.getString(R.string.permission_get_installed_apps)
        val desc = resources.getString(R.string.permission_get_installed_apps_desc)
        val permission = PermissionRequester(activity)
        permission.interceptor(PermissionInterceptor(title, desc))
        permission.permission("com.android.permission.GET_INSTALLED_APPS")
        permission.request(object : RequestCallback {
            override fun onGranted(
                permissions: MutableList<String>,
                all: Boolean
            ) {
                // A partial grant (all == false) does not reload here.
                if (all) {
                    mProfileViewModel.getProfileSpaceApps(fragmentOwner.hostActivity())
                }
            }

            override fun onDenied(permissions: MutableList<String>, b: Boolean) {
                // Only a permanent "don't ask again" denial shows the settings popup. An existing
                // popup is shown again if it is hidden, rather than built anew; its confirm button
                // opens the permission settings screen.
                if (PermissionRequester.isDoNotAskAgain(fragmentOwner.hostActivity(), permissions)) {
                    if (getInstalledAppPermissionsTip != null) {
                        if (!getInstalledAppPermissionsTip!!.isShow) {
                            getInstalledAppPermissionsTip!!.show()
                        }
                    } else {
                        getInstalledAppPermissionsTip = showGetInstalledAppTip(
                            fragmentOwner.hostActivity(),
                            Runnable {
                                PermissionRequester.startPermissionActivity(fragmentOwner.hostActivity(), permissions)
                            }
                        )
                    }
                }
                mProfileViewModel.getProfileSpaceApps(fragmentOwner.hostActivity())
            }
        })
        //5 秒后 向用户请求通知权限
        if (!PermissionRequester.isGranted(
                fragmentOwner.hostActivity(),
                listOf("android.permission.NOTIFICATION_SERVICE")
            )
        ) {
            // 5 * 1000 gives a 5000 ms delay on the host activity. onDestroy removes this runnable
            // by reference.
            ThreadUtil.postDelayed(fragmentOwner.hostActivity(), runnable, 5 * 1000)
        }
    }

    /**
     * When the fragment stops during a launch, this closes the loading view that
     * listenEventMessage opened and resets the flag for the next launch.
     */
    override fun onStop() {
        super.onStop()
        if (hasLauncherApp) {
            val hostActivity = fragmentOwner.hostActivity() as ProfileMainActivity
            hostActivity.hideLoading()
            hasLauncherApp = false
        }
    }

    /**
     * OPPO and vivo channel builds swap in the compliance wording. The two lambdas given to
     * BasePopup both reset getInstalledAppPermissionsTip to null, so the next permanent denial
     * builds a fresh popup.
     */
    private fun showGetInstalledAppTip(activity: Activity, runnable: Runnable): BasePopupView {
        val title = activity.getString(R.string.prompt_popup_title)
        var content = activity.getString(R.string.show_get_installed_app_tip)
        if (ChannelHelper.isOppo() || ChannelHelper.isVivo()) {
            content = activity.getString(R.string.show_get_installed_app_tip_compliance)
        }
        val popupView: BasePopupView = BasePopup(
            activity, title, content, runnable, { getInstalledAppPermissionsTip = null },
            "立即开启", "稍后再说",
            false, { getInstalledAppPermissionsTip = null }
        )
        popupView.popupInfo = makePopupInfo(activity)
        // Returns the shown popup so the caller can keep it in getInstalledAppPermissionsTip.
        return popupView.show()
    }

    /**
     * Passes null where the installed-apps popup resets its field, because no field keeps this
     * popup.
     */
    private fun showNotificationPermission(activity: Activity, runnable: Runnable): BasePopupView {
        val title = activity.getString(R.string.prompt_popup_title)
        val content = activity.getString(R.string.show_notification_permission_tip)
        val popupView: BasePopupView = BasePopup(
            activity, title, content, runnable, null,
            "立即开启", "稍后再说", false
        )
        popupView.popupInfo = makePopupInfo(activity)
        return popupView.show()
    }

    /**
     * The popup cannot be dragged or dismissed by an outside tap or by back, and it is destroyed
     * on dismiss. Example: on a screen 1080 px wide at density 3, 40 dp is 120 px, so maxWidth is
     * 1080 - 120 = 960 px.
     */
    private fun makePopupInfo(activity: Activity): PopupInfo {
        val popupInfo = PopupInfo()
        val screen = XPopupUtils.getAppWidth(activity)
        val match = XPopupUtils.dp2px(activity, 40f)
        popupInfo.enableDrag = false
        popupInfo.maxWidth = screen - match
        popupInfo.isDestroyOnDismiss = true
        popupInfo.isDismissOnTouchOutside = false
        popupInfo.isDismissOnBackPressed = false
        return popupInfo
    }

    override fun initSandBoxApp() {
        super.initSandBoxApp()
        // Clicks on isHidden items open the APK picker with source "homepage_mid" and report
        // add_app_mid_mc; all other items go through launchApk.
        appRecyclerViewAdapter().itemClickListener = { _: View, data: AppInfo, _: Int ->
            if (data.isHidden) {
                (fragmentOwner.hostActivity() as ProfileMainActivity).jumpSelectApkList("homepage_mid")
                val value = JSONObject()
                    .put("add_app_mid_from", "homepage_mid")
                SensorsAnalyticsSdkHelper.getInstance()
                    .trackMC("add_app_mid_mc", value)
            } else {
                launchApk(data.packageName, data.name, data.label)
            }
        }
    }

    /**
     * When the suggestion list is empty, the title, container, divider and description are all
     * hidden. Otherwise they are shown, the adapter is refilled, and trackHomeSuggest reports the
     * visible items.
     */
    @SuppressLint("NotifyDataSetChanged")
    override fun initSuggested() {
        super.initSuggested()
        mSuggestAppViewModel = ViewModelProvider(
            this,
            SuggestAppUtil.suggestAppsFactory
        ).get(SuggestAppViewModel::class.java)

        // Starts the first load. Later updates come from initData's observer, which calls
        // getProfileOwnerHomeSuggestedAppList on each installed-app load.
        updateSuggestData()
        mSuggestAppViewModel.suggestLiveData.observe(
            this
        ) { suggestAppInfos: List<SuggestAppInfo> ->
            this.mSuggestAppList = suggestAppInfos
            if (suggestAppInfos.isEmpty()) {
                binding.tvSuggestTitle.visibility = View.GONE
                binding.suggestContainer.visibility = View.GONE
                binding.suggestDivider.visibility = View.GONE
                binding.tvSuggestDesc.visibility = View.GONE
            } else {
                binding.tvSuggestTitle.visibility = View.VISIBLE
                binding.suggestContainer.visibility = View.VISIBLE
                binding.suggestDivider.visibility = View.VISIBLE
                binding.tvSuggestDesc.visibility = View.VISIBLE
                suggestRecyclerViewAdapter().setItems(
                    this.mSuggestAppList,
                    true,
                    true
                )
                suggestRecyclerViewAdapter().notifyDataSetChanged()
                trackHomeSuggest( suggestRecyclerView(), false)
            }
        }
    }

    /**
     * Set on the first profileSpaceAppData emission so that the installed-app name total is
     * reported only once.
     */
    private var hasReportAddAppSuccessTotalMsg = false
    override fun updateSuggestData() {
        mSuggestAppViewModel.previewSuggestAndDefaultAppList(false)
    }

    /**
     * Order of steps: the restriction check, an ad click for two specific package names, then one
     * of three outcomes. An app already in the list that is a suggest app is launched; one in the
     * list that is not gets a repeat-install toast; an app not in the list is handed to
     * BaseSpaceEmptyActivity for install. Position is reported 1-based, so position 0 sends
     * "home_page_recommend_app_1".
     */
    override fun onSuggestItemClick(view: View, item: SuggestAppInfo, position: Int) {
        if (blockRestrictedPackage(item.packageName)) return
        if (TextUtils.equals(item.packageName, "com.immomo.momo")) {
            ActivationHelper.instance
                .clickAds(Constant.ADS_MOMO_URL, "momo_homepage", "momo")
        } else if (TextUtils.equals(item.packageName, "com.p1.mobile.putong")) {
            ActivationHelper.instance
                .clickAds(Constant.ADS_TANTAN_URL, "tantan_homepage", null)
        }

        if (miheInstall(item.packageName)) {
            if (SuggestAppUtil.isSuggestApp(item.packageName)) {
                // getPackageInfo throws NameNotFoundException when nothing matches, and this call
                // is not wrapped in a catch.
                val packageInfo = fragmentOwner.hostActivity().packageManager.getPackageInfo(
                    item.packageName,
                    PackageManager.MATCH_UNINSTALLED_PACKAGES
                )
                launchApk(
                    item.packageName,
                    item.name,
                    packageInfo.applicationInfo.sourceDir
                )

                SensorsAnalyticsSdkHelper.getInstance()
                    .trackMC("open_app_mc", JSONObject().put("open_app_mc_name", item.name))
            } else {
                Toast.message(getString(R.string.install_repeatedly_message))
            }
        } else {
            // Install path: BaseSpaceEmptyActivity receives the suggest-click action, the package
            // name and the source "home_page_recommend".
            Util.startActivity(
                fragmentOwner.hostActivity(),
                "com.hello.sandbox.profile.owner.START_BASE_SPACE_EMPTY_ACTIVITY",
                BaseSpaceEmptyActivity::class.java
            ) { intent: Intent ->
                intent.putExtra("key_action_custom", ProConstant.ACTION_PROFILE_SPACE_SUGGEST_APP_CLICK)
                intent.putExtra("key_install_app_package_name", item.packageName)
                intent.putExtra("key_install_app_from", "home_page_recommend")
            }
        }

        val value = JSONObject().put("app_name", item.name)
        SensorsAnalyticsSdkHelper.getInstance().trackMC(
            "home_page_recommend_app_" + (position + 1),
            value
        )
    }

    /**
     * Undoes onCreate's EventBus registration, drops the popup reference, cancels the pending
     * notification prompt, and destroys the ad view model only if it was ever created.
     */
    override fun onDestroy() {
        //这里解绑一下
        EventBus.getDefault().unregister(this)
        getInstalledAppPermissionsTip = null
        ThreadUtil.removeCallbacks(runnable)
        if (this::launchAppADViewModel.isInitialized)
            launchAppADViewModel.destroy()
        super.onDestroy()
    }

    /**
     * EventBus needs this registration to deliver to initEvent and listenEventMessage; it lasts
     * until onDestroy.
     */
    override fun onCreate(ins: Bundle?) {
        super.onCreate(ins)
        //这里主要注册一下，接收消息
        EventBus.getDefault().register(this)
    }

    /**
     * Items flagged isHidden are skipped; each remaining package goes to Util.hiddenApplication
     * and is logged.
     */
    private fun hideProfileSpaceApps() {
        val allInfo = appRecyclerViewAdapter().items
        for (info in allInfo) {
            if (!info.isHidden) {
                Util.hiddenApplication(
                    fragmentOwner.hostActivity(),
                    info.packageName
                )
                Slog.d("ProfileMainActivity", "hideProfileSpaceApps " + info.packageName)
            }
        }
    }

    /**
     * Confirming starts the system ACTION_DELETE for "package:<name>" in a new task. If starting
     * that fails, the user is sent to the app's details page instead.
     */
    override fun unInstallApk(data: AppInfo) {
        showXPopup(
            HandleAppPopup(
                fragmentOwner.hostActivity(), data.name, data.icon,
                {
                    runCatching {
                        val intent = Intent(Intent.ACTION_DELETE)
                        intent.data = Uri.parse("package:" + data.packageName)
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        fragmentOwner.hostActivity().startActivity(intent)
                    }.onFailure {
                        gotoApplicationDetailsSettings(
                            data
                        )
                    }
                },
                {},
                getString(R.string.uninstall_app_hint, data.name),
                getString(R.string.uninstall_confirm),
                getString(R.string.uninstall_cancel)
            )
        )
    }

    /**
     * Confirming calls Util.hiddenApplication with the extra true flag, the same helper
     * hideProfileSpaceApps calls without it, and then shows the is_stop toast.
     */
    override fun stopApk(data: AppInfo) {
        showXPopup(
            HandleAppPopup(
                fragmentOwner.hostActivity(), data.name, data.icon,
                {
                    Util.hiddenApplication(
                        fragmentOwner.hostActivity(),
                        data.packageName, true
                    )
                    Toast.message(getString(R.string.is_stop, data.name))
                },
                {},
                getString(R.string.app_stop_hint, data.name),
                getString(R.string.stop_app_confirm),
                getString(R.string.stop_app_cancel)
            )
        )
    }

    /**
     * Below Android P (API 28) the user goes straight to the app's details page. From P on,
     * Util.clearApplicationUserData is tried first, and a false result or a thrown exception falls
     * back to the same page.
     */
    override fun clearApk(data: AppInfo) {
        showXPopup(
            HandleAppPopup(
                fragmentOwner.hostActivity(), data.name, data.icon,
                {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                        gotoApplicationDetailsSettings(data)
                    } else {
                        runCatching {
                            Util.clearApplicationUserData(
                                fragmentOwner.hostActivity(),
                                data.packageName,
                                { pkgName: String?, succeeded: Boolean ->
                                    if (succeeded) {
                                        Toast.message(fragmentOwner.hostActivity().getString(R.string.app_clear) + "成功")
                                    } else {
                                        gotoApplicationDetailsSettings(
                                            data
                                        )
                                    }
                                }
                            )
                        }.onFailure {
                            gotoApplicationDetailsSettings(
                                data
                            )
                        }
                    }
                },
                {},
                getString(R.string.app_clear_hint, data.name),
                getString(R.string.clear_confirm),
                getString(R.string.clear_cancel)
            )
        )
    }

    /**
     * Shared fallback for uninstall and clear. If even the details page cannot be opened, the
     * app_clear string plus a failure suffix is shown as a toast.
     */
    private fun gotoApplicationDetailsSettings(appInfo: AppInfo) {
        runCatching {
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.setData(Uri.parse("package:" + appInfo.packageName))
            fragmentOwner.hostActivity().startActivity(intent)
        }.onFailure {
            Toast.message(
                fragmentOwner.hostActivity().getString(R.string.app_clear) + "失败"
            )
        }
    }

    /**
     * 加载广告
     */
    @Suppress("deprecation")
    private fun loadLaunchAppAd(observer: Observer<Pair<Boolean, TTFullScreenVideoAd?>?>?) {
        // Created once per fragment, bound to it, under the "open_app_mc" tag.
        if (!this::launchAppADViewModel.isInitialized) {
            launchAppADViewModel = ADInterstitialsViewModel.newViewModel(this, "open_app_mc")
        }
        // Removing earlier observers and clearing the value keeps a previous launch's result from
        // reaching the new observer. LiveData hands the cleared null to the observer it adds, so
        // the callback must ignore null.
        launchAppADViewModel.adShowComplete.removeObservers(this)
        launchAppADViewModel.adShowComplete.value = null
        if (observer != null) {
            launchAppADViewModel.adShowComplete.observe(this, observer)
        }
        // These two identifiers must match the ones ADHelper.adEnabled checks in
        // listenEventMessage, or the enabled check and the ad load refer to different slots.
        launchAppADViewModel.loadAndShowAd(
            fragmentOwner.hostActivity(),
            "102802261", "ad_slot_tag_launcher_app"
        )
    }

    @SuppressLint("WrongConstant")
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun listenEventMessage(event: LaunchEventMessage) {
        if (blockRestrictedPackage(event.thirdAppPackageName)) return
        // Set before any launch so that a list reload during the launch keeps the loading view up;
        // each failed path below sets it back to false.
        hasLauncherApp = true
        if (ADHelper.adEnabled(
                "102802261",
                "ad_slot_tag_launcher_app"
            )
        ) {
            // On the system launch path, launching is delegated to
            // launchProfileOwnerApp. Otherwise the interstitial ad is loaded first and the app is
            // launched from the ad result callback.
            if (StringUtil.isSystemLaunch()) {
                // launchProfileOwnerApp reports success as a Boolean, and on false the in-progress
                // flag is cleared.
                val launchSuc = launchProfileOwnerApp(
                    fragmentOwner.hostActivity(),
                    event.thirdAppPackageName,
                    event.thirdAppName,
                    event.thirdAppSourceDir,
                )
                if (!launchSuc)
                    hasLauncherApp = false
            } else {
                (fragmentOwner.hostActivity() as ProfileMainActivity).showLoading("正在打开应用")
                loadLaunchAppAd { pair: Pair<Boolean, TTFullScreenVideoAd?>? ->
                    // The cleared value comes first, before the ad's result; the launch goes on.
                    if (pair == null) {
                        return@loadLaunchAppAd
                    }
                    // Runs for any non-null ad result whatever its Boolean, so the app opens
                    // whether or not the ad was shown.
                    val result = AppUtil.launchApp(
                        fragmentOwner.hostActivity(),
                        event.thirdAppPackageName,
                        event.thirdAppSourceDir
                    )
                    if (result) {
                        // Only this ad path sets ADLauncherActivity.hasLaunchApp; both successful
                        // AppUtil paths set needShowFeedBackDlg.
                        ADLauncherActivity.hasLaunchApp = true
                        ADLauncherActivity.needShowFeedBackDlg = true
                    } else {
                        hasLauncherApp = false
                    }
                }
            }
        } else {
            // With the ad slot disabled, the app is launched at once with no loading text.
            val result = AppUtil.launchApp(
                fragmentOwner.hostActivity(),
                event.thirdAppPackageName,
                event.thirdAppSourceDir
            )
            if (result) {
                ADLauncherActivity.needShowFeedBackDlg = true
            } else {
                hasLauncherApp = false
            }
        }
    }

    /**
     * Starts nothing itself. It passes the package, name and sourceDir to BaseSpaceEmptyActivity
     * under ACTION_OPEN_BASE_SPACE_ACCESSIBILITY, which performs the launch.
     */
    override fun launchApk(packageName: String, appName: String, sourceDir: String) {
        if (blockRestrictedPackage(packageName)) return
        //启动APK
        Util.startActivity(
            fragmentOwner.hostActivity(),
            "com.hello.sandbox.profile.owner.START_BASE_SPACE_EMPTY_ACTIVITY",
            BaseSpaceEmptyActivity::class.java
        ) { intent: Intent ->
            intent.putExtra("key_action_custom", ProConstant.ACTION_OPEN_BASE_SPACE_ACCESSIBILITY)
            intent.putExtra("key_third_package_name", packageName)
            intent.putExtra("key_third_app_name", appName)
            intent.putExtra("key_third_app_source_dir", sourceDir)
        }
    }

    companion object {
        /**
         * Each read builds a new fragment instance.
         */
        @JvmStatic
        val instance: Fragment
            get() = ProfileOwnerHomeFrag()

        /**
         * Hands a click on to the set-secret centre entry's own listener.
         */
        @JvmStatic
        fun forwardSetSecretClick(frag: ProfileOwnerHomeFrag, view: View) {
            frag.binding.ilHomeCenterLayout.imageSetSecret.callOnClick()
        }

        /**
         * Asks to uninstall the app, as its menu entry does.
         */
        @JvmStatic
        fun forwardUnInstallApk(frag: ProfileOwnerHomeFrag, appInfo: AppInfo) {
            frag.unInstallApk(appInfo)
        }

        /**
         * Asks to stop the app, as its menu entry does.
         */
        @JvmStatic
        fun forwardStopApk(frag: ProfileOwnerHomeFrag, appInfo: AppInfo) {
            frag.stopApk(appInfo)
        }

        /**
         * The cancel buttons of the uninstall, stop and clear popups do nothing.
         */
        @JvmStatic
        fun doNothingOnClearApk() {
        }

        @JvmStatic
        fun doNothingOnUnInstallApk() {
        }

        @JvmStatic
        fun doNothingOnStopApk() {
        }
    }

    /**
     * Checks the adapter items, not ProfileAppManager, so it returns false for every package until
     * the first list load has filled the adapter.
     */
    override fun miheInstall(packageName: String): Boolean {
        return appRecyclerViewAdapter().items.firstOrNull{ it.packageName == packageName } != null
    }

    /**
     * Answers from the base-space list held in mSystemInstalledApp.
     */
    override fun systemInstall(packageName: String): Boolean {
        return mSystemInstalledApp.contains(packageName)
    }
    /**
     * The act argument is not used; the market view model gets the host activity cast to BaseAct.
     */
    override fun goToAppMarket(act: Activity, packageName: String) {
        if (blockRestrictedPackage(packageName)) return
        marketViewModel.goToAppMarket(fragmentOwner.hostActivity() as BaseAct, packageName, true)
    }


    /**
     * A package already in the profile list gets the repeat-install toast. Otherwise the confirm
     * popup runs startVerifiedProfileInstall, and its cancel action does nothing.
     */
    override fun showConfirmPopup(packageName: String, name: String, icon: Drawable, sourceDir: String, from: String) {
        if(blockRestrictedPackage(packageName)) return
        if(miheInstall(packageName)){
            Toast.message(getString(R.string.install_repeatedly_message))
        }else{
            InstallPromptPopup.showConfirmPopup(
                fragmentOwner.hostActivity(),
                File(sourceDir),
                name,
                icon,
                {
                    startVerifiedProfileInstall(packageName, name, sourceDir, from)
                },
                {},
                from,
                false,
                modeType = "work_mode"
            )
        }
    }

    /**
     * The restriction is checked again here because this runs later, from the popup's confirm
     * button. The install is handed to ProfileOwnerEmptyActivity with its own action string and
     * four extras.
     */
    private fun startVerifiedProfileInstall(pkgName: String, name: String, path: String, from: String) {
        if (blockRestrictedPackage(pkgName)) return
        val ownerActivity = fragmentOwner.hostActivity()
        val intent = Intent(ownerActivity, ProfileOwnerEmptyActivity::class.java).setAction(
            "com.hello.sandbox.profile.owner.START_PROFILE_SPACE_EMPTY_ACTIVITY"
        )
        intent.putExtra(
            "key_action_custom",
            ProConstant.ACTION_PROFILE_SPACE_INSTALL_APP
        )
        intent.putExtra("key_install_app_name", name)
        intent.putExtra("key_install_app_package_name", pkgName)
        intent.putExtra("key_install_app_source_dir", path)
        intent.putExtra("key_install_app_from", from)
        ownerActivity.startActivity(intent)
    }

    /**
     * Returns false for unrestricted packages. For a restricted one it shows the migration notice
     * and returns true, and every caller then stops.
     */
    private fun blockRestrictedPackage(pkgName: String): Boolean {
        if (!DualAppRestriction.isRestricted(pkgName)) return false
        RestrictedDualAppMigration.showBlockedNotice(fragmentOwner.hostActivity())
        return true
    }

}
