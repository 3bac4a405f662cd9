/*
 * Exposes app actions to page JavaScript: opening an external browser, analytics tracking, the
 * feedback page and the mode-switch guide. Each bridge method takes the page's JSON string or no
 * argument. jumpBrowser reports its outcome back to a page-named callback through JsCaller. All
 * parsing failures are swallowed, so the page never sees an exception.
 */
package com.hello.sandbox.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.hello.sandbox.Constant
import com.hello.sandbox.autotracker.SensorsAnalyticsSdkHelper
import com.hello.sandbox.jsbridge.JsCaller
import com.hello.sandbox.profile.owner.ui.act.OpenProfileOwnerGuideActivity
import org.json.JSONObject

/**
 * jsCaller defaults to a caller bound to the same activity and WebView.
 */
class JsBridge(var act: Activity, var webview: WebView, var jsCaller: JsCaller = JsCaller(act, webview)) {

    /**
     * Expects {"url":..., "callback":...}. A missing "url" makes getString throw before the
     * callback is read, so the page gets no reply. An empty url skips the launch but still reports
     * "success".
     */
    @JavascriptInterface
    fun jumpBrowser(content: String) {
        var callback = ""
        try {
            val myIntent = Intent()
            myIntent.action = Intent.ACTION_VIEW
            val json = JSONObject(content)
            val url = json.getString("url")
            callback = json.optString("callback")
            try {
                if (!TextUtils.isEmpty(url)) {
                    myIntent.data = Uri.parse(url)
                    act.startActivity(myIntent)
                }
                if (!TextUtils.isEmpty(callback)) {
                    jsCaller.callJsWithParams(callback, "success")
                }
                // The early return on success keeps the trailing "error" reply for failures from
                // startActivity or the success callback.
                return
            } catch (e: Exception) {
                // reported to the page below
            }
        } catch (e: Exception) {
            // malformed request: no callback is known yet
        }
        if (!TextUtils.isEmpty(callback)) {
            jsCaller.callJsWithParams(callback, "error")
        }
    }

    /**
     * Expects {"type":"PV"|"MV"|"MC","eid":...,"extras":{...}}, and any other type is ignored.
     * optString returns "" for a missing eid, so the !! never throws, and an empty event id is
     * passed on. Invalid extras JSON is swallowed by runCatching.
     */
    @JavascriptInterface
    fun track(content: String) {
        kotlin.runCatching {
            val json = JSONObject(content)
            val type: String? = json.optString("type")
            val eid: String? = json.optString("eid")
            val extras: String? = json.optString("extras", "{}")
            when (type) {
                "PV" -> {
                    SensorsAnalyticsSdkHelper.getInstance().trackPV(eid!!, JSONObject(extras))
                }
                "MV" -> {
                    SensorsAnalyticsSdkHelper.getInstance().trackMV(eid!!, JSONObject(extras))
                }
                "MC" -> {
                    SensorsAnalyticsSdkHelper.getInstance().trackMC(eid!!, JSONObject(extras))
                }
            }
        }
    }

    @JavascriptInterface
    fun jumpCustomerServicePage() {
        WebviewAct.start(act, Constant.URL_APP_FEEDBACK, "联系客服")
    }

    @JavascriptInterface
    fun jumpSwitchModePage() {
        OpenProfileOwnerGuideActivity.start(act, fromProMode = false, fromHome = true)
    }

}
