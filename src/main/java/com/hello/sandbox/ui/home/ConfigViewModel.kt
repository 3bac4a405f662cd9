/*
 * Fetches remote app configuration and stores parts of it for the ad, suggested-app, game-center
 * and preference settings. The companion's getData posts a signed request with a callback, parses
 * the reply into ConfigInfoResult and hands its data to the caller's block, so it works without a
 * ViewModel instance. getConfigData runs getData inside launchOnUI. When the result is non-null it
 * saves each config section and then publishes the result on configModel.
 */
package com.hello.sandbox.ui.home

import android.text.TextUtils

import androidx.lifecycle.MutableLiveData

import com.hello.sandbox.Constant
import com.hello.sandbox.ad.ADHelper
import com.hello.sandbox.network.HttpUtil
import com.hello.sandbox.network.gson.GsonUtils
import com.hello.sandbox.suggest.SuggestAppsRepository
import com.hello.sandbox.ui.GameCenterAct
import com.hello.sandbox.ui.upgrade.RequestInfo
import com.hello.sandbox.util.EncryptUtil
import com.hello.sandbox.util.Network
import com.hello.sandbox.util.SharedPrefUtils

import top.drararen.blackboxa.app.App
import top.drararen.blackboxa.view.base.BaseViewModel

class ConfigViewModel : BaseViewModel() {
    companion object {
        /**
         * Hashes the app id, secret, platform, seconds and channel string; the platform and
         * channel must stay equal to the values placed in RequestInfo below.
         */
        private fun generateSign(timeInSeconds: Long): String {
            return EncryptUtil.getSHA256(Constant.APP_ID + Constant.APP_SECRET + "android" + timeInSeconds + "cn_mihe_1")
        }


        private fun convertResult(
            resultStr: String,
            onSuccess: (ConfigInfo?) -> Unit
        ) {
            // With an empty body the block is never called, so the caller gets no notification.
            if (TextUtils.isEmpty(resultStr)) {
                return
            }
            // Parse errors are swallowed; the block runs only for a non-null parsed object, though
            // its data can still be null.
            try {
                GsonUtils.fromJson(resultStr, ConfigInfoResult::class.java)?.let {
                    onSuccess.invoke(it.data)
                }
            } catch (e: Exception) {
            }
        }

        fun getData(block: (ConfigInfo?) -> Unit) {
            val timeInSeconds = System.currentTimeMillis().div(1000)  //单位秒
            // The success callback passes the raw body to convertResult; the final lambda argument
            // is empty.
            HttpUtil.postWithCallback(
                Network.okHttpClient,
                Constant.CONFIG_URL, RequestInfo(
                    Constant.APP_ID,
                    "cn_mihe_1",
                    timeInSeconds,
                    "android",
                    generateSign(timeInSeconds)
                ),
                null, { result -> convertResult(result, block) }) {}
        }
    }

    val configModel = MutableLiveData<ConfigInfo?>()

    fun getConfigData() {
        launchOnUI {
            // A null config skips all saving and leaves configModel unchanged.
            getData { result ->
                if (result != null) {
                    ADHelper.saveAdEnableConfigs(result)
                    SuggestAppsRepository.saveSuggestedList(result)
                    GameCenterAct.savaGameCenterConfig(result.gameCenterConfig)
                    // These preferences use fixed string keys, so renaming a key breaks any lookup
                    // that uses the old key.
                    SharedPrefUtils.saveStableData(
                        App.app,
                        "vivo_can_show_dual_app",
                        result.vivoCanShowDualApp
                    )
                    SharedPrefUtils.saveStableData(
                        App.app,
                        "use_feed_ad",
                        result.useFeedAd
                    )
                    // The result is published only after every save, so observers receive it once
                    // storage has been updated.
                    configModel.postValue(result)
                }
            }
        }
    }
}
