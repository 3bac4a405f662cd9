/*
 * Holds the app's ad gatekeeping and ad SDK setup as one singleton. `init` runs once at startup.
 * It pulls server config, whose callback persists per-channel switches, excluded-version lists,
 * invalid slots and timing values through `saveAdEnableConfigs`. It then starts the SDK only when
 * the channel allows ads and loads the per-slot config. At show time, `adEnabled` combines the
 * new-user window, guest id, server switch, today's rewarded-view count, privacy consent, channel
 * switch and slot blacklist. Most state lives in `SharedPrefUtils` storage, plus a separate
 * "ad_slot_config" preferences file that holds per-slot show timestamps.
 */
package com.hello.sandbox.ad

import android.app.Activity
import android.content.Context
import android.os.Build
import android.view.View
import android.view.WindowManager
import com.bytedance.sdk.openadsdk.TTAdConfig
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTCustomController
import com.bytedance.sdk.openadsdk.mediation.init.MediationConfig
import com.bytedance.sdk.openadsdk.mediation.init.MediationConfigUserInfoForSegment
import com.google.gson.reflect.TypeToken
import com.hello.sandbox.network.gson.GsonUtils
import com.hello.sandbox.suggest.SuggestAppsRepository
import com.hello.sandbox.ui.GameCenterAct
import com.hello.sandbox.ui.home.AdSlotConfig
import com.hello.sandbox.ui.home.ConfigInfo
import com.hello.sandbox.ui.home.ConfigViewModel
import com.hello.sandbox.ui.splash.PrivacyPolicyHelper
import com.hello.sandbox.user.UserManager
import com.hello.sandbox.util.ChannelHelper
import com.hello.sandbox.util.EnvUtil
import com.hello.sandbox.util.FileUtil
import com.hello.sandbox.util.LocalAppConfig
import com.hello.sandbox.util.SharedPrefUtils
import com.hello.sandbox.util.TimeHelper
import org.json.JSONObject
import top.drararen.blackboxa.app.App
import util.StringUtil

/**
 * Not thread-confined: only `init` is synchronized, while the counters and config map are plain
 * vars that other methods also write.
 */
object ADHelper {

    const val TAG = "ADHelper"

    private const val KEY_MI_AD_ENABLE = "key_xiaomi_ad_enable"
    private const val KEY_MI_AD_ENABLE_EXCLUDE_VERSIONS = "key_xiaomi_ad_enable_exclude_versions"
    private const val KEY_VIVO_AD_ENABLE = "key_vivo_ad_enable"
    private const val KEY_VIVO_AD_ENABLE_EXCLUDE_VERSIONS = "key_vivo_ad_enable_exclude_versions"
    const val KEY_HONOR_AD_ENABLE = "key_honor_ad_enable"
    const val KEY_HONOR_AD_ENABLE_EXCLUDE_VERSIONS = "key_honor_ad_enable_exclude_versions"
    const val KEY_HUAWEI_AD_ENABLE = "key_huawei_ad_enable"
    const val KEY_HUAWEI_AD_ENABLE_EXCLUDE_VERSIONS = "key_huawei_ad_enable_exclude_versions"
    const val KEY_INVALID_AD_SLOT = "key_invalid_ad_slot"
    const val KEY_REWARD_VIDEO_GUIDE = "key_reward_video_guide"
    private const val KEY_FEED_AD_GAP_COUNT = "key_feed_ad_gap_count"
    private const val KEY_FEED_GIRD_AD_GAP_COUNT = "key_feed_gird_ad_gap_count"

