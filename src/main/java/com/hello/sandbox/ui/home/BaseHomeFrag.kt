/*
 * Provides the shared home-screen fragment that subclasses fill with data. It inflates the home
 * layout, wires the help and settings entries, and binds two RecyclerViews through RVAdapter: a
 * four-column grid of sandbox apps and a horizontal strip of suggested apps. A reward-video flow
 * lets the user earn an ad-free day: showRewardVideoAd records the reward amount in rewardCount,
 * lazily creates the RewardAdViewModel and loads an ad, and that view model's observers show the
 * ad, persist the count and refresh the button text. Exposure of the suggested apps is reported to
 * analytics when the strip stops scrolling, on resume, and when the page becomes visible.
 * Subclasses supply data loading and the stop, uninstall and clear actions that the long-press
 * menu invokes.
 */
package com.hello.sandbox.ui.home

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.PopupMenu
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cbfg.rvadapter.RVAdapter
import com.lxj.xpopup.core.PopupInfo
import com.lxj.xpopup.util.XPopupUtils

import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import com.hello.miheapp.R
import com.hello.sandbox.Constant
import com.hello.sandbox.ad.ADHelper
import com.hello.sandbox.ad.ADInterstitialsViewModel
import com.hello.sandbox.ad.RewardAdViewModel
import com.hello.sandbox.autotracker.SensorsAnalyticsSdkHelper
import com.hello.sandbox.common.util.CollectionUtil
import com.hello.sandbox.common.util.MetricsUtil
import com.hello.sandbox.common.util.ToastUtil
import com.hello.sandbox.common.util.ViewUtil
import com.hello.sandbox.common.util.LayoutUtil
import com.hello.sandbox.profile.owner.utils.Util
import com.hello.sandbox.suggest.OnSuggestItemClickListener
import com.hello.sandbox.suggest.SuggestAppChecker
import com.hello.sandbox.ui.WebviewAct
import com.hello.sandbox.ui.appIcon.ChangeAppIconActivity
import com.hello.sandbox.ui.base.BaseFragment
import com.hello.sandbox.ui.password.SettingPasswordActivity
import com.hello.sandbox.ui.screen.ScreenOrientationActivity
import com.hello.sandbox.ui.upgrade.UpgradeAppViewModel
import com.hello.sandbox.ui.upgrade.UpgradeChecker
import com.hello.sandbox.user.UserManager
import com.hello.sandbox.util.ChannelHelper
import com.hello.sandbox.util.GuideFirstShowUtil
import com.hello.sandbox.util.MarketHelper
import com.hello.sandbox.util.SharedPrefUtils
import com.hello.sandbox.util.TimeHelper
import com.hello.sandbox.util.WorkModeUtil
import com.hello.sandbox.view.BasePopup
import com.hello.sandbox.view.HandleAppPopup
import com.hello.sandbox.view.PaddingDecoration
import com.hello.sandbox.view.SpacesDecoration
import com.hello.sandbox.view.showPopup

import app.model.AppInfo

import java.util.ArrayList

import org.json.JSONObject

import util.StringUtil

import com.hello.sandbox.common.ui.Toast

import top.drararen.blackboxa.app.App
import top.drararen.blackboxa.databinding.FragmentHomeBinding

/**
 * The fragment is its own OnSuggestItemClickListener and SuggestAppChecker, which is why
 * onViewCreated passes `this` twice to SuggestAdapter.
 */
abstract class BaseHomeFrag : BaseFragment(), OnSuggestItemClickListener, SuggestAppChecker {
    /**
     * Holds the amount that will be saved when a reward is granted. showRewardVideoAd sets it to 1
     * or 3 before loading, and the reward observer reads it later.
     */
    @JvmField
    protected var rewardCount = 0
    /**
     * Assigned in onCreateView, so every method that touches views requires onCreateView to have
     * run first.
     */
    lateinit var binding: FragmentHomeBinding
    /**
     * Becomes true only as the last step of onViewCreated, so setUserVisibleHint never reaches the
     * binding or adapters before they exist.
     */
    private var mCreated = false
    /**
     * The last visible range reported with isVisible = false. trackHomeSuggest compares against it
     * by package to avoid reporting the same range twice.
     */
    var mTrackSuggestAppList: List<SuggestAppInfo> = ArrayList()
    /**
     * trackHomeSuggest indexes this list with layout-manager positions, so it must hold the
     * suggested apps in display order.
     */
    var mSuggestAppList: List<SuggestAppInfo> = ArrayList()
    /**
     * Stays null until the first reward-ad request, which is why onDestroy reaches it through safe
     * calls.
     */
    private var rewardAdViewModel: RewardAdViewModel? = null
    private var aDInterstitialsViewModel: ADInterstitialsViewModel? = null
    /**
     * Both adapters are created in onViewCreated. Calling the accessor methods before then throws
     * an uninitialized-property exception.
     */
    private lateinit var mAdapter: RVAdapter<AppInfo>
    private lateinit var mSuggestAdapter: RVAdapter<SuggestAppInfo>
    lateinit var marketViewModel: MarketViewModel
    /**
     * Subclass hooks: stop, uninstall and clear come from the long-press menu, initData runs at
     * the end of view setup, and updateSuggestData runs on every resume.
     */
    abstract fun unInstallApk(appInfo: AppInfo)
    abstract fun initData()
    abstract fun stopApk(appInfo: AppInfo)
    abstract fun clearApk(appInfo: AppInfo)
    abstract fun updateSuggestData()

