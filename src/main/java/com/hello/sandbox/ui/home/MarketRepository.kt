/*
 * Fetches a market deep link for a package by posting a signed request to
 * Constant.XIAO_MI_MARKET_URL, and caches each successful answer per package in stable
 * shared-preference data. getXiaoMiDeeplink tries the server first and reads the cached value when
 * the server path throws or yields an empty string.
 */
package com.hello.sandbox.ui.home

import android.content.Context
import android.text.TextUtils
import com.hello.sandbox.Constant
import com.hello.sandbox.network.HttpUtil
import com.hello.sandbox.network.gson.GsonUtils
import com.hello.sandbox.util.EncryptUtil
import com.hello.sandbox.util.Network
import com.hello.sandbox.util.SharedPrefUtils
import org.json.JSONObject
import com.google.gson.reflect.TypeToken

object MarketRepository {

    fun getXiaoMiDeeplink(context:Context, packageName: String): String {
        // runCatching turns any exception from the request or the parsing into "", which sends the
        // lookup to the local cache.
        return kotlin.runCatching { getXiaoMiDeeplinkFromServer(context, packageName) }
            .getOrDefault("").let {
                if (TextUtils.isEmpty(it)) {
                    return getXiaoMiDeeplinkFromLocal(context, packageName)
                } else {
                    return it
                }
            }
    }

    /**
     * Cache keys append the package name, e.g. "deep_link_local_key_com.example.app".
     */
    private const val DEEP_LINK_LOCAL_KEY = "deep_link_local_key_"
    private fun getXiaoMiDeeplinkFromServer(context:Context, packageName: String): String {
        // Whole seconds are used, so a millisecond value of 5_000_999 becomes 5_000.
        val timestamp = System.currentTimeMillis()/1000
        val data = JSONObject().apply {
            put("id",packageName)
            put("appId",Constant.APP_ID)
            put("timestamp",timestamp)
        }
        // The hash covers the app id, secret, package name and timestamp in that order, using the
        // same timestamp value that is sent in the body.
        data.put("sign",EncryptUtil.getSHA256(Constant.APP_ID+Constant.APP_SECRET+packageName+timestamp))
        val response = HttpUtil.post(Network.okHttpClient, Constant.XIAO_MI_MARKET_URL, data,null)
        val type = object : TypeToken<CommonResponse<String?>>() {}.type
        var parseResult: CommonResponse<String> = GsonUtils.fromJson(response, type)
        // Only a meta code of 200 is accepted. The data is cached before it is returned, so later
        // failed calls can reuse it, and any other code returns "" so the caller falls back to the
        // cache.
        if(parseResult.meta.code == 200){
            SharedPrefUtils.saveStableData(context, DEEP_LINK_LOCAL_KEY+packageName, parseResult.data)
            return parseResult.data
        }else{
            return ""
        }
    }

    private fun getXiaoMiDeeplinkFromLocal(context:Context, packageName: String): String {
        return SharedPrefUtils.getStableStringData(context, DEEP_LINK_LOCAL_KEY+packageName)
    }

}