    const val AD_REWARD_VIDEO_AD = "102802159"
    const val AD_SLOT_TAG_ADD_APP = "ad_slot_tag_add_app"
    const val AD_SLOT_TAG_CHANGE_APP_ICON = "ad_slot_tag_change_app_icon"
    const val AD_SLOT_TAG_CHANGE_PASSWORD = "ad_slot_tag_change_password"
    const val AD_SLOT_TAG_BACK_FROM_LAUNCHER_APP = "ad_slot_tag_back_from_launcher_app"
    const val AD_SLOT_TAG_LAUNCHER_APP = "ad_slot_tag_launcher_app"
    const val AD_SLOT_TAG_FEED = "ad_slot_tag_feed"
    const val AD_SLOT_TAG_SPLASH = "ad_slot_tag_splash"
    const val AD_SLOT_TAG_NO_AD_BY_VIEW_AD = "ad_slot_tag_no_ad_by_view_ad"

    // 插屏广告位
    const val AD_ID_INTERSTITIAL = "102806301"
    // 从外部应用返回,展示插屏广告
    const val AD_ID_BACK_FROM_LAUNCHER_APP = "102806724"
    // launcher 应用的时候, 展示插屏广告
    const val AD_ID_LAUNCHER_APP = "102802261"
    // FEED广告
    const val AD_ID_FEED = "102802074"
    // 激励视频广告, 用以观看广告解锁密码
    const val AD_REWARD_VIDEO_AD_PASSWORD = "102806448"
    // 插屏广告, 用以观看广告解锁密码, 返回上一页面的广告
    const val AD_ID_INTERSTITIAL_BACK_MAIN = "4078761695211310"
    // 启动页广告位
    const val AD_ID_SPLASH = "102803124"

    /** 没有广告的时间 */
    const val KEY_NO_AD_TIME = "key_no_ad_time"
    const val KEY_AD_SLOT_CONFIG = "key_ad_slot_config"

    /** 激励视频日期 */
    const val KEY_REWARD_VIDEO_DATE = "key_reward_video_date"
    /** 激励视频看完的次数 */
    const val KEY_REWARD_VIDEO_COUNT = "key_reward_video_count"

    /**
     * 1000 * 60 * 3 = 180,000 ms. `init` picks it for staging builds.
     */
    private const val AD_NEW_USER_OUT_TIME_DEFAULT_5_MINUTE = 1000L * 60 * 3
    /**
     * 1000 * 60 * 60 * 6 = 21,600,000 ms. `init` picks it for non-staging builds.
     */
    private const val AD_NEW_USER_OUT_TIME_DEFAULT_6_HOUR = 1000L * 60 * 60 * 6

    /**
     * Default new-user no-ad window, used by `adEnableForNewUser` when no server value is stored.
     * It stays 0 until `init` assigns it, so a check made earlier lets every user through.
     */
    var adNewUserOutTime: Long = 0L

    /** 观看激励视频的次数 */
    var lookRewardViewCount: Int = 0

    /**
     * Set once the SDK has been started, so repeated `initAD` calls do nothing.
     */
    private var isInit = false
    /**
     * Per-slot config keyed by slot. `init` replaces the whole map from storage, and
     * `saveAdEnableConfigs` replaces it only when the server sends a non-empty map.
     */
    private var adSlotConfig: Map<String, AdSlotConfig> = mapOf()

    /**
     * 构建广告sdk的配置
     */
    private fun buildConfig(context: Context): TTAdConfig {
        // The asset JSON is passed to the mediation builder as its local custom config, and the
        // channel is attached for user segmentation.
        val inputStream = App.app.assets.open("cjs_ad_config.json")
        val stringData = inputStream.readBytes().toString(Charsets.UTF_8)
        inputStream.close()

        val userInfoForSegment = MediationConfigUserInfoForSegment()
        userInfoForSegment.channel = ChannelHelper.getChannel()

        val config = MediationConfig.Builder()
            .setOpenAdnTest(false)
            .setCustomLocalConfig(JSONObject(stringData))
            .setMediationConfigUserInfoForSegment(userInfoForSegment)
            .build()

        return TTAdConfig.Builder()
            .appId("YOUR_PANGLE_APP_ID")
            .appName("秘盒空间")
            .useMediation(true)
            .debug(false)
            .themeStatus(0)
            .supportMultiProcess(false)
            .customController(getTTCustomController())
            .setMediationConfig(config)
            .build()
    }

