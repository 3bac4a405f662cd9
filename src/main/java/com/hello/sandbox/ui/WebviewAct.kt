package com.hello.sandbox.ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.webkit.WebViewClient
import com.hello.sandbox.ui.base.BaseAct
import top.drararen.blackboxa.databinding.ActivityWebviewBinding

/**
 * An in-app web page (help, tutorial, customer service): loads the extra "url" under the title
 * "title" and gives the page the app's [JsBridge]. The extra "start_from_profile_owner" stays in
 * the intent for ForegroundSessionListener. The activity is declared disabled; it is enabled before
 * each start.
 */
class WebviewAct : BaseAct() {

    private lateinit var binding: ActivityWebviewBinding

    companion object {
        const val JS_BRIDGE_NAME = "JsBridge"

        @JvmStatic
        @JvmOverloads
        fun start(context: Context, url: String, title: String, startFromProfileOwner: Boolean = false) {
            val intent = Intent(context, WebviewAct::class.java)
            intent.putExtra("url", url)
            intent.putExtra("title", title)
            intent.putExtra("start_from_profile_owner", startFromProfileOwner)
            context.packageManager.setComponentEnabledSetting(
                intent.component!!,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP
            )
            context.startActivity(intent)
        }

        /** The back arrow: one page back in the page's history, or close the screen. */
        @JvmStatic
        fun onBackClick(act: WebviewAct, view: View) {
            if (act.binding.webview.canGoBack()) {
                act.binding.webview.goBack()
            } else {
                act.finish()
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityWebviewBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.vnNavigationbar.setTitle(intent.getStringExtra("title") ?: "")
        binding.vnNavigationbar.setLeftIconOnClick { onBackClick(this, it) }
        val webView = binding.webview
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.webViewClient = WebViewClient()
        webView.addJavascriptInterface(JsBridge(this, webView), JS_BRIDGE_NAME)
        webView.loadUrl(intent.getStringExtra("url") ?: "")
    }

    override fun onBackPressed() {
        if (binding.webview.canGoBack()) {
            binding.webview.goBack()
        } else {
            super.onBackPressed()
        }
    }
}
