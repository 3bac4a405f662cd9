/*
 * Builds the intent that opens an app market page for a package and publishes it through
 * marketIntent. On Xiaomi devices it shows loading and prefers a VIEW intent built from
 * MarketRepository's deep link, falling back to MarketHelper's intent when that link is empty.
 */
package com.hello.sandbox.ui.home

import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import com.hello.sandbox.ui.base.BaseAct
import com.hello.sandbox.util.MarketHelper
import com.hello.sandbox.utils.RomUtil
import top.drararen.blackboxa.view.base.BaseViewModel

class MarketViewModel : BaseViewModel() {

    val marketIntent = MutableLiveData<Intent?>()

    fun goToAppMarket(
        act: BaseAct,
        packageName: String,
        callFromProfileOwner: Boolean = false,
    ) {
        if (RomUtil.isXiaomi()) {
            act.showLoading()
        }
        launchOnUI {
            val intent = MarketHelper.getGoToAppMargetIntent(act, packageName, callFromProfileOwner)
            if (RomUtil.isXiaomi()) {
                val xiaoMiDeeplink = MarketRepository.getXiaoMiDeeplink(act, packageName)
                // Returning here skips the final postValue, so each call posts exactly one intent.
                if (!TextUtils.isEmpty(xiaoMiDeeplink)){
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.setData(Uri.parse(xiaoMiDeeplink))
                    marketIntent.postValue(intent)
                    return@launchOnUI
                }
            }
            marketIntent.postValue(intent)
        }
    }

}
