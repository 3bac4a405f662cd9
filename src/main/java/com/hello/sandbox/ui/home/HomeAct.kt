/*
 * Runs the main screen: a ViewPager2 with swiping turned off holds the home, tool-kit and "me"
 * fragments. A bottom tab bar switches between them, and a title bar offers a switch between basic
 * and pro mode. onCreate drops fragments the fragment manager restored, builds the pages, wires
 * the clicks and loads installed apps through AppsViewModel, then handles the launching intent.
 * onNewIntent sends later intents through the same handleIntent. The pager's current index is the
 * shared state: tab handlers set it, while onResume and onBackPressed read it. Checks of
 * this::class.java == HomeAct::class.java keep the tool-kit page and its tip in the exact base
 * class only.
 */
package com.hello.sandbox.ui.home

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.hello.miheapp.R
import com.hello.sandbox.ad.ADHelper
import com.hello.sandbox.ad.ADLauncherActivity
import com.hello.sandbox.autotracker.SensorsAnalyticsSdkHelper
import com.hello.sandbox.profile.owner.ProConstant
import com.hello.sandbox.util.singleClickListener
import com.hello.sandbox.profile.owner.ui.act.OpenProfileOwnerGuideActivity
import com.hello.sandbox.profile.owner.ui.act.ProfileOwnerEmptyActivity
import com.hello.sandbox.profile.owner.utils.Util
import com.hello.sandbox.restriction.DualAppRestriction
import com.hello.sandbox.restriction.RestrictedDualAppMigration
import com.hello.sandbox.ui.GameCenterAct
import com.hello.sandbox.ui.base.BaseAct
import com.hello.sandbox.ui.file.ToolKitFragment
import com.hello.sandbox.ui.guide.SwitchModeGuideHelper
import com.hello.sandbox.ui.rating.HideRatingAct
import com.hello.sandbox.ui.search.SearchListActivity
import com.hello.sandbox.util.GlideImageLoader
import com.hello.sandbox.util.GuideFirstShowUtil
import com.hello.sandbox.util.SharedPrefUtils
import com.hello.sandbox.util.WorkModeUtil
import com.hello.sandbox.view.FeedBackScorePopup
import com.hello.sandbox.view.ProModeSupportPopup
import com.hello.sandbox.view.showPopup
import injection.InjectionUtil
import mode.ModeUtil
import top.drararen.blackboxa.app.App
import top.drararen.blackboxa.app.push.PushHandler
import top.drararen.blackboxa.app.push.PushMessage
import top.drararen.blackboxa.databinding.ActivityHomeBinding
import top.drararen.blackboxa.databinding.HomeTitleViewBinding
import top.drararen.blackboxa.view.apps.AppsViewModel

open class HomeAct : BaseAct() {
    private var pendingLaunchApp: String? = null

    /**
     * Assigned in initViewModel, which onCreate calls. Reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var viewModel: AppsViewModel

    /**
     * Inflated once on first use. onCreate passes its root to setContentView, so every view access
     * goes through this same instance.
     */
    val binding: ActivityHomeBinding by lazy { ActivityHomeBinding.inflate(layoutInflater) }

    /**
     * Inflated apart from the main layout. updateHomeTitle hands its root to initNavigationbar.
     */
    val titleViewBinding: HomeTitleViewBinding by lazy { HomeTitleViewBinding.inflate(layoutInflater) }

    /**
     * Built on first use. onCreate observes its configModel, and onResume asks it to fetch config
     * data.
     */
    private val configViewModel: ConfigViewModel by lazy { createViewModel(ConfigViewModel::class.java) }

    /**
     * The list order defines the page indices. The exact HomeAct gets [home, tool kit, me];
     * subclasses get [home, me]. apkPathResult relies on index 0 being the home page.
     */
    private val fragments: MutableList<Fragment> = mutableListOf()

    /**
     * Only placed in the pager when the runtime class is exactly HomeAct. dispatchTouchEvent and
     * handleIntent touch it under the same check.
     */
    private val tookKitFragment: ToolKitFragment by lazy { ToolKitFragment() }

