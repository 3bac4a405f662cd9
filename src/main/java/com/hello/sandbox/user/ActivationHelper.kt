/*
 * Reports a one-time activation event and ad clicks to a server over HTTP on an IO thread.
 * uploadActivation first checks a stored preference flag, then builds a signed JSON body from
 * device, app and user data and posts it. Only a response whose code is 0 stores the flag, so
 * later calls skip the upload even after a restart. A volatile in-memory flag stops repeat
 * attempts within one process until logout clears it. clickAds builds a GET URL with a hashed oaid
 * and encoded user agent and ignores the response.
 */
package com.hello.sandbox.user

import android.content.Context
import android.os.Build
import android.text.TextUtils
import com.hello.sandbox.Constant
import com.hello.sandbox.common.ThreadUtil
import com.hello.sandbox.common.util.PackageUtil
import com.hello.sandbox.common.util.UtilSDk
import com.hello.sandbox.network.HttpUtil
import com.hello.sandbox.util.ChannelHelper
import com.hello.sandbox.util.DeviceHelper
import com.hello.sandbox.util.EncryptUtil
import com.hello.sandbox.util.Network
import com.hello.sandbox.util.OaidHelper
import com.hello.sandbox.util.SharedPrefUtils
import com.hello.sandbox.ui.file.md5
import org.json.JSONArray
import org.json.JSONObject
import java.net.URLEncoder

class ActivationHelper private constructor() {

    /**
     * Set before the request is sent, so a failed or non-zero response still blocks retries in
     * this process until logout resets it.
     */
    @Volatile
    private var hasUpload = false

    private fun generateJson(): JSONObject {
        val root = JSONObject()
        val devices = JSONArray()
        val device = JSONObject()
        device.put("type", "oaid")
        device.put("value", OaidHelper.oaid)
        devices.put(device)
        root.put("devices", devices)
        root.put("os_name", "android")
        // One timestamp feeds both event_time and the sign, so the two fields always carry the
        // same value.
        val currentTimeMillis = System.currentTimeMillis()
        root.put("event_time", currentTimeMillis)
        root.put("app_type", "mihebox")
        root.put("uid", UserManager.getInstance().getUserId())
        root.put(
            "app_build",
            "mihebox/" +
                PackageUtil.getVersionName(UtilSDk.context) +
                " Android/" +
                PackageUtil.getVersionCode(UtilSDk.context) +
                " (" +
                Build.MODEL +
                "; Android " +
                Build.VERSION.RELEASE +
                "; " +
                DeviceHelper.getLocale() +
                "; " +
                Build.MANUFACTURER +
                "; " +
                ChannelHelper.getChannel() +
                ")"
        )
        root.put("ip", DeviceHelper.getIPAddress(true))
        root.put("ua", DeviceHelper.getUa())
        // The literal here matches app_type above; the sign also reads the current user id, so uid
        // and sign agree.
        root.put("sign", generateSign("mihebox", currentTimeMillis))
        return root
    }

    // SHA-256 over app type, app secret, timestamp and user id
    private fun generateSign(s: String, l: Long): String {
        return EncryptUtil.getSHA256(
            s +
                Constant.APP_SECRET + l +
                UserManager.getInstance().getUserId()
        )
    }

    /**
     * s is the base URL and s2 the pid. app_type is appended only when s3 is non-empty, e.g. base
     * "u", pid "p" and a null s3 give u?oaidMd5=…&ua=…&pid=p.
     */
    private fun generateUrl(s: String, s2: String, s3: String?): String {
        val oaidMd5 = OaidHelper.oaid?.md5()
        val ua = URLEncoder.encode(DeviceHelper.getUa())
        if (TextUtils.isEmpty(s3)) {
            return s + "?oaidMd5=" + oaidMd5 + "&ua=" + ua + "&pid=" + s2
        }
        return s + "?oaidMd5=" + oaidMd5 + "&ua=" + ua + "&pid=" + s2 + "&app_type=" + s3
    }

    fun uploadActivation() {
        if (hasUploadedActivation(UtilSDk.context)) {
            return
        }
        ThreadUtil.io(Runnable {
            if (!hasUpload) {
                hasUpload = true
                try {
                    val response = HttpUtil.post(
                        Network.okHttpClient,
                        Constant.ACTIVATION_URL, generateJson(), null
                    )
                    // A body that isn't JSON throws into the catch below, leaving the stored flag
                    // unset.
                    if (JSONObject(response).optInt("code", -1) == 0) {
                        updateUploadActivation(UtilSDk.context, true)
                    }
                } catch (unused: Exception) {
                }
            }
        })
    }

    fun clickAds(url: String, pid: String, appType: String?) {
        ThreadUtil.io(Runnable {
            try {
                HttpUtil.get(
                    Network.okHttpClient,
                    generateUrl(url, pid, appType),
                    null
                )
            } catch (unused: Exception) {
            }
        })
    }

    fun hasUploadedActivation(context: Context): Boolean {
        return SharedPrefUtils.getBooleanWithDefault(context, KEY, false)
    }

    /**
     * Clears only the in-memory guard; the stored preference stays, so a new upload happens only
     * if none was confirmed.
     */
    fun logout() {
        hasUpload = false
    }

    fun updateUploadActivation(context: Context, uploaded: Boolean) {
        SharedPrefUtils.saveData(context, KEY, uploaded)
    }

    /**
     * Defers the upload by five seconds; the same stored and in-memory checks apply when it runs.
     */
    fun uploadActivationDelay() {
        ThreadUtil.postDelayed(UtilSDk.context, Runnable {
            uploadActivation()
        }, 5000L)
    }

    /**
     * Holds the single instance, created on first access to Holder.
     */
    object Holder {
        val INSTANCE = ActivationHelper()
    }

    companion object {
        private const val KEY = "need_upload_activation"
        val instance: ActivationHelper
            get() = Holder.INSTANCE
    }
}