    /**
     * Casts the host to HomeAct, so this throws ClassCastException if the fragment is hosted by
     * any other activity.
     */
    fun hideLoading() {
        (requireActivity() as HomeAct).hideLoading()
    }
    /**
     * Wires default targets for the secret and icon entries first. On Xiaomi channels it then
     * re-registers those same two views with a different icon, label and target, so the Xiaomi
     * block must stay after the defaults.
     */
    private fun initCommon() {
        //设置秘钥
        ViewUtil.singleClickListener(binding.ilHomeCenterLayout.imageSetSecret) { v ->
            startActivity(Intent(v.context, SettingPasswordActivity::class.java))
        }
        //修改应用图
        ViewUtil.singleClickListener(binding.ilHomeCenterLayout.imageChangeIcon) { v ->
            startActivity(Intent(v.context, ChangeAppIconActivity::class.java))
        }
        //常见问题
        ViewUtil.singleClickListener(binding.ilHomeCenterLayout.imageCommonProblem) { onHomeViewClick(this, it) }

        //新手教程
        ViewUtil.singleClickListener(binding.ilHomeCenterLayout.imageTutorial) { onHomeViewClick(this, it) }

        binding.ilHomeCenterLayout.centerExtraEntryTip.visibility = View.VISIBLE
        binding.ilHomeCenterLayout.centerExtraEntry.visibility = View.VISIBLE
        //切换横竖屏
        if (ChannelHelper.isXiaomi()) {
            binding.ilHomeCenterLayout.imageSetSecret.setImageResource(R.drawable.home_rotate_screen)
            binding.ilHomeCenterLayout.tvSetSecret.text = "屏幕翻转"
            ViewUtil.singleClickListener(binding.ilHomeCenterLayout.imageSetSecret) { v ->
                startActivity(Intent(v.context,
                    ScreenOrientationActivity::class.java))
            }
            binding.ilHomeCenterLayout.imageChangeIcon.setImageResource(R.drawable.home_set_secret)
            binding.ilHomeCenterLayout.tvChangeIcon.text = "应用锁"
            ViewUtil.singleClickListener(binding.ilHomeCenterLayout.imageChangeIcon) { v ->
                startActivity(Intent(v.context, SettingPasswordActivity::class.java))
            }
        }
        // INVISIBLE hides the tip but keeps its layout space, unlike GONE.
        if (ChannelHelper.isOppo() || ChannelHelper.isVivo()) binding.tvMyAppsTip.visibility = View.INVISIBLE
        //联系客服
        ViewUtil.singleClickListener(binding.rlService) { onHomeViewClick(this, it) }

        // Only records an exposure event here. Whether the look-ad button is actually shown is
        // decided separately in setUpLookAd.
        if (ADHelper.serverADSwitch()&&ADHelper.enableAdForChannel()){
            if (ADHelper.adSlotEnable(ADHelper.AD_REWARD_VIDEO_AD,
                    "ad_slot_tag_no_ad_by_view_ad")) {
                SensorsAnalyticsSdkHelper.getInstance().trackMV("inspirational_ad_popup")
            }
        }

        setTvLookAdButtonText()
        //看广告免广告
        ViewUtil.singleClickListener(binding.tvLookAd) {
                // Flow by stored count: at 0, a confirm popup asks before loading one video; at 1
                // or 2, one video loads directly. In both cases the free-ad hint is removed right
                // away, not after the reward.
                val readLookRewardViewCount = ADHelper.readLookRewardViewCount()
                // A stored count of 3 or more means the full-day privilege is already granted, so no ad is
                // loaded.
                if (readLookRewardViewCount >= 3) {
                    ToastUtil.message("全天免广告特权已发")
                    return@singleClickListener
                }
                if (readLookRewardViewCount == 0) {
                    BasePopup(fragmentOwner.hostActivity(),
                        "看视频免广告",
                        "您只需观看3个激励视频，就可全天无广告打扰，是否观看？",
                        { onLookAdPopupConfirm() },
                        { doNothingOnClick() },
                        "确认",
                        "取消"
                    ).showPopup(fragmentOwner.hostActivity())
                } else {
                    showRewardVideoAd(1)
                }
                PopupCommonFreeAd.remove(binding)
            }
    }

