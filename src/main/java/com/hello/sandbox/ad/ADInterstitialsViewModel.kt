/*
 * Loads a vertical full-screen video ad through the ad SDK, shows it once it is cached, and
 * reports progress to observers through LiveData. loadAndShowAd first calls destroy to release the
 * previously closed ad, then requests a new one with bid notification enabled. Its cached callback
 * hands the ad to showAd, which attaches the interaction listener and displays it. adShowComplete
 * is shared state: it carries the closed ad, or null on a load error, to observers, and destroy
 * reads it back on the next load. Separately, generateViewColor derives a translucent background
 * tint from a drawable, and initAppProcess starts a sandboxed app process, each reporting through
 * its own LiveData.
 */
package com.hello.sandbox.ad

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.palette.graphics.Palette
import app.util.AppUtils
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdConstant
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot
import com.hello.sandbox.SandBoxCore
import com.hello.sandbox.autotracker.SensorsAnalyticsSdkHelper
import com.hello.sandbox.util.Log
import org.json.JSONObject
import top.drararen.blackboxa.view.base.BaseViewModel

/**
 * 全屏广告 控制
 */
class ADInterstitialsViewModel private constructor(val adFrom: String) : BaseViewModel() {
    /**
     * Receives the tint computed in generateViewColor, with the swatch alpha scaled to 60 percent.
     */
    val bgColor = MutableLiveData<Int>()
    /**
     * Set to true only after initProcessAndBindApplication has returned.
     */
    val appProcess = MutableLiveData<Boolean>()
    /**
     * The flag is true in both places that post here, and the ad is null when loading failed;
     * destroy reads the ad back from this value.
     */
    val adShowComplete = MutableLiveData<Pair<Boolean, TTFullScreenVideoAd?>>()
    /**
     * Posted true both when an ad is about to be shown and when loading fails, so observers stop
     * waiting in either case.
     */
    val adLoaded = MutableLiveData<Boolean>()

    companion object {

        private const val TAG = "FullScreenVideoAd"

        // ViewModelProvider calls create only when the owner holds no instance yet, so a later
        // call with a different adFrom returns the existing model with its first adFrom.
        fun newViewModel(viewModelStoreOwner: ViewModelStoreOwner, adFrom: String) : ADInterstitialsViewModel {
            return ViewModelProvider(viewModelStoreOwner, object : ViewModelProvider.Factory {
                override fun <T : ViewModel> create(modelClass: Class<T>) : T {
                    return ADInterstitialsViewModel(adFrom) as T
                }
            }).get(ADInterstitialsViewModel::class.java)
        }
    }

    private fun drawableToBitmap(drawable: Drawable): Bitmap {
        val w = drawable.intrinsicWidth
        val h = drawable.intrinsicHeight

        // Translucent drawables need the alpha channel of ARGB_8888, while opaque ones fit in
        // 16-bit RGB_565.
        val config: Bitmap.Config = if (drawable.opacity != PixelFormat.OPAQUE) Bitmap.Config.ARGB_8888
        else Bitmap.Config.RGB_565
        val bitmap = Bitmap.createBitmap(w, h, config)

        val canvas = Canvas(bitmap)
        // The bounds must match the bitmap size, otherwise the drawable draws at whatever bounds
        // it had before.
        drawable.setBounds(0, 0, w, h)
        drawable.draw(canvas)
        return bitmap
    }

    private fun showAd(activity: Activity, ttFullScreenVideoAd: TTFullScreenVideoAd?,
                       slotId: String, adSlotTag: String) {
        // A null ad returns early without posting adLoaded or adShowComplete.
        if (null == ttFullScreenVideoAd) {
            return
        }
        adLoaded.postValue(true)
        // The eCPM is read once before showing; when there is no mediation manager or no eCPM,
        // ad_info is left out of the exposure event.
        val showEcpm = ttFullScreenVideoAd.mediationManager?.showEcpm
        val ecpmInfo = showEcpm?.run {
            AdSdkTool.format(showEcpm)
        }
        ttFullScreenVideoAd.setFullScreenVideoAdInteractionListener(
            object : TTFullScreenVideoAd.FullScreenVideoAdInteractionListener {
                /**
                 * 广告关闭回调
                 */
                override fun onAdClose() {
                    Log.d(TAG, "onAdClose")
                    adShowComplete.postValue(true to ttFullScreenVideoAd)
                }

                override fun onAdShow() {
                    // Stores the show time for this code id and tag before the exposure event is
                    // sent.
                    ADHelper.saveAdShowTime(slotId, adSlotTag)
                    SensorsAnalyticsSdkHelper.getInstance().trackMV("ad_exposure",
                        JSONObject().apply {
                            put("ad_from", adFrom)
                            if (!ecpmInfo.isNullOrEmpty())  {
                                Log.d(TAG, ecpmInfo)
                                put("ad_info", ecpmInfo)
                            }
                        })
                }

                override fun onAdVideoBarClick() {
                    Log.d(TAG, "onAdVideoBarClick")
                    SensorsAnalyticsSdkHelper.getInstance().trackMC("ad_clicks",
                        JSONObject().apply {
                            put("ad_from", adFrom)
                        })
                }

                override fun onSkippedVideo() {
                    Log.d(TAG, "onSkippedVideo")
                }

                override fun onVideoComplete() {
                    Log.d(TAG, "onVideoComplete")
                }
            })

        ttFullScreenVideoAd.showFullScreenVideoAd(activity)
    }

