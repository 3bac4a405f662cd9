/*
 * Checks, under Robolectric and against a local stub server, which market link MarketViewModel
 * posts for a package. marketUri clears marketIntent, calls goToAppMarket, then idles the main
 * looper in 10 ms steps for up to ten seconds until an intent is posted, and returns the intent's
 * data URI. The test changes the faked build manufacturer and stops the server partway to show
 * that the deep link is remembered.
 */
package com.hello.sandbox.ui.home

import android.os.Looper
import com.hello.sandbox.Constant
import com.hello.sandbox.ui.base.BaseAct
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import stubs.server.StubServer

/** J-E-7: a suggested app not on the device is looked up in the market. */
@RunWith(RobolectricTestRunner::class)
class MarketViewModelTest {
    private val server = StubServer.start(0)

    @After
    fun stopServer() {
        server.stop()
    }

    private fun marketUri(viewModel: MarketViewModel, act: BaseAct, pkg: String): String? {
        // Clearing first makes the loop below wait for a fresh post instead of returning the
        // intent from the previous call.
        viewModel.marketIntent.value = null
        viewModel.goToAppMarket(act, pkg)
        val end = System.currentTimeMillis() + 10000
        while (viewModel.marketIntent.value == null && System.currentTimeMillis() < end) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        return viewModel.marketIntent.value?.data?.toString()
    }

    @Test
    fun xiaomiOpensTheServersDeepLinkAndKeepsItForWhenTheServerIsDown() {
        Constant.baseUrl = server.baseUrl()
        val act = Robolectric.buildActivity(BaseAct::class.java).setup().get()
        val viewModel = MarketViewModel()

        ShadowBuild.setManufacturer("Xiaomi")
        assertEquals("mimarket://details?id=com.example.app", marketUri(viewModel, act, "com.example.app"))
        // With the server stopped, the same deep link must still come back, so it has been kept
        // from the earlier server answer.
        server.stop()
        assertEquals("mimarket://details?id=com.example.app", marketUri(viewModel, act, "com.example.app"))

        ShadowBuild.setManufacturer("Google")
        // For another manufacturer the model falls back to the web store URL for the same package.
        assertEquals("https://play.google.com/store/apps/details?id=com.example.app", marketUri(viewModel, act, "com.example.app"))
    }
}