    private fun doNothingOnClick() {

    }

    /**
     * Returns early on later calls, so the two observers below are registered only once and every
     * later request reuses the same view model.
     */
    private fun initRewardAdViewModel(){
        if (rewardAdViewModel!=null) return
        rewardAdViewModel = RewardAdViewModel.newViewModel(this,
            "ad_reward")

        // This observer first hides the loading dialog that showRewardVideoAd opened. A null ad
        // means loading failed.
        rewardAdViewModel!!.rewardVideoAd.observe(this) { mttRewardVideoAd: TTRewardVideoAd? ->
            fragmentOwner.hideLoading()
            if (mttRewardVideoAd == null) {
                ToastUtil.message("获取广告失败，请检查网络")
            } else {
                rewardAdViewModel!!.showRewardVideoAd(mttRewardVideoAd,
                    fragmentOwner.hostActivity(),
                    ADHelper.AD_REWARD_VIDEO_AD,
                    "ad_slot_tag_no_ad_by_view_ad")
            }
        }
        // Example: with a stored count of 1, a tap sets rewardCount to 1. Once the reward arrives,
        // the count is saved and the button text is rebuilt from the stored value.
        rewardAdViewModel!!.reward.observe(this) { rewarded: Boolean? ->
                if (rewarded!!) {
                    // Adds the count requested by the last showRewardVideoAd call (1 or 3) to the
                    // day's stored count.
                    ADHelper.saveLookRewardViewCount(rewardCount)
                    setTvLookAdButtonText()
                    PopupCommonFreeAd.remove(binding)
                    // Broadcasts the granted amount under key_look_reward_view_count through
                    // Util.notifyDataChange.
                    Util.notifyDataChange(
                        App.mContext
                    ) {
                        val bundle = Bundle()
                        bundle.putInt("key_look_reward_view_count", rewardCount)
                        bundle
                    }
                }
            }
    }
    private fun onLookAdPopupConfirm() {
        showRewardVideoAd(1)
    }

    fun appRecyclerView(): RecyclerView {
        return binding.recyclerView
    }
    fun appRecyclerViewAdapter(): RVAdapter<AppInfo> {
        return mAdapter
    }

    /**
     * Hidden apps get no menu. The menu listener returns true for every item, including the
     * system-app case that only shows a toast instead of uninstalling.
     */
    private fun setOnLongClick() {
        appRecyclerViewAdapter().itemLongClickListener = { v: View, data: AppInfo, position: Int ->
            if (!data.isHidden) {
                val menu = PopupMenu(requireContext(), v)
                menu.inflate(R.menu.app_menu)
                menu.setOnMenuItemClickListener { item: MenuItem ->
                    when (item.itemId) {
                        R.id.app_stop -> stopApk(data)
                        R.id.app_remove -> {
                            if (data.isSystem) {
                                Toast.message(R.string.uninstall_module_toast)
                                return@setOnMenuItemClickListener true
                            }
                            unInstallApk(data)
                        }
                        R.id.app_clear -> clearApk(data)
                        else -> {}
                    }
                    true
                }
                menu.show()
            }
        }
    }

    /**
     * The local rewardCount shadows the field and holds the stored daily count. For example, a
     * stored count of 2 shows the "2/3" form, while 3 or more shows the fixed ad-free text.
     */
    private fun setTvLookAdButtonText() {
        val rewardCount = ADHelper.readLookRewardViewCount()
        binding.tvLookAd.text = if (rewardCount >= 3) "全天已免广告" else "看视频免广告" + rewardCount + "/3"
    }


