/*
 * Hosts a third-party H5 game center in an X5 WebView and gives the player a game identity. The
 * companion entry point resolves an open id, signs it into an auth URL, and opens this screen. It
 * then fetches and caches a game user id on a background thread, and sends an analytics event once
 * that id is known. Inside the page, the WebView client sends payment schemes to external apps,
 * opens game URLs in a new instance of this screen without a title bar, and reloads other https
 * pages with a Referer header. Both ids and the enable config are kept in SharedPreferences.
 */
package com.hello.sandbox.ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.hello.miheapp.R
import com.hello.sandbox.Constant
import com.hello.sandbox.autotracker.SensorsAnalyticsSdkHelper
import com.hello.sandbox.common.util.ToastUtil
import com.hello.sandbox.common.util.UtilSDk
import com.hello.sandbox.util.singleClickListener
import com.hello.sandbox.network.HttpUtil
import com.hello.sandbox.network.gson.GsonUtils
import com.hello.sandbox.ui.base.BaseAct
import com.hello.sandbox.ui.home.GameCenterConfig
import com.hello.sandbox.user.UserManager
import com.hello.sandbox.util.ChannelHelper
import com.hello.sandbox.util.Log
import com.hello.sandbox.util.Network
import com.hello.sandbox.util.OaidHelper
import com.hello.sandbox.util.SharedPrefUtils
import com.hello.sandbox.ui.file.md5
import com.huawei.agconnect.remoteconfig.AGConnectConfig
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import java.net.URLEncoder
import java.util.regex.Matcher
import java.util.regex.Pattern
import org.json.JSONObject

class GameCenterAct : BaseAct() {
    private val mWebView by lazy {
        findViewById<WebView>(R.id.webview)
    }
    /**
     * Returning true keeps the WebView from loading the URL itself. Non-https schemes other than
     * the two payment ones fall through to the default handling.
     */
    private val webViewClient = object : WebViewClient() {
        override fun shouldOverrideUrlLoading(
            view: WebView,
            url: String,
        ): Boolean {
            Log.d("TAG.url=", url)
            if (url.startsWith("weixin")
                || url.startsWith("alipay")
            ) {
                // A missing payment app makes startActivity throw, and runCatching swallows that.
                // The method still returns true, so the WebView never tries to load the scheme.
                kotlin.runCatching {
                    val intent = Intent()
                    intent.action = Intent.ACTION_VIEW
                    intent.data = Uri.parse(url)
                    startActivity(intent)
                    ToastUtil.alert("唤起支付中...")
                }
                return true
            }
            if (url.startsWith("https")) {
                if (isStartGameUrl(url)) {
                    startGame(this@GameCenterAct, url)
                    return true
                } else {
                    // Reloading here, rather than returning false, is what lets the Referer header
                    // go with in-page https navigation.
                    view.loadUrl(url, mapOf("Referer" to "http://www.shandw.com"))
                    return true
                }
            }
            return super.shouldOverrideUrlLoading(view, url)
        }
    }

    /**
     * Recognises two game-page shapes. For example, ".../m/game/?gid=123" is a game page, but
     * ".../m/game/?gid=" or a URL with no gid is not. For the other shape, find() is unanchored,
     * so ".../mi/game/42.html?x=1" matches even with a prefix before it.
     */
    private fun isStartGameUrl(url: String): Boolean {
        if (url.startsWith("https://www.shandw.com/m/game/?")) {
            val uri = Uri.parse(url)
            val gid = kotlin.runCatching { uri.getQueryParameter("gid") }.getOrNull()?.takeIf {
                it.isNotEmpty()
            }
            return gid != null
        } else {
            val gameUrlRegex = "https://www\\.shandw\\.com/mi/game/(\\d+)\\.html\\?"
            val pattern = Pattern.compile(gameUrlRegex)
            val matcher: Matcher = pattern.matcher(url)
            return matcher.find()
        }

    }