    fun loadAndShowAd(activity: Activity, codeId: String, adSlotTag: String) {
        val orientation = TTAdConstant.VERTICAL
        // Releases the mediation resources of the ad from the previous show before a new request
        // replaces it.
        destroy()
        val adSlot = AdSlot.Builder()
            .setCodeId(codeId)
            .setOrientation(orientation)
            .setMediationAdSlot(MediationAdSlot.Builder()
                .setBidNotify(true)
                .build())
            .build()
        // A new loader is created on each call, bound to the given activity.
        val ttAdNative = TTAdSdk.getAdManager().createAdNative(activity)
        ttAdNative.loadFullScreenVideoAd(adSlot, object : TTAdNative.FullScreenVideoAdListener {
            override fun onFullScreenVideoAdLoad(ttFullScreenVideoAd: TTFullScreenVideoAd?) {
                Log.d(TAG, "onFullScreenVideoAdLoad")
            }

            override fun onFullScreenVideoCached() {
                Log.d(TAG, "onFullScreenVideoCached")
            }

            override fun onFullScreenVideoCached(ttFullScreenVideoAd: TTFullScreenVideoAd?) {
                Log.d(TAG, "onFullScreenVideoCached with TTFullScreenVideoAd")
                // The same ad came to onFullScreenVideoAdLoad first; it is shown once, from here.
                showAd(activity, ttFullScreenVideoAd, codeId, adSlotTag)
            }

            override fun onError(code: Int, message: String?) {
                // A failed load is reported like a closed ad with no ad attached, and adLoaded is
                // set as well, so observers leave the waiting state.
                adShowComplete.postValue(true to null)
                Log.d(TAG, "onError")
                adLoaded.postValue(true)
            }
        })
        // The request event is sent as soon as the asynchronous load has started, not when it
        // finishes.
        SensorsAnalyticsSdkHelper.getInstance().trackMC("ad_request",
            JSONObject().apply {
                put("ad_from", adFrom)
            })
    }

    @SuppressLint("RestrictedApi")
    fun destroy() {
        // Only the ad stored by onAdClose is reachable here, so when no ad has been closed yet
        // this does nothing.
        adShowComplete.value?.second?.run {
            this.mediationManager?.destroy()
        }
    }

    @Suppress("BlockingMethodInNonBlockingContext")
    fun generateViewColor(drawable: Drawable) {
        launchOnUI {
            // Pure white pixels are filtered out so a white background does not dominate the
            // palette; at most 24 colors are extracted, and generate delivers its result
            // asynchronously.
            Palette.from(drawableToBitmap(drawable))
                .addFilter { i, _ ->
                    i != Color.parseColor("#FFFFFF")
                }
                .maximumColorCount(24)
                .generate {
                    it ?: return@generate
                    // If there is no light vibrant swatch, the first non-null swatch is used
                    // instead; with no swatch at all the background stays as it is.
                    val swatch = it.lightVibrantSwatch ?: it.swatches.firstOrNull { vl -> vl != null } ?: return@generate
                    val blue = Color.blue(swatch.rgb)
                    val green = Color.green(swatch.rgb)
                    val red = Color.red(swatch.rgb)
                    // For example, a swatch alpha of 255 gives 255 × 0.6 = 153, so the tint is
                    // about 60 percent opaque.
                    val a = AppUtils.roundToInt((Color.alpha(swatch.rgb)) * 0.6f)
                    val processBgColor = Color.argb(a, red, green, blue)
                    bgColor.postValue(processBgColor)
                }
        }
    }

    fun initAppProcess(intent: Intent, userId: Int) {
        launchOnUI {
            // Init process
            SandBoxCore.getBActivityManager().initProcessAndBindApplication(intent, userId)
            appProcess.postValue(true)
        }
    }
}