    /**
     * Parses the named asset file as a map of slot configs. It is the fallback when no stored
     * config is usable.
     */
    private fun getDataFromAssets(context: Context, fileName: String): Map<String, AdSlotConfig> {
        val json = FileUtil.loadJsonFromAssetFile(context, fileName)
        return GsonUtils.getDataMap(json, object : TypeToken<Map<String, AdSlotConfig>>() {}.type)
    }

    /**
     * 读取上次广告展示的时间
     */
    private fun getLastAdShowTime(adSlot: String, adSlotTag: String): Long {
        // Timestamps are keyed "<slot>_<tag>" in the same file that `saveAdShowTime` writes and
        // `initAdSlotConfigFile` clears. A slot never shown reads 0.
        return App.app.getSharedPreferences("ad_slot_config", Context.MODE_PRIVATE)
            .getLong("${adSlot}_${adSlotTag}", 0L)
    }

    private fun honorAdEnable(): Boolean {
        if (ChannelHelper.isHonor()) {
            val serverEnable = SharedPrefUtils.getBooleanData(App.app, KEY_HONOR_AD_ENABLE)
            // 关闭广告的版本列表
            val excludeVersions = SharedPrefUtils.getStringData(App.app, KEY_HONOR_AD_ENABLE_EXCLUDE_VERSIONS)
            // The stored list is the server's versions joined with ":", and this is a plain
            // substring check on it. Listing "1.0.53" turns ads off even when the server switch is
            // on.
            if (excludeVersions.contains("1.0.53")) {
                return false
            }
            return serverEnable
        }
        return false
    }

    private fun huaWeiAdEnable(): Boolean {
        if (ChannelHelper.isHuaWei()) {
            val serverEnable = SharedPrefUtils.getBooleanData(App.app, KEY_HUAWEI_AD_ENABLE)
            // 关闭广告的版本列表
            val excludeVersions = SharedPrefUtils.getStringData(App.app, KEY_HUAWEI_AD_ENABLE_EXCLUDE_VERSIONS)
            if (excludeVersions.contains("1.0.53")) {
                return false
            }
            return serverEnable
        }
        return false
    }

    private fun initAD(context: Context) {

        // Guards against starting the SDK twice. Note that the count below is also loaded only on
        // the first call.
        if (isInit) {
            return
        }

        // 初始化广告观看次数
        lookRewardViewCount = readLookRewardViewCount()

        // `init` must come before `start`. The start callback ignores both success and failure.
        TTAdSdk.init(context, buildConfig(context))
        TTAdSdk.start(object : TTAdSdk.Callback {
            override fun success() {
            }

            override fun fail(code: Int, msg: String?) {
            }
        })

        // Set right after `start` is requested, not in the success callback, so a failed start is
        // not retried.
        isInit = true

    }

    private fun initAdSlotConfig(context: Context): Map<String, AdSlotConfig> {
        // A null or empty string, or JSON that fails to parse, falls through to the bundled
        // default file.
        val configString = SharedPrefUtils.getStringData(context, KEY_AD_SLOT_CONFIG)
        if (!configString.isNullOrEmpty()) {
            try {
                return GsonUtils.getDataMap(configString, object : TypeToken<Map<String, AdSlotConfig>>() {}.type)
            } catch (e: Throwable) {
                // 解析失败时使用 assets 中的默认配置
            }
        }
        return getDataFromAssets(context, "ad_plant_config_default.json")
    }

    private fun initAdSlotConfigFile() {

        // This file holds only per-slot show timestamps plus the version marker.
        val sp = App.app.getSharedPreferences("ad_slot_config", Context.MODE_PRIVATE)
        val oldVersion = sp.getString("ad_slot_config_version", "")
        // A missing marker reads as "", so a first run also clears the file. After that, it clears
        // only when the marker differs, which wipes all stored show times once.
        if (oldVersion != "1.0.53") {
            sp.edit().clear().putString("ad_slot_config_version", "1.0.53").apply()
        }

    }

