/*
 * Checks ActivationHelper against a stub server. uploadActivationDelay posts an upload that runs
 * after five seconds of main looper time, and clickAds sends a click to the server. The looper is
 * advanced by four seconds and then by one more to show that nothing is sent early. await then
 * polls every 20 ms, without idling the looper, until the upload is marked done or the click
 * arrives, and it fails after ten seconds.
 */
package com.hello.sandbox.user

import android.os.Looper
import com.hello.sandbox.Constant
import com.hello.sandbox.ui.file.md5
import com.hello.sandbox.util.OaidHelper
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.StubServer

/** J-B-13: the install activation and the ad clicks reach the server. */
@RunWith(RobolectricTestRunner::class)
class ActivationHelperTest {
    private val context = RuntimeEnvironment.getApplication()
    private val server = StubServer.start(0).also { Constant.baseUrl = it.baseUrl() }

    @After
    fun tearDown() {
        server.stop()
    }

    private fun await(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }

    @Test
    fun activationIsUploadedFiveSecondsLaterAndAdClicksAreSent() {
        val helper = ActivationHelper.instance
        helper.logout()
        helper.uploadActivationDelay()
        // After four simulated seconds the delayed task must not have run; the next second reaches
        // the delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        assertTrue(server.activations().isEmpty())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        await { helper.hasUploadedActivation(context) }
        val activation = server.activations().single()
        // The first device entry's value must be the OAID, and app_type must be mihebox.
        assertEquals(OaidHelper.oaid, activation.getAsJsonArray("devices")[0].asJsonObject.get("value").asString)
        assertEquals("mihebox", activation.get("app_type").asString)

        helper.clickAds(Constant.ADS_MOMO_URL, "p1", "mihebox")
        await { server.adClicks().isNotEmpty() }
        val click = server.adClicks().single()
        // The click path must carry the MD5 of the OAID and end with the pid and the app type; the
        // user agent in between is not checked.
        assertTrue(click, click.startsWith("/ads/momo/click?oaidMd5=${OaidHelper.oaid.md5()}&ua="))
        assertTrue(click, click.endsWith("&pid=p1&app_type=mihebox"))
    }
}