    /**
     * The button becomes visible only when the server switch, channel, reward slot and new-user
     * checks all pass and guestId is non-empty. Otherwise control falls through to hide it and
     * remove the hint. The offer popup additionally requires a count below 3, permission from
     * GuideFirstShowUtil, and the key_reward_video_guide preference, which defaults to true.
     */
    private fun setUpLookAd() {
        if (ADHelper.serverADSwitch()&&ADHelper.enableAdForChannel()){
            if (ADHelper.adSlotEnable(ADHelper.AD_REWARD_VIDEO_AD,
                    "ad_slot_tag_no_ad_by_view_ad")&&ADHelper.adEnableForNewUser()) {
                if (!StringUtil.isEmpty(UserManager.getInstance().guestId)){
                    binding.tvLookAd.visibility = View.VISIBLE
                    if (!StringUtil.isEmpty(UserManager.getInstance().guestId)&&
                        ADHelper.readLookRewardViewCount() < 3&&
                        GuideFirstShowUtil.canShowCommonFreeAdPopup(fragmentOwner.hostActivity())&&
                        SharedPrefUtils.getBooleanWithDefault(App.mContext,
                            "key_reward_video_guide",true)) {
                        PopupCommonFreeAd.show(binding)
                        BasePopup(
                            fragmentOwner.hostActivity(),
                            "全天免广告福利",
                            "幸运的你被福利砸中啦！您只需看1个激励视频，就可享受全天免广告福利，是否现在观看领取福利？", { onLookAdRewardConfirm() }, { onLookAdRewardCancel() },
                            "确认", "取消"
                        ).showPopup(fragmentOwner.hostActivity())
                    }
                    // Returning here skips the hide-and-remove steps at the end of the method.
                    return
                }
            }
        }
        binding.tvLookAd.visibility = View.GONE
        PopupCommonFreeAd.remove(binding)
    }

    /**
     * This offer requests 3 in one video. From a stored count of 0, the saved total reaches the
     * threshold of 3, so later taps only show the ad-free toast.
     */
    private fun onLookAdRewardConfirm() {
       showRewardVideoAd(3)
    }

    private fun onLookAdRewardCancel() {

    }

    /**
     * The field must be set before loading so the reward observer saves this amount.
     * initRewardAdViewModel must run before the non-null assertion below.
     */
    private fun showRewardVideoAd(rewardCount: Int) {
        this.rewardCount = rewardCount
        initRewardAdViewModel()

        SensorsAnalyticsSdkHelper.getInstance()
            .trackMC("inspirational_ad_click")
        fragmentOwner.showLoading(getString(R.string.pull_ad_from_server))
        rewardAdViewModel!!.loadRewardVideoAd(
            fragmentOwner.hostActivity(),
            ADHelper.AD_REWARD_VIDEO_AD
        )
    }

    /**
     * Destroys the mediation manager of the last loaded reward ad, if any, and the interstitial
     * view model before the fragment itself is torn down.
     */
    override fun onDestroy() {
        rewardAdViewModel?.rewardVideoAd?.value?.mediationManager?.destroy()
        aDInterstitialsViewModel?.destroy()
        super.onDestroy()
    }

    /**
     * Runs on every resume because the stored reward count can change while the fragment is away.
     * Suggestion exposure is reported only while the page is the visible one.
     */
    override fun onResume() {
        super.onResume()
        setUpLookAd()
        if (userVisibleHint) {
            trackHomeSuggest(suggestRecyclerView(), true)
        }
        updateSuggestData()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflates with no parent and attachToRoot false; the fragment manager attaches the
        // returned root itself.
        binding = FragmentHomeBinding.inflate(inflater, null, false)
        return binding.root
    }

    /**
     * Order matters: initCommon needs the binding, each adapter must exist before its init method
     * attaches it, initData runs once both adapters are bound, and mCreated is set last.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initCommon()

        mSuggestAdapter = RVAdapter(requireContext(), SuggestAdapter(this, this))
        mSuggestAdapter.bind(suggestRecyclerView())
        initSuggested()

        mAdapter = RVAdapter(requireContext(), AppsAdapter())
        mAdapter.bind(appRecyclerView())
        initSandBoxApp()

        initData()

        marketViewModel = ViewModelProvider(this).get(MarketViewModel::class.java)
        // Hides the loading dialog and then opens the market with the delivered intent, which may
        // be null.
        marketViewModel.marketIntent.observe(this) { intent: Intent? ->
            fragmentOwner.hideLoading()
            MarketHelper.gotoMarket(fragmentOwner.hostActivity(), intent)
        }

        mCreated = true
    }

    /**
     * Open for overriding. An override that skips setOnLongClick loses the stop, uninstall and
     * clear menu.
     */
    open fun initSandBoxApp() {
        appRecyclerView().adapter = mAdapter
        appRecyclerView().layoutManager = GridLayoutManager(requireContext(), 4)
        setOnLongClick()
    }