    private fun vivoAdEnable(): Boolean {
        if (ChannelHelper.isVivo()) {
            val serverEnable = SharedPrefUtils.getBooleanData(App.app, KEY_VIVO_AD_ENABLE)
            // 关闭广告的版本列表
            val excludeVersions = SharedPrefUtils.getStringData(App.app, KEY_VIVO_AD_ENABLE_EXCLUDE_VERSIONS)
            if (excludeVersions.contains("1.0.53")) {
                return false
            }
            return serverEnable
        }
        return false
    }

    private fun xiaomiAdEnable(): Boolean {
        if (ChannelHelper.isXiaomi()) {
            val serverEnable = SharedPrefUtils.getBooleanData(App.app, KEY_MI_AD_ENABLE)
            // 关闭广告的版本列表
            val excludeVersions = SharedPrefUtils.getStringData(App.app, KEY_MI_AD_ENABLE_EXCLUDE_VERSIONS)
            if (excludeVersions.contains("1.0.53")) {
                return false
            }
            return serverEnable
        }
        return false
    }

    /**
     * 是否需要展示广告, 需要考虑到新用户功能
     */
    fun adEnableForNewUser(): Boolean {
        // The user counts as past the new-user window once the time since account creation reaches
        // the server's `KEY_NO_AD_TIME` in ms, or `adNewUserOutTime` if none is stored. For
        // example, with the 6-hour default, a user created 5 hours ago gets no ads.
        val userCreateTime = UserManager.getInstance().userCreateTime
        return System.currentTimeMillis() - userCreateTime >=
                SharedPrefUtils.getLongData(App.app, KEY_NO_AD_TIME, adNewUserOutTime)
    }

    /**
     * 广告位是否可用
     */
    fun adSlotEnable(adSlotID: String, adSlotTag: String): Boolean {
        // The tag is ignored. The slot is off when its id appears anywhere in the ":"-joined
        // invalid-slot string saved by `saveAdEnableConfigs`.
        return !SharedPrefUtils.getStringData(App.app, KEY_INVALID_AD_SLOT).contains(adSlotID)
    }

    fun enableAdForChannel(): Boolean {
        // Each of the four listed channels defers to its own server switch and excluded versions.
        // Any other channel always allows ads.
        return if (ChannelHelper.isHuaWei()) {
            huaWeiAdEnable()
        } else if (ChannelHelper.isVivo()) {
            vivoAdEnable()
        } else if (ChannelHelper.isXiaomi()) {
            xiaomiAdEnable()
        } else if (ChannelHelper.isHonor()) {
            honorAdEnable()
        } else {
            true
        }
    }

    /**
     * 启用全面屏
     */
    fun hideSystemUI(activity: Activity) {
        val sdk = Build.VERSION.SDK_INT
        val window = activity.window
        val decorView: View = window.decorView
        // Hides the status and navigation bars while laying content out behind them. Sticky
        // immersive mode lets a swipe reveal the bars only briefly.
        decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)

