/*
 * Loads reward video ads and shows them, reporting results through LiveData. newViewModel builds
 * the instance with a factory bound to adFrom. loadRewardVideoAd requests an ad for a given code
 * id and posts it, or null on error, to rewardVideoAd. The caller then hands that ad and an
 * Activity to showRewardVideoAd, which attaches the interaction listener before showing and posts
 * true to reward when a reward callback fires. adFrom tags every analytics event sent here.
 */
package com.hello.sandbox.ad

import android.app.Activity
import android.content.Context
import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot
import com.hello.sandbox.autotracker.SensorsAnalyticsSdkHelper
import com.hello.sandbox.util.Log
import org.json.JSONObject
import top.drararen.blackboxa.view.base.BaseViewModel

class RewardAdViewModel private constructor(val adFrom: String): BaseViewModel() {

    companion object {

        const val TAG = "RewardAd"

        /**
         * ViewModelProvider returns the instance already stored for the owner, so the factory, and
         * with it adFrom, is used only on first creation.
         */
        fun newViewModel(owner: ViewModelStoreOwner, adFrom: String): RewardAdViewModel {
            return ViewModelProvider(
                owner,
                object : ViewModelProvider.Factory {
                    // The cast holds because this factory is only asked for RewardAdViewModel.
                    override fun <T : ViewModel> create(modelClass: Class<T>): T = RewardAdViewModel(adFrom) as T
                }
            ).get(RewardAdViewModel::class.java)
        }
    }

    /**
     * Holds the loaded ad; null means the load failed. The cached callback posts the ad again, so
     * observers can receive the same ad twice.
     */
    val rewardVideoAd = MutableLiveData<TTRewardVideoAd>()
    /**
     * Set to true by the reward callbacks; nothing here resets it to false.
     */
    val reward = MutableLiveData<Boolean>()

    /**
     * 激励视频广告加载
     * @param context Context 使用activity
     * @param codeId String 广告代码位
     */
    fun loadRewardVideoAd(context: Context, codeId: String) {
        val adSlot = AdSlot.Builder()
            .setCodeId(codeId)
            .setMediationAdSlot(
                MediationAdSlot.Builder()
                    .setBidNotify(true)
                    .build()
            )
            .setOrientation(1)
            .build()
        TTAdSdk.getAdManager().createAdNative(context)
            .loadRewardVideoAd(adSlot, object : TTAdNative.RewardVideoAdListener {

                override fun onError(p0: Int, p1: String) {
                    Log.d(TAG, "onError")
                    // Posting null lets an observer stop waiting for an ad.
                    rewardVideoAd.postValue(null)
                }

                override fun onRewardVideoAdLoad(p0: TTRewardVideoAd) {
                    Log.d(TAG, "onRewardVideoAdLoad")
                    rewardVideoAd.postValue(p0)
                    p0.mediationManager?.showEcpm?.apply {
                        AdSdkTool.logECPMInfo("showEcpm", this)
                    }
                    p0.mediationManager?.bestEcpm?.apply {
                        AdSdkTool.logECPMInfo("bestEcpm", this)
                    }
                }

                override fun onRewardVideoCached() {
                    Log.d(TAG, "onRewardVideoCached")
                }

                // The cached-video callback re-posts the ad and logs its eCPM values a second time
                // under different labels.
                override fun onRewardVideoCached(p0: TTRewardVideoAd) {
                    Log.d(TAG, "onRewardVideoCached p0")
                    rewardVideoAd.postValue(p0)
                    p0.mediationManager?.showEcpm?.apply {
                        AdSdkTool.logECPMInfo("showEcpm p0", this)
                    }
                    p0.mediationManager?.bestEcpm?.apply {
                        AdSdkTool.logECPMInfo("bestEcpm p0", this)
                    }
                }
            })
        // The request event is tracked when loading starts, not when it completes.
        SensorsAnalyticsSdkHelper.getInstance().trackMC(
            "ad_request",
            JSONObject().put("ad_from", adFrom)
        )
    }

    fun showRewardVideoAd(
        rewardVideoAd: TTRewardVideoAd,
        act: Activity,
        adSlot: String,
        adSlotTag: String
    ) {
        // The listener is set before showRewardVideoAd(act), so show, click and reward events from
        // this display are caught.
        rewardVideoAd.setRewardAdInteractionListener(object : TTRewardVideoAd.RewardAdInteractionListener {

            override fun onRewardVerify(
                p0: Boolean,
                p1: Int,
                p2: String?,
                p3: Int,
                p4: String?
            ) {
                Log.d(TAG, "onRewardVerify")
                // The verify flag p0 is not checked; every call posts true.
                reward.postValue(true)
            }

            override fun onSkippedVideo() {
                Log.d(TAG, "onSkippedVideo")
            }

            override fun onAdShow() {
                Log.d(TAG, "onAdShow")
                // Show time is saved under the slot and tag supplied by the caller.
                ADHelper.saveAdShowTime(adSlot, adSlotTag)
                SensorsAnalyticsSdkHelper.getInstance().trackMV(
                    "ad_exposure",
                    JSONObject().put("ad_from", adFrom).apply {
                        // ad_info is added only when an eCPM exists and formats to a non-empty
                        // string.
                        rewardVideoAd.mediationManager?.showEcpm?.let { showEcpm ->
                            val formatStr = AdSdkTool.format(showEcpm)
                            if (!formatStr.isNullOrEmpty()) {
                                Log.d(TAG, formatStr)
                                put("ad_info", formatStr)
                            }
                        }
                    }
                )
            }

            override fun onAdVideoBarClick() {
                Log.d(TAG, "onAdVideoBarClick")
                SensorsAnalyticsSdkHelper.getInstance().trackMC(
                    "ad_clicks",
                    JSONObject().put("ad_from", adFrom)
                )
            }

            override fun onAdClose() {
                Log.d(TAG, "onAdClose")
            }

            override fun onVideoComplete() {
                Log.d(TAG, "onVideoComplete")
            }

            override fun onVideoError() {
                Log.d(TAG, "onVideoError")
            }

            override fun onRewardArrived(p0: Boolean, p1: Int, p2: Bundle?) {
                Log.d(TAG, "onRewardArrived")
                // Posts true here as well, so one display can set reward through both
                // onRewardVerify and onRewardArrived.
                reward.postValue(true)
            }
        })
        rewardVideoAd.showRewardVideoAd(act)
    }
}
