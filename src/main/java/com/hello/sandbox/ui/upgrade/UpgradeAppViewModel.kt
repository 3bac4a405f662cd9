/*
 * Asks the upgrade server whether a newer build exists and publishes the answer through
 * upgradeModel. checkAppUpgradeInfo sends the app id, the installed version code, the time in
 * seconds and a SHA-256 sign over these values and the secret. A parse failure, a meta code other
 * than 200 or a request failure all post null.
 */
package com.hello.sandbox.ui.upgrade

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.hello.sandbox.Constant
import com.hello.sandbox.network.HttpUtil
import com.hello.sandbox.network.gson.GsonUtils
import com.hello.sandbox.util.EncryptUtil
import com.hello.sandbox.util.Network

class UpgradeAppViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * The server's upgrade data, or null when the request failed or its meta code is not 200.
     */
    val upgradeModel = MutableLiveData<UpgradeInfo?>()

    fun checkAppUpgradeInfo() {
        val app = getApplication<Application>()
        val versionCode = app.packageManager.getPackageInfo(app.packageName, 0).versionCode
        // Seconds; the same value is sent and signed.
        val timestamp = System.currentTimeMillis() / 1000
        // The server rebuilds this same text in this order, so the order must not change; with
        // versionCode 12 and timestamp 345 the text ends in "12345".
        val sign = EncryptUtil.getSHA256(Constant.APP_ID + Constant.APP_SECRET + versionCode + timestamp)
        // postValue lets the result be set from whichever thread HttpUtil runs the callbacks on.
        HttpUtil.postWithCallback(
            Network.okHttpClient, Constant.UPGRADE_URL,
            UpgradeAppRequestInfo(Constant.APP_ID, versionCode, timestamp, sign), null,
            success = {
                val result = runCatching { GsonUtils.fromJson(it, UpgradeResult::class.java) }.getOrNull()
                upgradeModel.postValue(if (result?.meta?.code == 200) result.data else null)
            },
            failed = { upgradeModel.postValue(null) }
        )
    }
}
