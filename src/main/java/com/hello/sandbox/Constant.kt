package com.hello.sandbox

/**
 * The app's keys and addresses. Every server URL is built from [baseUrl], which comes from the
 * system property "mihe.server.url" and defaults to the stand-in server on this machine
 * (stubs.server.StubServer, port 8787); tests set it to the server they start.
 */
object Constant {
    const val APP_ID = "YOUR_APP_ID"
    const val APP_SECRET = "YOUR_APP_SECRET"

    // Callers append the file name to it, so it ends with "/".
    const val DOWNLOAD_DIR_NAME = "download/"

    // Opened when QQ is not installed.
    const val QQ_HOME = "https://im.qq.com/"

    @JvmStatic
    var baseUrl: String = System.getProperty("mihe.server.url") ?: "http://127.0.0.1:8787"

    val CONFIG_URL get() = "$baseUrl/config"
    val AD_SHOW get() = "$baseUrl/ad/show"
    val ACTIVATION_URL get() = "$baseUrl/activation"
    val ADS_MOMO_URL get() = "$baseUrl/ads/momo/click"
    val ADS_TANTAN_URL get() = "$baseUrl/ads/tantan/click"
    val FEEDBACK_SURVEY get() = "$baseUrl/feedback/survey"
    val SECRET_GET_STATUS get() = "$baseUrl/secret/status"
    val SECRET_UPDATE_STATUS get() = "$baseUrl/secret/update"
    val XIAO_MI_MARKET_URL get() = "$baseUrl/market/deeplink"
    val UPGRADE_URL get() = "$baseUrl/app/upgrade"
    val UPLOAD_DEVICES_URL get() = "$baseUrl/push/devices"

    // Callers append the sign parameters right after the "?".
    val GAME_AUTH_URL get() = "$baseUrl/thiauthnew/?"

    // Already holds a query: callers append "&questionId=N".
    val URL_APP_QUESTION get() = "$baseUrl/pages/question.html?from=app"
    val URL_APP_TUTORIAL get() = "$baseUrl/pages/tutorial.html"
    val URL_APP_TUTORIAL_PRO get() = "$baseUrl/pages/tutorial_pro.html"
    val URL_APP_FEEDBACK get() = "$baseUrl/pages/feedback.html"
    val QQ_JOIN_GROUP get() = "$baseUrl/pages/qq_group.html"
}
