/*
 * Keeps a small pool of loaded and rendered feed ads for one screen and refills it in the
 * background. getFeedAd hands out the oldest pooled ad and, while pooled plus in-flight ads number
 * under 3, starts one more load. loadFeedAd runs a coroutine that suspends in loadAd, then in
 * renderAdView for each returned ad, and passes each result to cacheFeedAd. cacheFeedAd lowers the
 * in-flight count, pools successes, posts to the load-done LiveData and, for Activity contexts,
 * connects the dislike dialog. The @Synchronized getFeedAd and cacheFeedAd share ttFeedAds and
 * loadingAdCount, and onCleared destroys whatever is still pooled.
 */
package com.hello.sandbox.ad

import android.app.Activity
import android.content.Context
import android.view.View
import androidx.lifecycle.MutableLiveData
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdDislike
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTFeedAd
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot
import com.bytedance.sdk.openadsdk.mediation.ad.MediationExpressRenderListener
import com.hello.sandbox.autotracker.SensorsAnalyticsSdkHelper
import com.hello.sandbox.util.Log
import com.hello.sandbox.util.UIUtils
import com.qq.e.ads.cfg.VideoOption
import org.json.JSONObject
import top.drararen.blackboxa.view.base.BaseViewModel
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

open class FeedAdViewModel : BaseViewModel() {

    companion object {
        private const val TAG = "FeedAd"
    }

    /**
     * Posted true each time an ad joins the pool, so observers know getFeedAd can now return one.
     */
    val tTFeedAdLoadDoneObserver = MutableLiveData<Boolean>()
    /**
     * Receives the ad whose dislike dialog reported a selection, so the UI can remove it.
     */
    val tTFeedAdDislikeObserver = MutableLiveData<TTFeedAd>()

    /**
     * FIFO pool: cacheFeedAd appends and getFeedAd removes from index 0.
     */
    private val ttFeedAds = mutableListOf<TTFeedAd>()
    /**
     * Loads started by getFeedAd that have not yet reached cacheFeedAd; counted with the pool
     * against the limit of 3.
     */
    private var loadingAdCount = 0

    @Synchronized
    private fun cacheFeedAd(feedAd: TTFeedAd?, context: Context) {
        // The guard keeps the count at zero or above: a load that returns several ads calls this
        // once per ad, but getFeedAd added only 1.
        if (loadingAdCount > 0) {
            loadingAdCount--
        }
        // A failed load or render only ends its request.
        feedAd ?: return
        ttFeedAds.add(feedAd)
        // postValue rather than setValue, so the update is also accepted off the main thread.
        tTFeedAdLoadDoneObserver.postValue(true)
        // The dislike dialog needs an Activity; with any other context the ad is pooled without a
        // dislike callback.
        if (context is Activity) {
            feedAd.getDislikeDialog(context).setDislikeInteractionCallback(object : TTAdDislike.DislikeInteractionCallback {

                override fun onShow() {
                }

                override fun onSelected(p0: Int, p1: String?, p2: Boolean) {
                    tTFeedAdDislikeObserver.postValue(feedAd)
                }

                override fun onCancel() {
                }
            })
        }
    }

    /**
     * Only ads still in the pool are destroyed; ads already handed out by getFeedAd are no longer
     * in the list.
     */
    private fun destroyAdView() {
        ttFeedAds.forEach {
            it.destroy()
        }
    }

