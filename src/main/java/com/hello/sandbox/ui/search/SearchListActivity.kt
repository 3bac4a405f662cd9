package com.hello.sandbox.ui.search

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import cbfg.rvadapter.RVAdapter
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd
import com.ferfalk.simplesearchview.SimpleSearchView
import com.hello.sandbox.SandBoxCore
import com.hello.sandbox.ad.ADHelper
import com.hello.sandbox.ad.ADInterstitialsViewModel
import com.hello.sandbox.ad.FeedAdViewModel
import com.hello.sandbox.restriction.DualAppRestriction
import com.hello.sandbox.restriction.RestrictedDualAppMigration
import com.hello.sandbox.suggest.OnSuggestItemClickListener
import com.hello.sandbox.suggest.SuggestAppChecker
import com.hello.sandbox.suggest.SuggestAppUtil
import com.hello.sandbox.ui.base.BaseAct
import com.hello.sandbox.ui.home.HomeAct
import com.hello.sandbox.ui.home.HomeFrag
import com.hello.sandbox.ui.home.MarketViewModel
import com.hello.sandbox.ui.home.SuggestAppInfo
import com.hello.sandbox.ui.home.SuggestAppViewModel
import com.hello.sandbox.util.SharedPrefUtils
import com.hello.sandbox.utils.AbiUtils
import injection.InjectionUtil
import java.io.File
import top.drararen.blackboxa.bean.InstalledAppBean
import top.drararen.blackboxa.databinding.ActivitySearchListBinding
import top.drararen.blackboxa.view.apps.AppsViewModel

/**
 * The app picker: the device's apps A–Z (with the suggested apps among them and feed ads between
 * them), a strip of suggested apps on top and a search field. A confirmed pick is handed back to
 * the caller as the result (extras userID, source, fromSystem, packageName, addAppMidFrom,
 * addAppFrom, addAppName); an app already in the sandbox is launched, one not on the device is
 * looked up in the market.
 */
open class SearchListActivity : BaseAct(), SuggestAppChecker, OnSuggestItemClickListener, OnSearchItemClickListener {

    val binding: ActivitySearchListBinding by lazy { ActivitySearchListBinding.inflate(layoutInflater) }

    /** Where the picker was opened from (e.g. "homepage_but"), handed back as addAppMidFrom. */
    var mAddAppMidFrom: String? = null

    private lateinit var mAdapter: SearchAdapter
    private lateinit var mHeaderAdapter: RVAdapter<SuggestAppInfo>
    private lateinit var installAppViewModel: InstallAppViewModel
    private lateinit var suggestAppViewModel: SuggestAppViewModel
    private val marketViewModel: MarketViewModel by lazy { createViewModel(MarketViewModel::class.java) }
    private var feedAdViewModel: FeedAdViewModel? = null
    private var aDInterstitialsViewModel: ADInterstitialsViewModel? = null
    private var allApps: List<InstalledAppBean> = emptyList()
    private var query = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        mAddAppMidFrom = intent.getStringExtra(KEY_FROM)
        binding.vnNavigationbar.setTitle("添加应用")
        binding.vnNavigationbar.setLeftIconOnClick { finish() }

        mAdapter = SearchAdapter(this, this, this)
        binding.listView.adapter = mAdapter
        binding.listView.isFastScrollEnabled = true

        mHeaderAdapter = RVAdapter(this, HeaderAdapter(this))
        binding.rvHeader.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        mHeaderAdapter.bind(binding.rvHeader)