        // Whenever the system changes bar visibility, this re-applies the flags, and each call
        // installs a fresh listener on the same decor view.
        decorView.setOnSystemUiVisibilityChangeListener { hideSystemUI(activity) }
        // Cutout mode exists from API 28. Short-edges mode lets the window draw into the notch
        // area.
        if (sdk >= Build.VERSION_CODES.P) {
            val attributes = window.attributes
            attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            window.attributes = attributes
        }
    }

    /**
     * Synchronized on the object, so concurrent callers run these steps one at a time.
     */
    @Synchronized
    fun init(applicationContext: Context) {

        // The server config callback below persists channel switches, slot config and feature
        // flags. A null result leaves the earlier stored values in place.
        AdSwitchHelper.fetchAdSwitch()

        // 获取最新的模块开关配置
        ConfigViewModel.getData { configInfo ->
            if (configInfo != null) {
                saveAdEnableConfigs(configInfo)
                GameCenterAct.savaGameCenterConfig(configInfo.gameCenterConfig)
                SharedPrefUtils.saveStableData(
                    App.app,
                    "vivo_can_show_dual_app",
                    configInfo.vivoCanShowDualApp
                )
                SharedPrefUtils.saveStableData(App.app, "use_feed_ad", configInfo.useFeedAd)
                SuggestAppsRepository.saveSuggestedList(configInfo)
            }
        }

        // The SDK is started only when the channel check passes, using values already stored,
        // possibly from a previous run.
        if (enableAdForChannel()) {
            initAD(applicationContext)
        }

        // This must be set before `adEnableForNewUser` relies on it.
        adNewUserOutTime =
            if (EnvUtil.isStaging()) {
                AD_NEW_USER_OUT_TIME_DEFAULT_5_MINUTE
            } else {
                AD_NEW_USER_OUT_TIME_DEFAULT_6_HOUR
            }

        // 记录广告位配置, 先判断有没有新配置, 没有的话从assets中获取
        initAdSlotConfigFile()
        // Loaded after the version reset. It comes from stored JSON, which `saveAdEnableConfigs`
        // writes, or else from assets.
        adSlotConfig = initAdSlotConfig(applicationContext)

    }

    /**
     * 读取广告可以展示, 需要满足的条件
     */
    fun adEnabled(adSlot: String, adSlotTag: String): Boolean {
        // All conditions must hold. The splash slot skips only the new-user window. The count
        // limit means three rewarded views in a day turn ads off, judged on the in-memory
        // `lookRewardViewCount`.
        val adEnable =
            (adSlot == AD_ID_SPLASH || adEnableForNewUser())
                    && !StringUtil.isEmpty(UserManager.getInstance().guestId)
                    && serverADSwitch()
                    && lookRewardViewCount < 3
                    && !PrivacyPolicyHelper.isNeedShowPrivacyPolicyDlg(App.app)
                    && enableAdForChannel()
                    && adSlotEnable(adSlot, adSlotTag)
        return adEnable
    }

    private fun getTTCustomController(): TTCustomController {
        // Subclasses with no overrides, so every privacy control keeps the SDK class's default.
        return object : TTCustomController() {
        }
    }

    /**
     * 读取广告观看的次数
     */
    fun readLookRewardViewCount(): Int {
        // A missing date (0) means no rewarded views have been recorded.
        val lastLookRewardDate = SharedPrefUtils.getLongData(App.app, KEY_REWARD_VIDEO_DATE)
        if (lastLookRewardDate == 0L) {
            return 0
        }
        // The stored count applies only on the same calendar day as the last save. Any other day
        // reads as 0, which resets the daily limit.
        if (TimeHelper.isSameDay(System.currentTimeMillis(), lastLookRewardDate)) {
            return SharedPrefUtils.getIntData(App.app, KEY_REWARD_VIDEO_COUNT)
        }
        return 0
    }

    /**
     * 存储开关配置
     */
    fun saveAdEnableConfigs(configInfo: ConfigInfo) {
        // Each excluded-version and invalid-slot list is stored as one ":"-joined string, and a
        // null list becomes "". `noAdTime` is converted from hours to ms, so 1.5 becomes
        // 5,400,000. The grid gap is stored as `(n / 3) * 3`.
        SharedPrefUtils.saveData(App.app, KEY_HUAWEI_AD_ENABLE, configInfo.huaweiAdEnable)
        SharedPrefUtils.saveData(App.app,
            KEY_HUAWEI_AD_ENABLE_EXCLUDE_VERSIONS,
            configInfo.huaweiAdEnableExcludeVersions?.joinToString(":") ?: ""
        )
        SharedPrefUtils.saveData(App.app, KEY_HONOR_AD_ENABLE, configInfo.honorAdEnable)
        SharedPrefUtils.saveData(App.app,
            KEY_HONOR_AD_ENABLE_EXCLUDE_VERSIONS,
            configInfo.honorAdEnableExcludeVersions?.joinToString(":") ?: ""
        )
        SharedPrefUtils.saveData(App.app, KEY_VIVO_AD_ENABLE, configInfo.vivoAdEnable)
        SharedPrefUtils.saveData(App.app,
            KEY_VIVO_AD_ENABLE_EXCLUDE_VERSIONS,
            configInfo.vivoAdEnableExcludeVersions?.joinToString(":") ?: ""
        )
        SharedPrefUtils.saveData(App.app, KEY_MI_AD_ENABLE, configInfo.xiaomiAdEnable)
        SharedPrefUtils.saveData(App.app,
            KEY_MI_AD_ENABLE_EXCLUDE_VERSIONS,
            configInfo.xiaomiAdEnableExcludeVersions?.joinToString(":") ?: ""
        )
        // 没有激活的广告
        SharedPrefUtils.saveData(App.app,
            KEY_INVALID_AD_SLOT,
            configInfo.invalidAdSlot?.joinToString(":") ?: ""
        )
        // 刚创建用户没有广告的时间
        SharedPrefUtils.saveData(App.app,
            KEY_NO_AD_TIME,
            (configInfo.noAdTime * 1000f * 60f * 60f).toLong()
        )
        // 广告的配置
        configInfo.adSlotConfig?.let {
            // An empty or null map keeps the current config. A non-empty map updates both memory
            // and storage, which `initAdSlotConfig` reads on the next `init`.
            if (it.isNotEmpty()) {
                adSlotConfig = it
                SharedPrefUtils.saveData(App.app, KEY_AD_SLOT_CONFIG, GsonUtils.toJson(adSlotConfig))
            }
        }
        SharedPrefUtils.saveData(App.app, KEY_REWARD_VIDEO_GUIDE, configInfo.rewardVideoGuide)
        SharedPrefUtils.saveData(App.app, KEY_FEED_AD_GAP_COUNT, configInfo.feedAadGapCount)
        // With integer input, 17 is stored as 15, a multiple of 3. `feedGridAdGap` then raises
        // anything below 15.
        SharedPrefUtils.saveData(App.app, KEY_FEED_GIRD_AD_GAP_COUNT, (configInfo.feedGidAadGapCount / 3) * 3)
    }

    /**
     * 保存广告展示的时间
     */
    fun saveAdShowTime(adSlot: String, adSlotTag: String) {
        // Each slot and tag pair keeps only its latest show time, as epoch ms.
        App.app.getSharedPreferences("ad_slot_config", Context.MODE_PRIVATE)
            .edit()
            .putLong("${adSlot}_${adSlotTag}", System.currentTimeMillis())
            .apply()
    }

    /**
     * 保存广告的观看次数
     */
    fun saveLookRewardViewCount(count: Int) {
        // Adds to today's count. If the last save was on an earlier day, it starts from 0. For
        // example, 2 stored yesterday plus 1 gives 1 today.
        val currentCount = readLookRewardViewCount()
        SharedPrefUtils.saveData(App.app, KEY_REWARD_VIDEO_COUNT, currentCount + count)
        SharedPrefUtils.saveData(App.app, KEY_REWARD_VIDEO_DATE, System.currentTimeMillis())
        // Keeps the in-memory counter used by `adEnabled` in step with what was just stored.
        lookRewardViewCount = currentCount + count
    }

    fun feedAdGap(): Int {
        val value = SharedPrefUtils.getIntDataWithDefault(App.app, KEY_FEED_AD_GAP_COUNT, 5)
        // The minimum gap is 5, so a stored 3 returns 5 and a stored 8 returns 8.
        return if (value < 5) 5 else value
    }

    fun feedGridAdGap(): Int {
        val value = SharedPrefUtils.getIntDataWithDefault(App.app, KEY_FEED_GIRD_AD_GAP_COUNT, 5)
        // The missing-key default of 5 is below the floor, so an unset value returns 15.
        return if (value < 15) 15 else value
    }

    fun serverADSwitch(): Boolean {
        // Delegates to `LocalAppConfig`. `AdSwitchHelper.fetchAdSwitch` is called in `init` just
        // before.
        return LocalAppConfig.canShowAD(App.app)
    }

}