    /**
     * Suspends until the SDK calls back: null on a load error, otherwise the list it loaded.
     */
    private suspend fun loadAd(context: Context): List<TTFeedAd>? {
        return suspendCoroutine { cont ->

            val adSlot = AdSlot.Builder()
                .setCodeId("102802074")
                .setMediationAdSlot(
                    MediationAdSlot.Builder()
                        .setExtraObject("key_gdt_video_option", VideoOption.Builder().setAutoPlayMuted(true).setAutoPlayPolicy(1).build())
                        .setBidNotify(true)
                        .build()
                )
                .setExpressViewAcceptedSize(
                    UIUtils.getScreenWidthInPx(context) - UIUtils.dp2px(context, 16f).toFloat(),
                    0f
                )
                .setAdCount(1)
                .build()
            TTAdSdk.getAdManager().createAdNative(context)
                .loadFeedAd(adSlot, object : TTAdNative.FeedAdListener {

                    override fun onError(p0: Int, p1: String?) {
                        Log.d(TAG, "onError $p1")
                        cont.resume(null)
                    }

                    override fun onFeedAdLoad(p0: MutableList<TTFeedAd>?) {
                        Log.d(TAG, "onFeedAdLoad ${p0?.size}")
                        cont.resume(p0)
                    }

                })
            // The request event is tracked as soon as loading starts, before any result arrives.
            SensorsAnalyticsSdkHelper.getInstance()
                .trackMC("ad_request", JSONObject().put("ad_from", "search_list_popup"))
        }
    }

    /**
     * Resumes with the same ad on render success or null on failure. The click and show callbacks
     * stay attached after that and report later events on the displayed ad.
     */
    private suspend fun renderAdView(feedAd: TTFeedAd?, context: Context): TTFeedAd? {
        return suspendCoroutine { cont ->
            feedAd?.apply {
                setExpressRenderListener(object : MediationExpressRenderListener {

                    override fun onRenderSuccess(p0: View?, p1: Float, p2: Float, p3: Boolean) {
                        cont.resume(this@apply)
                    }

                    override fun onRenderFail(p0: View?, p1: String?, p2: Int) {
                        Log.d(TAG, "onRenderFail")
                        cont.resume(null)
                    }

                    override fun onAdClick() {
                        Log.d(TAG, "onAdClick")
                        SensorsAnalyticsSdkHelper.getInstance()
                            .trackMC("ad_clicks", JSONObject().put("ad_from", "search_list_popup"))
                    }

                    override fun onAdShow() {
                        Log.d(TAG, "onAdShow")
                        ADHelper.saveAdShowTime("102802074", "ad_slot_tag_feed")
                        SensorsAnalyticsSdkHelper.getInstance().trackMV(
                            "ad_exposure",
                            JSONObject().put("ad_from", "search_list_popup").apply {
                                // ad_info is added only when an eCPM exists and formats to a
                                // non-empty string.
                                mediationManager?.showEcpm?.let { showEcpm ->
                                    val formatStr = AdSdkTool.format(showEcpm)
                                    if (!formatStr.isNullOrEmpty()) {
                                        Log.d(TAG, formatStr)
                                        put("ad_info", formatStr)
                                    }
                                }
                            }
                        )
                    }
                })
                // render is called after the listener is set, so the success or failure callback
                // reaches it.
                render()
            }
        }
    }

    /**
     * Takes the oldest cached ad, or returns null when the pool is empty. When ready plus
     * in-flight ads fall below 3, it adds 1 to the in-flight count and starts one load of one ad.
     * Example: pool 1, none loading. Taking that ad leaves 0 + 0 < 3, so the count becomes 1. The
     * next call sees 0 + 1 < 3 and starts another load.
     */
    @Synchronized
    fun getFeedAd(context: Context): TTFeedAd? {
        val tTFeedAd = if (ttFeedAds.isEmpty()) {
            null
        } else {
            ttFeedAds.removeAt(0)
        }
        val readyAdCount = ttFeedAds.size + loadingAdCount
        if (readyAdCount < 3) {
            loadingAdCount += 1
            loadFeedAd(context)
        }
        return tTFeedAd
    }

    override fun onCleared() {
        destroyAdView()
        super.onCleared()
    }

    /**
     * Ads are rendered and cached one at a time, since each renderAdView suspends before the next
     * starts.
     */
    private fun loadFeedAd(context: Context) {
        launchOnUI {
            val ads = loadAd(context)
            // A null or empty result ends the request with nothing cached.
            if (ads.isNullOrEmpty()) {
                cacheFeedAd(null, context)
                return@launchOnUI
            }
            ads.forEach {
                // A failed render still reaches cacheFeedAd as null, so the in-flight count still
                // drops.
                cacheFeedAd(renderAdView(it, context), context)
            }
        }
    }
}
