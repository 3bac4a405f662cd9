package com.hello.sandbox.jsbridge

import android.app.Activity
import android.webkit.WebView
import org.json.JSONObject

/**
 * Answers the page: calls its JS function [callback] with one string. The bridge's methods run on
 * the page's JS thread, so the call is made on the UI thread, where the WebView lives.
 */
class JsCaller(private val act: Activity, private val webView: WebView) {

    fun callJsWithParams(callback: String, param: String) {
        act.runOnUiThread {
            webView.evaluateJavascript("$callback(${JSONObject.quote(param)})", null)
        }
    }
}