    companion object {
        /**
         * The user id passed both to getInstalledApps in initViewModel and to launchApk.
         */
        const val userID = 0

        /**
         * Only flags that are true become extras, and handleIntent reads missing ones as false;
         * the tab index is always written. Example: start(ctx, needFinishProMode = true,
         * startTabIndex = 1) makes handleIntent open the profile-owner empty activity and, in the
         * exact base class, move to the tool-kit page.
         */
        fun start(context: Context, startFromProfileOwner: Boolean = false,
                  needFinishProMode: Boolean = false, pushMessage: PushMessage? = null,
                  needStartProMode: Boolean = false, startTabIndex: Int = 0) {
            context.startActivity(Intent(context, HomeAct::class.java).apply {
                if (startFromProfileOwner) {
                    putExtra("start_from_profile_owner", true)
                }
                if (needFinishProMode) {
                    putExtra("key_need_finish_pro_mode", true)
                }
                if (pushMessage != null) {
                    putExtra("push_handler.push_arg", pushMessage)
                }
                if (needStartProMode) {
                    putExtra("key_need_start_pro_mode", true)
                }
                putExtra("key_start_base_space_home_act_tab", startTabIndex)
            })
        }

        /** Click target for the shared click dispatchers: the bottom tab that was tapped. */
        @JvmStatic
        fun onTabClick(act: HomeAct, view: View) {
            // Ids other than the three tabs are ignored.
            when (view.id) {
                R.id.rl_home -> act.changeToHome()
                R.id.rl_tool_kit -> act.changeToToolKit()
                R.id.rl_me -> act.changeToMe()
            }
        }
    }