        binding.searchView.setOnQueryTextListener(object : SimpleSearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String) = showApps(query)
            override fun onQueryTextChange(newText: String) = showApps(newText)
            override fun onQueryTextCleared() = showApps("")
        })

        if (ADHelper.adEnabled(ADHelper.AD_ID_FEED, ADHelper.AD_SLOT_TAG_FEED)) {
            feedAdViewModel = createViewModel(FeedAdViewModel::class.java).also { vm ->
                vm.tTFeedAdLoadDoneObserver.observe(this) { fillFeedAds() }
                vm.tTFeedAdDislikeObserver.observe(this) { mAdapter.removeAdItem(it) }
            }
        }

        marketViewModel.marketIntent.observe(this) { marketIntent ->
            hideLoading()
            com.hello.sandbox.util.MarketHelper.gotoMarket(this, marketIntent)
        }

        installAppViewModel = createViewModel(InstallAppViewModel::class.java)
        installAppViewModel.appsLiveData.observe(this) { list ->
            sendUpdateMessageToProfileOwner(list ?: emptyList())
            allApps = SuggestAppUtil.insertSuggestApp(this, list ?: emptyList())
                .sortedWith(compareBy({ it.firstLetter == "#" }, { it.firstLetter }, { it.name }))
            showApps(query)
            fillFeedAds()
        }
        loadInstalledApps(intent.getBooleanExtra(KEY_ONLY_SHOW_XP, false))

        suggestAppViewModel = ViewModelProvider(this, SuggestAppUtil.suggestAppsFactory).get(SuggestAppViewModel::class.java)
        suggestAppViewModel.searchSuggestLiveData.observe(this) { list ->
            mHeaderAdapter.setItems(list ?: emptyList(), true, true)
            binding.rvHeader.visibility = if (list.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
        suggestAppViewModel.previewSuggestAndDefaultAppList(true)
        // The profile's picker gets the packages already in its space with the intent.
        val profileInstalled = intent.getStringArrayListExtra("key_sys_installed_packages")
        if (profileInstalled != null) {
            suggestAppViewModel.getProfileOwnerSearchSuggestAppList(profileInstalled)
        } else {
            suggestAppViewModel.getSearchSuggestAppList()
        }
    }

    /**
     * Lists the device's own (non-system) apps off the main thread, keeps the list for the home
     * suggestions (InstallAppViewModel.saveInstalledList) and posts it to the screen.
     */
    private fun loadInstalledApps(onlyShowXp: Boolean) {
        installAppViewModel.launchOnUI {
            val repository = InjectionUtil.appsRepository
            repository.refreshInstalledApps(false)
            val apps = synchronized(repository.apps) {
                repository.apps.filter { it.packageName != packageName && (!onlyShowXp || it.isSystem) }
            }
            val list = apps.map {
                InstalledAppBean(it.name, it.icon, it.packageName, it.label, miheInstall(it.packageName),
                    AbiUtils.isSupport32Only(File(it.label)))
            }
            installAppViewModel.saveInstalledList(list)
            installAppViewModel.appsLiveData.postValue(list)
        }
    }

    /** Shows the apps whose name or package contains [text]. */
    private fun showApps(text: String) {
        query = text
        mAdapter.setItems(allApps.filter {
            it.name.contains(text, ignoreCase = true) || it.packageName.contains(text, ignoreCase = true)
        })
        mAdapter.notifyDataSetChanged()
    }

    /** Puts a ready feed ad on every feedAdGap()-th row that has none yet. */
    private fun fillFeedAds() {
        val vm = feedAdViewModel ?: return
        val gap = ADHelper.feedAdGap()
        if (gap <= 0) return
        var pos = 0
        while (pos < mAdapter.appList.size) {
            val bean = mAdapter.appList[pos]
            if (bean.adView == null) {
                bean.adView = vm.getFeedAd(this) ?: break
            }
            pos += gap
        }
        mAdapter.notifyDataSetChanged()
    }

    override fun onSearchItemClick(view: View, bean: InstalledAppBean) {
        if (DualAppRestriction.isRestricted(bean.packageName)) {
            showRestrictedAppNotice()
            return
        }
        if (miheInstall(bean.packageName)) {
            launchApk(bean.packageName, bean.name, bean.sourceDir)
        } else if (!systemInstall(bean.packageName)) {
            goToAppMarket(this, bean.packageName)
        } else {
            val icon: Drawable = bean.icon
                ?: SandBoxCore.getPackageManager().getApplicationIcon(bean.packageName)
            showConfirmPopup(bean.packageName, bean.name, icon, bean.sourceDir, "app_list")
        }
    }

    override fun onSuggestItemClick(view: View, item: SuggestAppInfo, position: Int) {
        if (DualAppRestriction.isRestricted(item.packageName)) {
            showRestrictedAppNotice()
            return
        }
        val sourceDir = SuggestAppUtil.getSourceDir(this, item.packageName)
        if (miheInstall(item.packageName)) {
            launchApk(item.packageName, item.name, sourceDir ?: "")
        } else if (systemInstall(item.packageName) && sourceDir != null) {
            val icon = item.drawableRes ?: SandBoxCore.getPackageManager().getApplicationIcon(item.packageName)
            showConfirmPopup(item.packageName, item.name, icon, sourceDir, "search_recommend")
        } else {
            goToAppMarket(this, item.packageName)
            // The home screen offers to add it once the market has installed it.
            SharedPrefUtils.saveData(this, HomeFrag.SUGGEST_INSTALL_APP_NAME, item.name)
            SharedPrefUtils.saveData(this, HomeFrag.SUGGEST_INSTALL_APP_PACKAGE_NAME, item.packageName)
        }
    }

    override fun systemInstall(packageName: String): Boolean = try {
        packageManager.getPackageInfo(packageName, 0) != null
    } catch (e: Exception) {
        false
    }

    override fun miheInstall(packageName: String): Boolean {
        return SandBoxCore.get().isInstalled(packageName, HomeAct.userID)
    }

    override fun launchApk(packageName: String, appName: String, sourceDir: String) {
        if (DualAppRestriction.isRestricted(packageName)) {
            showRestrictedAppNotice()
            return
        }
        val appsViewModel = ViewModelProvider(this, InjectionUtil.getAppsFactory()).get(AppsViewModel::class.java)
        appsViewModel.launchLiveData.observe(this) { finish() }
        appsViewModel.launchApk(packageName, HomeAct.userID)
    }

    override fun showConfirmPopup(packageName: String, name: String, icon: Drawable, sourceDir: String, from: String) {
        if (DualAppRestriction.isRestricted(packageName)) {
            showRestrictedAppNotice()
            return
        }
        InstallPromptPopup.showConfirmPopup(this, File(sourceDir), name, icon, {
            setResult(RESULT_OK, Intent()
                .putExtra("userID", HomeAct.userID)
                .putExtra("source", sourceDir)
                .putExtra("fromSystem", true)
                .putExtra("packageName", packageName)
                .putExtra("addAppMidFrom", mAddAppMidFrom)
                .putExtra("addAppFrom", from)
                .putExtra("addAppName", name))
            finish()
        }, {}, from, true)
    }

    override fun goToAppMarket(act: Activity, packageName: String) {
        if (DualAppRestriction.isRestricted(packageName)) {
            showRestrictedAppNotice()
            return
        }
        if (ADHelper.adEnabled(ADHelper.AD_ID_INTERSTITIAL, "ad_slot_tag_add_app")) {
            showLoading()
            loadAdInterstitials {
                it?.run { marketViewModel.goToAppMarket(this@SearchListActivity, packageName) }
            }
        } else {
            marketViewModel.goToAppMarket(this, packageName)
        }
    }

    /** The profile's picker tells the profile which apps the device has; here nothing to do. */
    open fun sendUpdateMessageToProfileOwner(appList: List<InstalledAppBean>) {}

    fun showRestrictedAppNotice() {
        RestrictedDualAppMigration.showBlockedNotice(this)
    }

    /** Loads and shows an interstitial ad; [observer] gets the show result (null when reset). */
    fun loadAdInterstitials(observer: Observer<Pair<Boolean, TTFullScreenVideoAd?>?>) {
        val vm = aDInterstitialsViewModel
            ?: ADInterstitialsViewModel.newViewModel(this, "ad_install_app").also { aDInterstitialsViewModel = it }
        vm.adShowComplete.value = null
        vm.adShowComplete.removeObservers(this)
        vm.adShowComplete.observe(this, observer)
        vm.loadAndShowAd(this, ADHelper.AD_ID_INTERSTITIAL, "ad_slot_tag_add_app")
    }

    override fun onDestroy() {
        mAdapter.destroyAdView()
        aDInterstitialsViewModel?.destroy()
        super.onDestroy()
    }

    companion object {
        private const val KEY_ONLY_SHOW_XP = "onlyShowXp"
        private const val KEY_FROM = "from"

        /**
         * [onlyShowXp] lists only the device's Xposed modules; [from] tells where the picker was
         * opened from.
         */
        @JvmStatic
        fun getIntent(context: Context, onlyShowXp: Boolean, from: String): Intent {
            return Intent(context, SearchListActivity::class.java)
                .putExtra(KEY_ONLY_SHOW_XP, onlyShowXp)
                .putExtra(KEY_FROM, from)
        }

        /** Hands the search result on to the observing callback. */
        @JvmStatic
        fun invokeSearchResultCallback(callback: Function1<Any?, Unit>, value: Any?) {
            callback.invoke(value)
        }

        /** Hands the search state on to the observing callback. */
        @JvmStatic
        fun invokeSearchStateCallback(callback: Function1<Any?, Unit>, value: Any?) {
            callback.invoke(value)
        }
    }
}
