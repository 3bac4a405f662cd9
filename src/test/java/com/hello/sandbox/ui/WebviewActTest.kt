/*
 * Runs the help web screen under Robolectric and drives the JavaScript bridge it registers, the
 * way the page would. The first test follows one page from loading its URL through opening a
 * browser with a success callback, recording a tracking event, and starting the customer-service
 * page. The second shows three things. Malformed browser requests start nothing and call nothing
 * back. A link no app can open answers the named callback with "error". Back with no history
 * finishes the screen. Every activity opened is torn down after each test.
 */
package com.hello.sandbox.ui

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.webkit.WebView
import com.hello.miheapp.R
import com.hello.sandbox.Constant
import com.hello.sandbox.autotracker.SensorsAnalyticsSdkHelper
import com.hello.sandbox.common.util.UtilSDk
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class WebviewActTest {

    private val context = RuntimeEnvironment.getApplication()
    private val opened = mutableListOf<ActivityController<out Activity>>()

    private fun <T : Activity> open(type: Class<T>, intent: Intent = Intent(context, type)): T =
        Robolectric.buildActivity(type, intent).setup().also { opened.add(it) }.get()

    @Before
    fun setUp() {
        UtilSDk.init(context, true, true)
    }

    @After
    fun tearDown() {
        // Started activities would stay counted by the shared AppFrontBackManager.
        opened.forEach { it.pause().stop().destroy() }
    }

    @Test
    fun helpPageLoadsItsUrlAndThePageReachesTheApp() {
        val home = open(Activity::class.java)
        WebviewAct.start(home, Constant.URL_APP_QUESTION, "常见问题")
        val started = shadowOf(home).nextStartedActivity
        // The web screen's component is expected to be in the enabled state.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
            context.packageManager.getComponentEnabledSetting(started.component!!))
        val act = open(WebviewAct::class.java, started)
        val page = act.findViewById<WebView>(R.id.webview)
        assertEquals(Constant.URL_APP_QUESTION, shadowOf(page).lastLoadedUrl)
        // The bridge is looked up by the name the screen registered it under.
        val bridge = shadowOf(page).getJavascriptInterface(WebviewAct.JS_BRIDGE_NAME) as JsBridge

        bridge.jumpBrowser("""{"url":"https://example.org/a","callback":"onOpened"}""")
        // The browser request is answered on the main looper. After idling, a view of the URL has
        // been started and the named callback has run with "success".
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("https://example.org/a", shadowOf(act).nextStartedActivity.dataString)
        assertEquals("onOpened(\"success\")", shadowOf(page).lastEvaluatedJavascript)

        // extras is a JSON string inside the JSON. The recorded event is the type, event id and
        // extras joined by spaces.
        bridge.track("""{"type":"MV","eid":"e_help_item_mv","extras":"{\"item\":5}"}""")
        assertEquals("MV e_help_item_mv {\"item\":5}", SensorsAnalyticsSdkHelper.getInstance().lastEvents().last())

        // Customer service opens another web screen on the feedback URL, with its own title.
        bridge.jumpCustomerServicePage()
        val service = shadowOf(act).nextStartedActivity
        assertEquals(WebviewAct::class.java.name, service.component!!.className)
        assertEquals(Constant.URL_APP_FEEDBACK, service.getStringExtra("url"))
        assertEquals("联系客服", service.getStringExtra("title"))
    }

    @Test
    fun browserRequestFailuresReachOnlyACallbackThePageNamed() {
        val act = open(WebviewAct::class.java,
            Intent(context, WebviewAct::class.java).putExtra("url", Constant.URL_APP_FEEDBACK).putExtra("title", "联系客服"))
        val page = act.findViewById<WebView>(R.id.webview)
        val bridge = shadowOf(page).getJavascriptInterface(WebviewAct.JS_BRIDGE_NAME) as JsBridge

        // No url: the callback is not read yet, so nothing answers.
        bridge.jumpBrowser("""{"callback":"onOpened"}""")
        // Text that is not JSON is dropped the same way.
        bridge.jumpBrowser("not json")
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shadowOf(page).lastEvaluatedJavascript)
        assertNull(shadowOf(act).nextStartedActivity)

        // No app can open the link: the page hears of the error.
        shadowOf(context).checkActivities(true)
        // With checkActivities on, the shadow context throws when no activity resolves the intent,
        // and the bridge turns that into the error callback.
        bridge.jumpBrowser("""{"url":"https://example.org/a","callback":"onOpened"}""")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("onOpened(\"error\")", shadowOf(page).lastEvaluatedJavascript)

        // Back with no page history closes the screen.
        WebviewAct.onBackClick(act, page)
        // Finishing is only requested here, so the check is on isFinishing.
        assertTrue(act.isFinishing)
    }
}