    /**
     * Registered as a property initializer, so registration happens during construction, before
     * the activity is started, as the Activity Result API requires. Only RESULT_OK with non-null
     * data is handled. A missing "fromSystem" extra counts as true.
     */
    private val apkPathResult =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                if (result.resultCode == RESULT_OK) {
                    result.data?.let {
                        val filePath = it.getStringExtra("source")
                        val launch = it.getBooleanExtra("fromSystem", true)
                        val packageName = it.getStringExtra("packageName")
                        val addAppMidFrom = it.getStringExtra("addAppMidFrom")
                        val addAppFrom = it.getStringExtra("addAppFrom")
                        val addAppName = it.getStringExtra("addAppName")

                        // Returns from the let block only, so a result without a source path does
                        // nothing.
                        if (filePath == null) return@let
                        changeToHome()
                        // Casts the first page to HomeFrag. A subclass whose homeFrag returns
                        // another type would throw ClassCastException here.
                        val homeFrag = fragments[0] as HomeFrag
                        homeFrag.installApk(filePath, launch, packageName, addAppName, addAppMidFrom, addAppFrom)
                    }
                }
            }

    /**
     * Opens the search list for picking an app. Its result comes back through apkPathResult, which
     * installs through the home fragment.
     */
    open fun jumpSelectApkList(from: String) {
        val intent = SearchListActivity.getIntent(this, false, from)
        apkPathResult.launch(intent)
    }

    private fun changeToHome() {
        // Jumps without the smooth scroll animation, matching the other tab switches.
        binding.viewPager.setCurrentItem(0, false)
        updateHomeSelected()
        SensorsAnalyticsSdkHelper.getInstance().trackMV("homepage_mv")
    }

    private fun changeToMe() {
        binding.viewPager.setCurrentItem(2, false)
        updateMeSelected()
        SensorsAnalyticsSdkHelper.getInstance().trackMV("my_mv")
    }

    private fun initClickListener() {
        // The tool-kit tab also clears its red dot the first time it is tapped while visible, and
        // saves that state so onCreate no longer shows it.
        binding.rlToolKit.singleClickListener {
            SensorsAnalyticsSdkHelper.getInstance().trackMC("e_button_secret_file_mc")
            changeToToolKit()
            if (binding.imageToolKitPhotoDot.visibility == View.VISIBLE) {
                GuideFirstShowUtil.saveShowRedDotState()
                binding.imageToolKitPhotoDot.visibility = View.GONE
            }
        }
        binding.rlHome.singleClickListener {
            changeToHome()
        }
        binding.imageAdd.singleClickListener {
            GameCenterAct.startGameCenter(this)
        }
        binding.svgaImg.singleClickListener {
            jumpSelectApkList("homepage_but")
            SensorsAnalyticsSdkHelper.getInstance().trackMC("e_add_app_button_mc")
        }
        binding.rlMe.singleClickListener {
            changeToMe()
        }
        // The switch text and its animation both run the same mode switch and log the same event.
        titleViewBinding.tvSwitch.singleClickListener {
            clickSwitchMode()
            SensorsAnalyticsSdkHelper.getInstance().trackMC("e_switch_mode_topleft_mc")
        }
        titleViewBinding.svgaImg.singleClickListener {
            clickSwitchMode()
            SensorsAnalyticsSdkHelper.getInstance().trackMC("e_switch_mode_topleft_mc")
        }
    }

    /**
     * Home and me are added first, then the tool kit is inserted at index 1, giving home, tool
     * kit, me. The offscreen limit matches the page count so every page is kept alive. Turning off
     * user input means pages change only through the tab handlers.
     */
    private fun initViews() {
        fragments.add(homeFrag)
        fragments.add(meFrag)
        if (this::class.java == HomeAct::class.java){
            binding.viewPager.offscreenPageLimit = 3
            fragments.add(1, tookKitFragment)
        } else {
            binding.viewPager.offscreenPageLimit = 2
        }
        binding.viewPager.isUserInputEnabled = false
        binding.viewPager.adapter = PageAdapter(this, fragments)
        binding.viewPager.setCurrentItem(0)
        updateHomeSelected()
        // Decides between the game-center add icon and the add-app animation before any config
        // arrives.
        updateAddIcon()
    }

    /**
     * The first callback runs openBasicMode, the second openProMode.
     */
    private fun showProModeSupportPopup() {
        ProModeSupportPopup(this, {
            openBasicMode()
        }, {
            openProMode()
        }).showPopup(this, true)
    }

    private fun updateHomeSelected() {
        updateHomeBackground()
        updateHomeTitle()
    }

    private fun updateMeSelected() {
        updateMeBackGround()
        updateMeTitle()
    }

    /**
     * Sets the tab icons inline, because there is no open background method for the tool-kit tab
     * as there is for home and me.
     */
    private fun updateToolKitSelected() {
        updateToolKitTitle()
        binding.imageHome.setImageResource(R.drawable.bottom_tab_home_unselected)
        binding.imageMe.setImageResource(R.drawable.bottom_tab_me_unselected)
        binding.imageToolKit.setImageResource(R.drawable.bottom_tab_tool_kit_selected)
    }

    open fun changeToToolKit() {
        updateToolKitSelected()
        binding.viewPager.setCurrentItem(1, false)
        SensorsAnalyticsSdkHelper.getInstance().trackMV("e_button_secret_file_mv")
    }

    /**
     * If the work mode is already added, shows the switch popup; otherwise it shows the pro-mode
     * support popup. Both end in openBasicMode or openProMode.
     */
    open fun clickSwitchMode() {
        if (WorkModeUtil.isWorkModeAdded(this)) {
            SwitchModeGuideHelper.showSwitchModePopUp(this, true, {
                openBasicMode()
            }, {
                openProMode()
            })
        } else {
            showProModeSupportPopup()
        }
    }

    /**
     * Any touch anywhere first hides the tool-kit mode tip, so a tip shown by handleIntent
     * disappears at the next touch, and normal dispatch then proceeds.
     */
    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        if (this::class.java == HomeAct::class.java) {
            tookKitFragment.hideChangeModeTip()
        }
        return super.dispatchTouchEvent(event)
    }

    /**
     * Three exclusive branches in priority order: finishing pro mode, then starting pro mode, then
     * delivering a push message.
     */
    open fun handleIntent(input: Intent) {
        if (input.getBooleanExtra("key_need_finish_pro_mode", false)) {
            // Starts the profile-owner empty activity with the return-to-desktop action.
            Util.startActivity(
                    this,
                    "com.hello.sandbox.profile.owner.START_PROFILE_SPACE_EMPTY_ACTIVITY",
                    ProfileOwnerEmptyActivity::class.java
            ) { intent ->
                intent.putExtra("key_action_custom", ProConstant.ACTION_RETURN_TO_DESKTOP)
            }
            // The tab extra is only read in this branch. start() always writes it, defaulting to
            // 0.
            if (this::class.java == HomeAct::class.java &&
                    input.getIntExtra("key_start_base_space_home_act_tab", 0) == 1) {
                binding.viewPager.setCurrentItem(1)
                tookKitFragment.showChangeModeTip()
                changeToToolKit()
            }
        } else {
            if (input.getBooleanExtra("key_need_start_pro_mode", false)) {
                openProMode()
            } else {
                val pushMessage = input.getParcelableExtra<PushMessage>("push_handler.push_arg")
                // A missing push message does nothing.
                if (pushMessage != null) {
                    // the first handler that accepts the message stops the loop
                    for (handler in PushHandler.handlers) {
                        if (handler.handlePushMessage(this, pushMessage)) {
                            break
                        }
                    }
                }
            }
        }
    }

    open fun initViewModel() {
        // Uses the factory from InjectionUtil. launchApk later calls ViewModelProvider(this).get
        // without a factory and gets back this same instance from the activity's ViewModelStore.
        viewModel = ViewModelProvider(
                this,
                InjectionUtil.getAppsFactory()
        ).get(AppsViewModel::class.java)
        viewModel.getInstalledApps(HomeAct.userID)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        // Runs before initViews so fragments the system re-created do not linger next to the
        // pager's new ones.
        removeOldFragments()
        initViews()
        initClickListener()

        initViewModel()

        showTestToolTip()

        configViewModel.configModel.observe(this) { _ ->
                if (GameCenterAct.gameCenterEnable()) {
                    updateAddIcon()
                }
        }
        // Runs after initViews because the branches move the pager and use the tool-kit fragment.
        handleIntent(intent)

        // The tool-kit red dot appears only in pro mode and while the guide still reports it as
        // needed.
        if (GuideFirstShowUtil.needShowRedDot() && ModeUtil.isProMode()) {
            binding.imageToolKitPhotoDot.visibility = View.VISIBLE
        }
    }

    /**
     * Reused instances receive later start() calls here and run the same branches as onCreate.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        // Empties the saved state before super restores it, so no view or fragment state comes
        // back. This matches removeOldFragments in onCreate.
        savedInstanceState.clear()
        super.onRestoreInstanceState(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        // Outside pro mode the home tab is hidden. If the pager sits on page 0, it moves to the
        // tool-kit page so that hidden page is not the one shown.
        if (ModeUtil.isProMode()) {
            binding.rlHome.visibility = View.VISIBLE
        } else {
            if (binding.viewPager.currentItem == 0) {
                changeToToolKit()
            }
            binding.rlHome.visibility = View.GONE
        }
        // Any page other than 0, the tool kit included, is logged as the "me" view.
        if (binding.viewPager.currentItem == 0) {
            SensorsAnalyticsSdkHelper.getInstance().trackMV("homepage_mv")
        } else {
            SensorsAnalyticsSdkHelper.getInstance().trackMV("my_mv")
        }

        // Refreshes the icon when the game center became enabled while the add icon was hidden.
        if (binding.imageAdd.visibility == View.GONE && GameCenterAct.gameCenterEnable()) {
            updateAddIcon()
        }
        // The flag is only cleared when the dialog is actually shown, so a blocked dialog is
        // retried on a later resume.
        if (ADLauncherActivity.needShowFeedBackDlg) {
            if (GuideFirstShowUtil.canShowFeedBackDlg(this)) {
                ADLauncherActivity.needShowFeedBackDlg = false
                FeedBackScorePopup(this).showPopup(this)
            }
        }
        // Config is fetched whenever ads are turned off for the channel or the app is not in pro
        // mode.
        if (!ADHelper.enableAdForChannel() || !ModeUtil.isProMode()) {
            configViewModel.getConfigData()
        }
    }

    /**
     * Shows either the game-center add button or the add-app animation, never both. The animation
     * asset is loaded in both cases.
     */
    open fun updateAddIcon() {
        if (GameCenterAct.gameCenterEnable()) {
            SensorsAnalyticsSdkHelper.getInstance().trackMV("e_button_h5game_module_popup")
            binding.rlAddApp.visibility = View.VISIBLE
            binding.imageAdd.visibility = View.VISIBLE
            binding.svgaImg.visibility = View.GONE
        } else {
            binding.rlAddApp.visibility = View.GONE
            binding.imageAdd.visibility = View.GONE
            binding.svgaImg.visibility = View.VISIBLE
        }
        GlideImageLoader.getInstance().loadSVGAFromAssets(
            App.mContext, "file:///android_asset/home_bottom_pro_add.svga",
            binding.svgaImg)
    }

    open fun updateHomeBackground() {
        binding.imageHome.setImageResource(R.drawable.bottom_tab_home_selected)
        binding.imageMe.setImageResource(R.drawable.bottom_tab_me_unselected)
        binding.imageToolKit.setImageResource(R.drawable.bottom_tab_tool_kit_unselected)
    }

    /**
     * Hides the mode switch controls when pro mode cannot be opened, and only then leaves the
     * hide-rating button without a click handler. Each call sets the listener again.
     */
    open fun updateHomeTitle() {
        titleViewBinding.tvTitle.text = resources.getString(com.hello.sandbox.R.string.app_name)
        titleViewBinding.tvSwitch.text = resources.getString(R.string.home_basic_mode_title)
        GlideImageLoader.getInstance().loadSVGAFromAssets(
            App.mContext, "file:///android_asset/home_title_switch_pro.svga",
            titleViewBinding.svgaImg)
        initNavigationbar(binding.vnNavigationbar, titleViewBinding.root)
        if (!WorkModeUtil.canOpenProMode()) {
            titleViewBinding.svgaImg.visibility = View.GONE
            titleViewBinding.tvSwitch.visibility = View.GONE
        }

        if (WorkModeUtil.canOpenProMode()) {
            titleViewBinding.imgHideRate.singleClickListener {
                startActivity(Intent(this, HideRatingAct::class.java))
            }
        }
    }

    open fun updateMeBackGround() {
        binding.imageMe.setImageResource(R.drawable.bottom_tab_me_selected)
        binding.imageHome.setImageResource(R.drawable.bottom_tab_home_unselected)
        binding.imageToolKit.setImageResource(R.drawable.bottom_tab_tool_kit_unselected)
    }

    /**
     * Does nothing here; subclasses supply the basic-mode action.
     */
    open fun openBasicMode() {}

    open fun openProMode() {
        OpenProfileOwnerGuideActivity.start(this, true, true)
    }

    private fun showTestToolTip() {}

    /**
     * Fixed titles for the tool-kit and "me" pages, while the home page fills its own title view
     * in updateHomeTitle.
     */
    private fun updateToolKitTitle() {
        updateNavigationBarTitle(binding.vnNavigationbar, "私密文件")
    }

    private fun updateMeTitle() {
        updateNavigationBarTitle(binding.vnNavigationbar, "我的")
    }

    /**
     * Each read calls getInstance again. initViews reads it once when building the page list.
     */
    open val homeFrag: Fragment
        get() = HomeFrag.getInstance()

    open val meFrag: Fragment
        get() = MeFrag.getInstance()

    /**
     * For a restricted package, it may clear the stored install suggestion, shows the blocked
     * notice and returns without showing loading. Otherwise it launches the package for user 0
     * through the view model.
     */
    fun launchApk(packageName: String) {
        if (DualAppRestriction.isRestricted(packageName)) {
            if (DualAppRestriction.shouldClearSuggestionCache(
                            SharedPrefUtils.getStringData(this, "key_suggest_install_package_name"),
                            packageName
                    )
            ) {
                SharedPrefUtils.clearKey(this, "key_suggest_install_package_name")
                SharedPrefUtils.clearKey(this, "key_suggest_install_app_name")
            }
            RestrictedDualAppMigration.showBlockedNotice(this)
            return
        }
        showLoading()
        ViewModelProvider(this).get(AppsViewModel::class.java).launchApk(packageName, userID)
    }

    fun removeOldFragments() {
        // Any exception is swallowed. The synchronous commit empties the fragment manager before
        // initViews builds the pager.
        runCatching {
            val fragments = supportFragmentManager.fragments
            val ft = supportFragmentManager.beginTransaction()
            for (currentFragment in fragments) {
                ft.remove(currentFragment)
            }
            ft.commitNowAllowingStateLoss()
        }
    }

    /**
     * In pro mode, back from any page except home returns to home. Otherwise the first matching
     * guide or feedback popup is shown, or the task moves to the background. super is never
     * called, so back never finishes this activity.
     */
    override fun onBackPressed() {
        if (ModeUtil.isProMode() && binding.viewPager.currentItem != 0) {
            changeToHome()
        } else {
            if (GuideFirstShowUtil.needShowBackPressedProModeGuide(this)) {
                // Only the exact base class falls back to the switch-mode guide when feedback
                // cannot be shown.
                if (this::class.java == HomeAct::class.java) {
                    if (GuideFirstShowUtil.canShowFeedBackDlg(this)) {
                        FeedBackScorePopup(this).showPopup(this)
                    } else {
                        showSwitchProModeGuidePopup(2)
                    }
                } else if (GuideFirstShowUtil.canShowFeedBackDlg(this)) {
                    FeedBackScorePopup(this).showPopup(this)
                }
            } else {
                moveTaskToBack(true)
            }
        }
    }

    /**
     * The appName and completeAction arguments go through unchanged to SwitchModeGuideHelper. Its
     * confirm callback opens pro mode.
     */
    fun showSwitchProModeGuidePopup(
        showType: Int,
        appName: String = "",
        completeAction: Runnable? = null
    ) {
        SwitchModeGuideHelper.showSwitchProModeGuidePopup(this, showType, appName, completeAction) {
            openProMode()
        }
    }
}
