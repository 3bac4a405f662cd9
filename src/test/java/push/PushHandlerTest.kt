/*
 * Sends push actions through the real screens against StubServer. A notification's goto JSON is
 * put on an intent to SplashAct. SplashAct finishes and starts HomeAct with it. The HomeAct that
 * is already open gets that intent as a new intent and starts the screen for the action. A second
 * test waits until the guest's push token reaches the server after services start.
 */
package push

import android.content.Intent
import android.os.Looper
import com.hello.sandbox.Constant
import com.hello.sandbox.ui.WebviewAct
import com.hello.sandbox.ui.appIcon.ChangeAppIconActivity
import com.hello.sandbox.ui.home.HomeAct
import com.hello.sandbox.ui.password.SettingPasswordActivity
import com.hello.sandbox.ui.rating.HideRatingAct
import com.hello.sandbox.ui.screen.ScreenOrientationActivity
import com.hello.sandbox.ui.splash.SplashAct
import com.hello.sandbox.user.UserManager
import com.hello.sandbox.util.SharedPrefUtils
import org.junit.After
import org.junit.Assert.assertEquals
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
import top.drararen.blackboxa.app.App

@RunWith(RobolectricTestRunner::class)
class PushHandlerTest {
    private val app = RuntimeEnvironment.getApplication()
    private val server = StubServer.start(0).also { Constant.baseUrl = it.baseUrl() }

    @Before
    fun consented() {
        // Stores the privacy policy as already accepted, then starts the services App starts after
        // consent.
        SharedPrefUtils.saveData(app, "key_show_privacy_policy", false)
        App.app.initServices()
    }

    private val opened = mutableListOf<ActivityController<HomeAct>>()

    /** Home is closed, so a late server answer cannot reach it in the next test. */
    @After
    fun tearDown() {
        // Each HomeAct opened is taken through pause, stop and destroy.
        opened.forEach { it.pause().stop().destroy() }
        server.stop()
    }

    @Test
    fun eachActionTappedWhileHomeIsOpenOpensItsScreen() {
        val home = Robolectric.buildActivity(HomeAct::class.java).setup().also { opened += it }
        // Idling runs HomeAct's start-up work. The loop then drains any activities it started on
        // its own, so the next activity read below is the one started for the push.
        shadowOf(Looper.getMainLooper()).idle()
        while (shadowOf(home.get()).nextStartedActivity != null) continue
        val cases = listOf(
            """{"pushAction":"push.app_question","parameters":{"question_number":"3"}}""" to WebviewAct::class.java,
            """{"pushAction":"push.beginner_tutorial","parameters":{"tutorial_type":"1"}}""" to WebviewAct::class.java,
            """{"pushAction":"push.change_app_icon_activity"}""" to ChangeAppIconActivity::class.java,
            """{"pushAction":"push.hide_rate_activity"}""" to HideRatingAct::class.java,
            """{"pushAction":"push.password_setting_activity"}""" to SettingPasswordActivity::class.java,
            """{"pushAction":"push.screen_flip_activity"}""" to ScreenOrientationActivity::class.java
        )
        val pages = ArrayList<String?>()
        for ((goto, screen) in cases) {
            // A fresh SplashAct for each case, carrying the JSON under the goto extra.
            val splash = Robolectric.buildActivity(SplashAct::class.java, Intent(app, SplashAct::class.java).putExtra("goto", goto)).setup().get()
            assertTrue(splash.isFinishing)
            val handedOn = shadowOf(splash).nextStartedActivity
            assertEquals(HomeAct::class.java.name, handedOn.component!!.className)
            // Hands the intent to the open HomeAct, as when the notification is tapped while Home
            // is on top.
            home.newIntent(handedOn)
            shadowOf(Looper.getMainLooper()).idle()
            val opened = shadowOf(home.get()).nextStartedActivity
            // The goto string is the failure message, so a failure names the case that went wrong.
            assertEquals(goto, screen.name, opened.component!!.className)
            if (screen == WebviewAct::class.java) pages.add(opened.getStringExtra("url"))
        }
        // Only the two web cases add a url. Question number 3 is appended as &questionId=3, while
        // the tutorial URL arrives unchanged.
        assertEquals(listOf(Constant.URL_APP_QUESTION + "&questionId=3", Constant.URL_APP_TUTORIAL), pages)
    }

    @Test
    fun pushTokenIsUploadedForTheGuest() {
        val guestId = UserManager.getInstance().guestId
        // Polls up to 100 times, 50 ms apart (about 5 seconds), because the upload does not run on
        // the test thread.
        for (i in 0 until 100) {
            if (server.pushTokens().containsKey(guestId)) break
            Thread.sleep(50)
        }
        // single() also requires exactly one token stored for the guest.
        assertTrue(server.pushTokens()[guestId]!!.single().isNotBlank())
    }
}
