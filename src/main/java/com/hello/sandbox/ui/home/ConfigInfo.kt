package com.hello.sandbox.ui.home

import androidx.annotation.Keep
import java.io.Serializable

/**
 * The server config (data of the CONFIG_URL reply). noAdTime is in hours.
 */
@Keep
data class ConfigInfo(
    var huaweiAdEnable: Boolean,
    var honorAdEnable: Boolean,
    var vivoAdEnable: Boolean,
    var xiaomiAdEnable: Boolean,
    var huaweiAdEnableExcludeVersions: List<String>?,
    var honorAdEnableExcludeVersions: List<String>?,
    var vivoAdEnableExcludeVersions: List<String>?,
    var xiaomiAdEnableExcludeVersions: List<String>?,
    var invalidAdSlot: List<String>?,
    var noAdTime: Float,
    var adSlotConfig: Map<String, AdSlotConfig>?,
    var rewardVideoGuide: Boolean,
    var feedAadGapCount: Int,
    var feedGidAadGapCount: Int,
    var gameCenterConfig: GameCenterConfig?,
    var vivoCanShowDualApp: Boolean,
    var useFeedAd: Boolean,
    var suggestAppList: List<SuggestAppInfo>?,
    var suggestAppListMi: List<SuggestAppInfo>?,
    var suggestAppListVivo: List<SuggestAppInfo>?,
    var suggestAppListHuawei: List<SuggestAppInfo>?,
    var suggestAppListOppo: List<SuggestAppInfo>?
) : Serializable
