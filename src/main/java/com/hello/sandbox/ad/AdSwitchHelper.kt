/*
 * Fetches a server flag that turns ads on or off and stores it in local config. fetchAdSwitch
 * starts a background thread only when the current user id is 0. That thread posts a signed
 * request, and its success callback passes the body to convertResultForAdSwitch. Shared
 * preferences also hold a per-day fetch counter that resets when the saved date is not today.
 */
package com.hello.sandbox.ad

import android.text.TextUtils
import com.hello.sandbox.Constant
import com.hello.sandbox.network.HttpUtil
import com.hello.sandbox.network.gson.GsonUtils
import com.hello.sandbox.profile.owner.utils.Util
import com.hello.sandbox.user.UserManager
import com.hello.sandbox.util.EncryptUtil
import com.hello.sandbox.util.EnvUtil
import com.hello.sandbox.util.LocalAppConfig
import com.hello.sandbox.util.Log
import com.hello.sandbox.util.Network
import com.hello.sandbox.util.SharedPrefUtils
import com.hello.sandbox.util.TimeHelper
import top.drararen.blackboxa.app.App

object AdSwitchHelper {

    private const val KEY_AD_SWITCH_COUNT = "key_ad_switch_count"
    private const val KEY_AD_SWITCH_DATE = "key_ad_switch_date"

    /**
     * Only a meta code of 200 updates the flag, and only the exact data "yes" enables ads; any
     * other value, including null, disables them. Staging builds never save, and any parse error
     * is swallowed, which leaves the stored flag unchanged.
     */
    fun convertResultForAdSwitch(result: String) {
        if (TextUtils.isEmpty(result)) {
            return
        }
        try {
            Log.d("AdSwitchHelper", "update ad switch $result")
            val adSwitch = GsonUtils.fromJson(result, AdSwitch::class.java)
            if (adSwitch != null) {
                if (adSwitch.meta.code == 200) {
                    val enable = "yes" == adSwitch.data
                    if (!EnvUtil.isStaging()) {
                        LocalAppConfig.saveAdSwitch(App.mContext, enable)
                    }
                    Log.d("AdSwitchHelper", "update ad switch $enable")
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * The timestamp is in whole seconds, so 1234567 ms becomes 1234. The same value goes into both
     * the request and the signature. A failed request is ignored.
     */
    private fun fetchAdSwitchInner() {
        val timestamp = System.currentTimeMillis() / 1000
        Log.d("AdSwitchHelper", "fetchAd url ${Constant.AD_SHOW}")
        val guestId = UserManager.getInstance().guestId
        val requestInfo = RequestInfo(
            guestId,
            Constant.APP_ID,
            timestamp,
            generateSign(guestId, timestamp)
        )
        HttpUtil.postWithCallback(
            Network.okHttpClient, Constant.AD_SHOW, requestInfo, null,
            { convertResultForAdSwitch(it) },
            {
            }
        )
    }

    /**
     * SHA-256 over the plain concatenation of app id, secret, guest id and the seconds timestamp.
     */
    private fun generateSign(guestId: String, time: Long): String {
        return EncryptUtil.getSHA256(Constant.APP_ID + Constant.APP_SECRET + guestId + time)
    }

    /**
     * Returns 0 when no date was ever saved or the saved date is not today; otherwise it returns
     * the stored count.
     */
    private fun readAdSwitchFetchCount(): Int {
        val latestTimeStamp = SharedPrefUtils.getLongData(App.mContext, KEY_AD_SWITCH_DATE)
        if (latestTimeStamp == 0L) {
            return 0
        }
        val currentTimeStamp = System.currentTimeMillis()
        if (!TimeHelper.isSameDay(currentTimeStamp, latestTimeStamp)) {
            return 0
        }
        return SharedPrefUtils.getIntData(App.mContext, KEY_AD_SWITCH_COUNT)
    }

    /**
     * Increments from the day-adjusted count and stamps the current time. For example, a count of
     * 5 saved yesterday becomes 1 today.
     */
    private fun saveAdSwitchFetchCount() {
        val latestCount = readAdSwitchFetchCount()
        SharedPrefUtils.saveData(App.mContext, KEY_AD_SWITCH_COUNT, latestCount + 1)
        SharedPrefUtils.saveData(
            App.mContext,
            KEY_AD_SWITCH_DATE,
            System.currentTimeMillis()
        )
    }

    /**
     * The network call runs on a new thread, so callers on the main thread are not blocked.
     */
    fun fetchAdSwitch() {
        if (Util.currentUserId() != 0) {
            return
        }
        Thread { fetchAdSwitchInner() }.start()
        return
    }
}
