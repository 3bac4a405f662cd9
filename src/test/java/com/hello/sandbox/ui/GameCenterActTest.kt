/*
 * Runs the game-centre screen under Robolectric against a local stub server, whose address
 * replaces the base URL before each test. The first test checks that the launch URL is signed and
 * loaded as given, and that the game user id from the server is tracked and stored. The second
 * covers the config switch that enables the screen depending on an excluded-version list. The
 * third covers how the page's web client routes game links, payment schemes and other site pages.
 * Every activity opened is kept so tearDown can pause, stop and destroy it.
 */
package com.hello.sandbox.ui

import android.app.Activity
import android.content.Intent
import android.view.ViewGroup
import android.webkit.WebView
import com.hello.miheapp.R
import com.hello.sandbox.Constant
import com.hello.sandbox.autotracker.SensorsAnalyticsSdkHelper
import com.hello.sandbox.common.util.UtilSDk
import com.hello.sandbox.ui.home.GameCenterConfig
import com.hello.sandbox.user.UserManager
import com.hello.sandbox.util.SharedPrefUtils
import com.huawei.agconnect.remoteconfig.AGConnectConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubs.server.StubServer

@RunWith(RobolectricTestRunner::class)
class GameCenterActTest {

    private val context = RuntimeEnvironment.getApplication()
    /**
     * Port 0 lets the stub server choose a free port, and its base URL is read back in setUp.
     */
    private val server = StubServer.start(0)

    @Before
    fun setUp() {
        UtilSDk.init(context, true, true)
        // Loads the bundled remote config defaults, so values do not depend on a fetch.
        AGConnectConfig.getInstance().applyDefault(R.xml.remote_config)
        Constant.baseUrl = server.baseUrl()
    }

    private val opened = mutableListOf<ActivityController<out Activity>>()

    private fun <T : Activity> open(type: Class<T>, intent: Intent = Intent(context, type)): T =
        Robolectric.buildActivity(type, intent).setup().also { opened.add(it) }.get()

    @After
    fun tearDown() {
        // Started activities would stay counted by the shared AppFrontBackManager.
        opened.forEach { it.pause().stop().destroy() }
        server.stop()
    }

    /**
     * The web view is the first child of the webview container, not the container itself.
     */
    private fun pageOf(act: GameCenterAct): WebView =
        (act.findViewById<ViewGroup>(R.id.webview)).getChildAt(0) as WebView

    /**
     * Scans the helper's recorded events for a click event of this module whose text contains the
     * game user id.
     */
    private fun clickTrackedWith(gameUserId: String) = SensorsAnalyticsSdkHelper.getInstance().lastEvents()
        .any { it.startsWith("MC e_button_h5game_module_click") && it.contains(gameUserId) }

    @Test
    fun gameCentreOpensSignedGamePageAndKeepsServerUserId() {
        val home = open(Activity::class.java)
        GameCenterAct.startGameCenter(home)

        val started = shadowOf(home).nextStartedActivity
        val url = started.getStringExtra("param_url")!!
        val guestId = UserManager.getInstance().guestId
        // The URL starts with the fixed auth prefix and the guest id as openid, then carries a
        // time, a sign and the simple flag.
        assertTrue(url, url.startsWith("https://www.shandw.com/auth/?channel=YOUR_CHANNEL_ID&openid=$guestId&time="))
        assertTrue(url, url.contains("&sign=") && url.contains("&sdw_simple=1&"))
        val act = open(GameCenterAct::class.java, started)
        // The screen loads exactly the URL it was started with.
        assertEquals(url, shadowOf(pageOf(act)).lastLoadedUrl)

        // The user id comes from the server on a thread of its own; then the click is tracked.
        val deadline = System.currentTimeMillis() + 5000
        // Polls every 20 ms for up to 5 seconds, because the id arrives on another thread.
        while (!clickTrackedWith("100001") && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
        }
        assertTrue(clickTrackedWith("100001"))
        // The same id is kept in stable preferences under a versioned key.
        assertEquals("100001", SharedPrefUtils.getStableStringData(context, "last_login_game_user_id_v1"))
    }

    @Test
    fun configEnablesGameCentreOnlyForVersionsNotExcluded() {
        // With no list for this channel the current version counts as excluded.
        GameCenterAct.savaGameCenterConfig(null)
        assertFalse(GameCenterAct.gameCenterEnable())
        val config = GameCenterConfig()
        config["enable"] = true
        config["exclude_version_official"] = listOf("1.0.50")
        GameCenterAct.savaGameCenterConfig(config)
        // A list without the current version enables the screen. Adding 1.0.53 disables it, so
        // that is the version the build under test reports.
        assertTrue(GameCenterAct.gameCenterEnable())
        config["exclude_version_official"] = listOf("1.0.50", "1.0.53")
        GameCenterAct.savaGameCenterConfig(config)
        assertFalse(GameCenterAct.gameCenterEnable())
        config["exclude_version_official"] = listOf<String>()
        config["enable"] = false
        GameCenterAct.savaGameCenterConfig(config)
        // With an empty list, enable set to false still turns the screen off.
        assertFalse(GameCenterAct.gameCenterEnable())
    }

    @Test
    fun gameLinksOpenOwnPagePaymentsGoToTheirApps() {
        val act = open(GameCenterAct::class.java,
            Intent(context, GameCenterAct::class.java).putExtra("param_url", "https://www.shandw.com/auth/?x=1"))
        val page = pageOf(act)
        val client = shadowOf(page).webViewClient

        // A game page of the site opens in a new game-centre screen, with the title extra set to
        // false, instead of in this view.
        assertTrue(client.shouldOverrideUrlLoading(page, "https://www.shandw.com/m/game/?gid=42"))
        val game = shadowOf(act).nextStartedActivity
        assertEquals(GameCenterAct::class.java.name, game.component!!.className)
        assertFalse(game.getBooleanExtra("param_title", true))

        // A payment scheme is handed out as ACTION_VIEW with the URL as data.
        assertTrue(client.shouldOverrideUrlLoading(page, "weixin://wap/pay?prepayid=1"))
        val pay = shadowOf(act).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, pay.action)
        assertEquals("weixin://wap/pay?prepayid=1", pay.dataString)

        // Other pages of the site load in the same view, sent with the site's http origin as
        // Referer.
        assertTrue(client.shouldOverrideUrlLoading(page, "https://www.shandw.com/m/list.html"))
        assertEquals("https://www.shandw.com/m/list.html", shadowOf(page).lastLoadedUrl)
        assertEquals("http://www.shandw.com", shadowOf(page).lastAdditionalHttpHeaders["Referer"])
    }
}