    companion object {
        private const val PARAM_URL = "param_url"
        private const val PARAM_TITLE = "param_title"

        private val avatarUrl =
            "https://images.example/v1/images/avatar.png"


        private const val LAST_LOGIN_GAME_USER_ID = "last_login_game_user_id_v1"

        private const val LAST_LOGIN_OPEN_ID = "last_login_open_id_v1"

        /**
         * PARAM_TITLE false makes onCreate hide the navigation bar and load the URL with the
         * Referer header.
         */
        private fun startGame(context: Context, url: String) {
            val intent = Intent(context, GameCenterAct::class.java)
            intent.putExtra(PARAM_URL, url)
            intent.putExtra(PARAM_TITLE, false)
            context.startActivity(intent)
        }

        /**
         * A null config removes the key, so gameCenterEnable falls back to its defaults.
         */
        fun savaGameCenterConfig(config: GameCenterConfig?) {
            if (config == null) {
                SharedPrefUtils.clearKey(UtilSDk.context, "game_center_config")
            } else {
                val json = GsonUtils.toJson(config)
                SharedPrefUtils.saveData(UtilSDk.context, "game_center_config", json)
            }
        }


        /**
         * Fallback order: the stored id, then the OAID, then the guest id. The result is stored
         * back, so later calls return the same id even if the OAID changes. The !! throws if every
         * source yields null.
         */
        private fun getOpenId(): String {
            val context = UtilSDk.context
            var openId = SharedPrefUtils.getStableStringData(context, LAST_LOGIN_OPEN_ID)
            if (TextUtils.isEmpty(openId)) {
                openId = OaidHelper.oaid
            }
            // The OAID is blanked when it equals this fixed value, so the guest id is used
            // instead.
            if (openId == "00000000-0000-0000-0000-000000000000") {
                openId = ""
            }
            if (TextUtils.isEmpty(openId)) {
                openId = UserManager.getInstance().guestId
            }
            SharedPrefUtils.saveStableData(context, LAST_LOGIN_OPEN_ID, openId)
            return openId!!
        }

        /**
         * Makes a blocking network call, so it runs only through initGameId's worker thread. An id
         * that is already cached skips the request and only tracks the click.
         */
        private fun initGameIdWithOpenId(openId: String) {
            val context = UtilSDk.context
            var gameUserId = SharedPrefUtils.getStableStringData(context, LAST_LOGIN_GAME_USER_ID)
            if (!gameUserId.isNullOrEmpty()) {
                trackGameCenterClickEvent()
                return
            }
            val client = Network.okHttpClient
            // The auth request carries the same signed parameters as the game page URL.
            val url = StringBuilder(Constant.GAME_AUTH_URL)
                .append(initSignInfo(openId)).toString()
            val response = HttpUtil.get(client, url, null)
            Log.d("GameCenterAct", response)
            // Malformed JSON, result != 1 or an empty "id" leave nothing stored and send no event.
            // The next startGameCenter then retries.
            kotlin.runCatching {
                if (!response.isNullOrEmpty()) {
                    val jsonObject = JSONObject(response)
                    if (jsonObject.optInt("result", 0) == 1) {
                        gameUserId = jsonObject.optString("id", "")
                        if (!gameUserId.isNullOrEmpty()) {
                            SharedPrefUtils.saveStableData(
                                context,
                                LAST_LOGIN_GAME_USER_ID,
                                gameUserId
                            )
                            trackGameCenterClickEvent()
                        }
                    }
                }
            }
        }

        /**
         * With no stored config, the set still holds "1.0.53", so the result is false. When the
         * current channel has an exclude array, the set is replaced by that array's entries. For
         * example, {"enable":true,"exclude_version_c":["1.0.50"]} on channel c gives true, and
         * listing "1.0.53" gives false.
         */
        @SuppressLint("SuspiciousIndentation")
        fun gameCenterEnable(): Boolean {
            val configStr = SharedPrefUtils.getStringDataWithDefaultValue(
                UtilSDk.context,
                "game_center_config", ""
            )
            var enable = true
            val configSet = mutableSetOf<String>()
            configSet.add("1.0.53")
            if (!configStr.isNullOrEmpty()) {
                val config = JSONObject(configStr)
                enable = config.optBoolean("enable", true)
                val exclude = config.optJSONArray("exclude_version_${ChannelHelper.getChannel()}")
                if (exclude != null) {
                    configSet.remove("1.0.53")
                    for (index in 0 until exclude.length()) {
                        exclude.getString(index)?.let {
                            configSet.add(it)
                        }
                    }
                }
            }
            return enable && !configSet.contains("1.0.53")
        }

        /**
         * getOpenId here may also persist a freshly resolved open id. game_user_id can be null
         * before the background fetch succeeds.
         */
        fun getGameUserInfo(): JSONObject {
            val context = UtilSDk.context
            val gameUserId = SharedPrefUtils.getStableStringData(context, LAST_LOGIN_GAME_USER_ID)
            val gameOpenId = getOpenId()
            val gameOaid = OaidHelper.oaid
            val gameUserInfo = JSONObject()
            gameUserInfo.put("game_user_id", gameUserId)
            gameUserInfo.put("game_open_id", gameOpenId)
            gameUserInfo.put("game_oaid", gameOaid)
            return gameUserInfo
        }


        /**
         * The sdw_simple value comes from remote config and is read each time the URL is built.
         * The remaining sdw_* flags are fixed at 1.
         */
        private fun initGameUrl(openId: String): String {
            return StringBuilder("https://www.shandw.com/auth/?")
                .apply {
                    append(initSignInfo(openId))
                    append("&sdw_simple=")
                    append(
                        AGConnectConfig.getInstance()
                            .getValueAsLong("game_center_sdw_simple")
                    )
                    append("&sdw_ld=1")
                    append("&sdw_kf=1")
                    append("&sdw_dl=1")
                    append("&sdw_bt=1")
                    append("&sdw_sy=1")
                }
                .toString()
        }

        /**
         * The signature is the lowercase MD5 of the raw, unencoded parameter string followed by
         * the phone and a fixed suffix. The query string instead URL-encodes openid, nick and
         * avatar. For example, an open id "a b" is signed as "a b" but sent as "a+b". The time is
         * in seconds.
         */
        private fun initSignInfo(openId: String): String {
            val channelId = "YOUR_CHANNEL_ID"
            val time = System.currentTimeMillis() / 1000
            val sex = "0"
            val phone = "12345678901"

            val params = "channel=${channelId}&openid=${openId}&time=${time}&nick=${openId}&avatar=${avatarUrl}&sex=${sex}&phone=${phone}"
            val paramMd5Params = "${phone}YOUR_SIGN_KEY"
            val sign = "$params$paramMd5Params".md5().lowercase()

            val urlParams = "channel=${channelId}&openid=${URLEncoder.encode(openId)}&time=${time}&nick=${URLEncoder.encode(openId)}&avatar=${URLEncoder.encode(avatarUrl)}&sex=${sex}&phone=${phone}"
            return "$urlParams&sign=$sign"
        }

        /**
         * No PARAM_TITLE is passed, so onCreate defaults to showing the navigation bar and loads
         * the auth URL without a Referer. The component is enabled before startActivity, with
         * DONT_KILL_APP, so the launch is not blocked by a disabled activity.
         */
        fun startGameCenter(context: Context) {
            val openId = getOpenId()
            val url = initGameUrl(openId)
            val intent = Intent(context, GameCenterAct::class.java)
            intent.putExtra(PARAM_URL, url)
            context.packageManager.setComponentEnabledSetting(
                intent.component!!,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP
            )
            context.startActivity(intent)
            // The id fetch starts after the screen is launched and runs concurrently with the page
            // load.
            initGameId(openId)
        }

        private fun initGameId(openId: String) {
            Thread { initGameIdWithOpenId(openId) }.start()
        }


        /** The navigation bar: one page back in the game page's history, or close the screen. */
        @JvmStatic
        fun onNavigationClick(act: GameCenterAct, view: View) {
            if (act.mWebView != null && act.mWebView.canGoBack()) {
                act.mWebView.goBack()
            } else {
                act.finish()
            }
        }

        /**
         * Only called once a game user id is stored, so the event's game_user_id is populated.
         */
        private fun trackGameCenterClickEvent() {
            val gameUserInfo = getGameUserInfo()
            SensorsAnalyticsSdkHelper.getInstance()
                .trackMC("e_button_h5game_module_click", gameUserInfo)
        }


    }

