/*
 * Base splash activity that loads a full-screen splash ad through the ad SDK and hands control
 * back to subclasses when the ad ends or cannot be shown. Subclasses supply the view container and
 * the onAdCallback and onSplashAdClose hooks. A caller can preload with loadSplashAd and later
 * call showSplashAD, or call loadSplashAndShowAd to show the ad as soon as it loads. The SDK load
 * callbacks update adState and mCsjSplashAd while holding the activity's own lock, and
 * showSplashAD reads them under that same lock. A click, then onStop, then onResume sequence
 * forces the close path from onResume instead of from the SDK's close callback.
 */
package com.hello.sandbox.ad

import android.app.ActivityManager
import android.os.Bundle
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.CSJAdError
import com.bytedance.sdk.openadsdk.CSJSplashAd
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot
import com.hello.sandbox.autotracker.SensorsAnalyticsSdkHelper
import com.hello.sandbox.util.ChannelHelper
import com.hello.sandbox.util.Log
import com.hello.sandbox.util.UIUtils
import org.json.JSONObject

abstract class AdSplashAct : AppCompatActivity(), TTAdNative.CSJSplashAdListener,
    CSJSplashAd.SplashAdListener {

    /**
     * adState starts at DEFAULT, becomes LOADING only in loadSplashAd, and becomes LOAD_DONE on
     * load success or failure; showSplashAD branches on these values.
     */
    companion object {
        const val TAG = "AdSplashHelper"
        const val AD_STATE_DEFAULT = 0
        const val AD_STATE_LOADING = 1
        const val AD_STATE_LOAD_DONE = 2
    }

    /**
     * Set only in onSplashLoadSuccess; a non-null value means showSplashAD can show the ad at
     * once.
     */
    private var mCsjSplashAd: CSJSplashAd? = null
    /**
     * Set in onStop after a click; while true, onResume runs the close hook and the SDK close
     * callback skips it, so the hook does not run from both places.
     */
    private var mForceGoMain = false
    private var adClick = false
    var adState: Int = AD_STATE_DEFAULT
    /**
     * Read in onSplashLoadSuccess: true shows the ad as soon as it loads, false keeps it until
     * showSplashAD is called.
     */
    private var loadAndShowAd = false

    abstract fun onAdCallback()

    /**
     * Asks for creatives sized to the full screen in pixels, with bid notification turned on for
     * mediation.
     */
    private fun getAdSlot(): AdSlot {
        return AdSlot.Builder().setCodeId("YOUR_SPLASH_CODE_ID")
            .setImageAcceptedSize(UIUtils.getScreenWidthInPx(this), UIUtils.getScreenHeightInPx(this))
            .setMediationAdSlot(
                MediationAdSlot.Builder()
                    .setBidNotify(true)
                    .build()
            )
            .build()
    }

    private fun getAdNativeLoader(): TTAdNative {
        return TTAdSdk.getAdManager().createAdNative(this)
    }

    private fun trackAdRequest() {
        SensorsAnalyticsSdkHelper.getInstance().trackMC(
            "ad_request",
            JSONObject().put("ad_from", "welcome_pv")
        )
    }

    override fun finish() {
        super.finish()
        Log.e(TAG, "finish: ")
    }

    /**
     * Preloads only; the 3500 passed to the SDK is the load timeout in milliseconds. The state is
     * written under the lock so a concurrent showSplashAD waits for the load instead of closing.
     */
    fun loadSplashAd() {
        Log.d(TAG, "preload Splash Ad")
        loadAndShowAd = false
        synchronized(this) {
            adState = AD_STATE_LOADING
        }
        getAdNativeLoader().loadSplashAd(getAdSlot(), this, 3500)
        trackAdRequest()
    }

    /**
     * Unlike loadSplashAd, this leaves adState unchanged; the loaded ad is shown directly from
     * onSplashLoadSuccess.
     */
    fun loadSplashAndShowAd() {
        loadAndShowAd = true
        Log.e(TAG, "loadSplashAndShowAd: $this")
        getAdNativeLoader().loadSplashAd(getAdSlot(), this, 3500)
        trackAdRequest()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mForceGoMain = false
        // On this channel the method returns early and the task stays in the recents list.
        if (ChannelHelper.isHuaWei()) return
        // Hide this task from the recent apps list
        runCatching {
            val activityManager = applicationContext.getSystemService(ACTIVITY_SERVICE) as ActivityManager
            val appTaskList = activityManager.appTasks
            if (!appTaskList.isNullOrEmpty()) {
                appTaskList[0].setExcludeFromRecents(true)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases mediation resources only if an ad was loaded; with no ad this does nothing.
        mCsjSplashAd?.mediationManager?.destroy()
    }

    override fun onResume() {
        super.onResume()
        if (mForceGoMain) {
            onSplashAdClose()
        }
    }

    override fun onSplashAdClick(p0: CSJSplashAd?) {
        Log.d(TAG, "onSplashAdClick ")
        adClick = true
        SensorsAnalyticsSdkHelper.getInstance().trackMC(
            "ad_clicks",
            JSONObject().put("ad_from", "welcome_pv")
        )

    }

    abstract fun onSplashAdClose()

    /**
     * p1 is the close type reported by the SDK and is only logged. The hook is skipped when
     * mForceGoMain is set, because onResume already handles that case.
     */
    override fun onSplashAdClose(p0: CSJSplashAd?, p1: Int) {
        Log.d(TAG, "onSplashAdClose ")
        when (p1) {
            1 -> {
                Log.d(TAG, "开屏广告点击跳过")
            }
            2 -> {
                Log.d(TAG, "开屏广告点击倒计时结束")
            }
            3 -> {
                Log.d(TAG, "点击跳转")
            }
        }
        if (!mForceGoMain) {
            onSplashAdClose()
        }
    }

    abstract fun getSplashViewContainer(): ViewGroup

    override fun onSplashAdShow(p0: CSJSplashAd?) {
        Log.d(TAG, "onSplashAdShow ${p0?.mediationManager?.showEcpm?.sdkName}")
        // System UI is hidden for every network except the one whose sdkName equals this literal.
        if ("pangle" != p0?.mediationManager?.showEcpm?.sdkName) {
            ADHelper.hideSystemUI(this)
        }
        ADHelper.saveAdShowTime("YOUR_SPLASH_CODE_ID", "ad_slot_tag_splash")
        // The formatted eCPM is added to the exposure event only when it is non-empty.
        val ecpm = p0?.mediationManager?.showEcpm?.let { AdSdkTool.format(it) }
        SensorsAnalyticsSdkHelper.getInstance().trackMV(
            "ad_exposure",
            JSONObject().put("ad_from", "welcome_pv").apply {
                if (!ecpm.isNullOrEmpty()) {
                    Log.d(TAG, ecpm)
                    put("ad_info", ecpm)
                }
            }
        )
    }

    /**
     * Runs the callback first, then marks loading as done so a later showSplashAD also closes,
     * then closes right away so the splash moves on without an ad.
     */
    override fun onSplashLoadFail(p0: CSJAdError?) {
        onAdCallback()
        Log.d(TAG, "onSplashLoadFail ${p0?.code} ${p0?.msg}")
        synchronized(this) {
            adState = AD_STATE_LOAD_DONE
        }
        onSplashAdClose()
    }

    override fun onSplashLoadSuccess(ad: CSJSplashAd?) {
        Log.d(TAG, "onSplashLoadSuccess")
        onAdCallback()
        synchronized(this) {
            adState = AD_STATE_LOAD_DONE
            mCsjSplashAd = ad
        }
        // If showSplashAD ran while the load was still pending, it set this flag, so the ad
        // appears now.
        if (loadAndShowAd) {
            showSplashAD()
        }
    }

    override fun onSplashRenderFail(p0: CSJSplashAd?, p1: CSJAdError?) {
        Log.d(TAG, "onSplashRenderFail ")
        onSplashAdClose()
    }

    override fun onSplashRenderSuccess(p0: CSJSplashAd?) {
        Log.d(TAG, "onSplashRenderSuccess ")
    }

    /**
     * Clicking the ad usually opens another screen and stops this activity. Marking the flag here
     * makes the return trip close the splash.
     */
    override fun onStop() {
        super.onStop()
        if (adClick) {
            mForceGoMain = true
        }
    }

    /**
     * With no ad loaded: in DEFAULT or LOAD_DONE it closes immediately, and in LOADING it defers
     * the show to onSplashLoadSuccess. Otherwise it attaches this listener and renders into the
     * subclass container.
     */
    open fun showSplashAD() {
        if (mCsjSplashAd == null) {
            synchronized(this) {
                when (adState) {
                    AD_STATE_DEFAULT, AD_STATE_LOAD_DONE -> {
                        onSplashAdClose()
                    }
                    AD_STATE_LOADING -> {
                        loadAndShowAd = true
                    }
                }
            }
            return
        }
        mCsjSplashAd?.setSplashAdListener(this)
        mCsjSplashAd?.showSplashView(getSplashViewContainer())
    }
}