    open fun initSuggested() {
        suggestRecyclerView().layoutManager = LinearLayoutManager(requireContext())
        (suggestRecyclerView().layoutManager as LinearLayoutManager).orientation =
            LinearLayoutManager.HORIZONTAL

        //设置间距
        val screenWidth = LayoutUtil.screenWidth()
        val left = MetricsUtil.DP_10
        // Sizes the gaps so 4.5 items of 68dp fit beside a 10dp inset. Example at density 3 on a
        // 1080px screen: (1080 − 30 − 204 × 4.5) / 4 = 33px, and toInt truncates any fraction.
        val space = (screenWidth - left - MetricsUtil.dp(68f) * 4.5) / 4
        suggestRecyclerView().addItemDecoration(
            SpacesDecoration(
                0,
                space.toInt()
            )
        )
        suggestRecyclerView().addItemDecoration(
            PaddingDecoration(
                0,
                MetricsUtil.DP_10,
                MetricsUtil.DP_10
            )
        )
        suggestRecyclerView().adapter = mSuggestAdapter
        // Reports exposure only when scrolling settles, not on every scroll frame.
        suggestRecyclerView().setOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    trackHomeSuggest(recyclerView, true)
                }
            }
        })
    }

    fun suggestRecyclerView(): RecyclerView {
        return binding.suggestRecyclerView
    }

    fun suggestRecyclerViewAdapter(): RVAdapter<SuggestAppInfo> {
        return mSuggestAdapter
    }

    /**
     * Skips the check if the last successful one was on the same day. The timestamp is saved only
     * when non-null info arrives, so failed checks are retried on the next call.
     */
    fun checkNewVersionAndShowDialog() {
        val lastRequestTime = SharedPrefUtils.getLongData(requireContext(), KEY_UPGRADE_REQUEST_TIME)
        if (TimeHelper.isSameDay(System.currentTimeMillis(), lastRequestTime)) return
        //检查版本更新
        val appUpgradeViewModel = ViewModelProvider(this)[UpgradeAppViewModel::class.java]
        appUpgradeViewModel.checkAppUpgradeInfo()
        appUpgradeViewModel.upgradeModel.observe(
        this){ upgradeInfo ->
            if (upgradeInfo == null) {
            } else {
                //防止每次只要进入app就会来检查
                SharedPrefUtils.saveData(requireContext(),
                    KEY_UPGRADE_REQUEST_TIME,
                    System.currentTimeMillis())
                if (UpgradeChecker.hasNewVersion(upgradeInfo)) {
                    UpgradeChecker.showAppUpgradePopUp(requireContext(), upgradeInfo)
                }
            }
        }
    }

    /**
     * Each call resets both LiveData values to null and drops this fragment's earlier observers
     * before attaching the new ones. This keeps a previous load's result from being delivered to
     * the new callbacks.
     */
    fun loadAdInterstitials(mObserver: Observer<Pair<Boolean?, TTFullScreenVideoAd?>?>?,
                            adLoaded: Observer<Boolean?>? = null) {
        if (aDInterstitialsViewModel ==null){
           aDInterstitialsViewModel =  ADInterstitialsViewModel
                .newViewModel(this, "ad_install_app")
        }
        aDInterstitialsViewModel?.adShowComplete?.value = (null)
        aDInterstitialsViewModel?.adShowComplete?.removeObservers(this)
        if (mObserver != null) {
            aDInterstitialsViewModel?.adShowComplete?.observe(this, mObserver)
        }

        aDInterstitialsViewModel?.adLoaded?.value = (null)
        aDInterstitialsViewModel?.adLoaded?.removeObservers(this)
        if (adLoaded != null) {
            aDInterstitialsViewModel?.adLoaded?.observe(this, adLoaded)
        }

        aDInterstitialsViewModel?.loadAndShowAd(fragmentOwner.hostActivity(),
            ADHelper.AD_ID_INTERSTITIAL,
            "ad_slot_tag_add_app")
    }

    /**
     * The framework may call this before the view exists, so the mCreated guard protects the
     * binding and adapter accesses.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (mCreated && isVisibleToUser) {
            trackHomeSuggest(suggestRecyclerView(), true)
            setUpLookAd()
        }
    }

    /**
     * Configures the popup so it cannot be dragged, is 40dp narrower than the app width, is
     * destroyed on dismiss, and ignores outside touches and the back button.
     */
    fun showXPopup(popup: HandleAppPopup) {
        popup.popupInfo = PopupInfo().apply {
            enableDrag = false
            maxWidth = XPopupUtils.getAppWidth(requireContext()) - XPopupUtils.dp2px(
                requireContext(),
                40f
            )
            isDestroyOnDismiss = true
            isDismissOnTouchOutside = false
            isDismissOnBackPressed = false
        }
        popup.show()
    }

    /**
     * With isVisible true, every visible item is reported on each call. With false, items are
     * reported only when the visible set differs by package from the last one reported. Event
     * names are 1-based, so position 0 yields home_page_recommend_app_1_MV.
     */
    fun trackHomeSuggest(recyclerView: RecyclerView, isVisible: Boolean) {
        val suggestApps = mSuggestAppList.toTypedArray()
        val suggestAppsSize = suggestApps.size
        val layoutManager = recyclerView.layoutManager as LinearLayoutManager
        var firstVisibleItem = layoutManager.findFirstVisibleItemPosition()
        var lastVisibleItem = layoutManager.findLastVisibleItemPosition()
        // A value of -1 means no item is visible, for example when the list is empty or not yet
        // laid out.
        if (lastVisibleItem > -1 && firstVisibleItem > -1) {
            // Clamps the range to the list. For example, 3 apps with positions 0..4 reported
            // visible are read as 0..2.
            if (lastVisibleItem > suggestAppsSize - 1) {
                lastVisibleItem = suggestAppsSize - 1
            }
            val appInfoList = ArrayList<SuggestAppInfo>()
            for (i in firstVisibleItem..lastVisibleItem) {
                val suggestAppInfo = suggestApps[i]
                appInfoList.add(suggestAppInfo)
                if (isVisible) {
                    SensorsAnalyticsSdkHelper.getInstance().trackMV(
                        "home_page_recommend_app_" + (i + 1) + "_MV",
                        JSONObject().put("app_name", suggestAppInfo.name)
                    )
                }
            }
            if (!isVisible && !CollectionUtil.equals(appInfoList,
                    mTrackSuggestAppList) { local, request -> isSamePackage(local, request) }) {
                mTrackSuggestAppList = appInfoList
                for (i in firstVisibleItem..lastVisibleItem) {
                    val suggestAppInfo = suggestApps[i]
                    SensorsAnalyticsSdkHelper.getInstance().trackMV(
                        "home_page_recommend_app_" + (i + 1) + "_MV",
                        JSONObject().put("app_name", suggestAppInfo.name)
                    )
                }
            }
        }
    }

    companion object {
        /**
         * The home page's help entries (also the shared click dispatcher's target): common problems,
         * the beginner tutorial and customer service.
         */
        @JvmStatic
        fun onHomeViewClick(frag: BaseHomeFrag, view: View) {
            // View ids other than the three handled cases do nothing. The common-problem entry
            // also records a show count and removes its hint popup.
            val context = frag.requireContext()
            when (view.id) {
                R.id.image_common_problem -> {
                    WebviewAct.start(context, Constant.URL_APP_QUESTION, "常见问题")
                    GuideFirstShowUtil.recordCommonProblemPopupShowCount(context)
                    PopupCommonProblem.remove(frag.binding)
                }
                R.id.image_tutorial -> {
                    // Picks the tutorial URL by whether work mode has been added.
                    val urlAppTutorial = if (WorkModeUtil.isWorkModeAdded(
                            App.app)
                    ) Constant.URL_APP_TUTORIAL_PRO else Constant.URL_APP_TUTORIAL
                    WebviewAct.start(context, urlAppTutorial, "新手教程")
                }
                R.id.rl_service -> {
                    WebviewAct.start(context, Constant.URL_APP_FEEDBACK, "联系客服")
                }
            }
        }

        /**
         * Preference key under which the time in milliseconds of the last successful upgrade check
         * is stored.
         */
        const val KEY_UPGRADE_REQUEST_TIME = "upgrade_request_time"
        @JvmField
        val KEY_CONFIG_OPEN_MAX_VERSION = "config_open_max_version"
        /**
         * Two suggestions count as the same when their package names match, whatever their other
         * fields hold.
         */
        @JvmStatic
        private fun isSamePackage(
            localSuggestAppInfo: SuggestAppInfo,
            requestSuggestAppInfo: SuggestAppInfo
        ): Boolean {
            return localSuggestAppInfo.packageName == requestSuggestAppInfo.packageName
        }
    }
}