    /**
     * Back navigates the page history first and closes the screen only when there is nothing to go
     * back to.
     */
    override fun onBackPressed() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_game_webview)
        val url = intent.getStringExtra(PARAM_URL)
        val showTitle = intent.getBooleanExtra(PARAM_TITLE, true)
        // The title flag is false only for game pages opened through startGame.
        if (!showTitle) {
            findViewById<View>(R.id.vnNavigationbar).visibility = View.GONE
        } else {
            findViewById<View>(R.id.vnNavigationbar).singleClickListener {
                onNavigationClick(this, it)
            }
        }
        val settings = mWebView.settings
        settings.setAllowFileAccess(true)
        settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
        settings.setSupportZoom(true)
        settings.builtInZoomControls = true
        settings.useWideViewPort = true
        settings.setSupportMultipleWindows(false)
        settings.setAppCacheEnabled(true)
        settings.setDatabaseEnabled(true)
        settings.domStorageEnabled = true
        settings.javaScriptEnabled = true
        settings.setPluginState(WebSettings.PluginState.ON)
        settings.setGeolocationEnabled(true)
        settings.cacheMode = WebSettings.LOAD_DEFAULT
        settings.setAppCacheMaxSize(Long.MAX_VALUE)
        // Caches, databases and geolocation data go to app-private directories created by getDir.
        settings.setAppCachePath(this.getDir("appcache", Context.MODE_PRIVATE).path)
        settings.setDatabasePath(this.getDir("databases", Context.MODE_PRIVATE).path)
        settings.setGeolocationDatabasePath(this.getDir("geolocation", Context.MODE_PRIVATE).path)
        settings.pluginState = WebSettings.PluginState.ON_DEMAND
        mWebView.webChromeClient = WebChromeClient()
        mWebView.webViewClient = webViewClient
        // Game pages get the same Referer header as in-page https reloads.
        if (!showTitle) {
            mWebView.loadUrl(url, mapOf("Referer" to "http://www.shandw.com"))
        } else {
            mWebView.loadUrl(url)
        }
    }

}
