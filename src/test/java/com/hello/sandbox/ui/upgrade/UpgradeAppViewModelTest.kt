/*
 * Checks that UpgradeAppViewModel.checkAppUpgradeInfo posts the stub server's upgrade answer to
 * upgradeModel. The test polls every 50 ms, idling the main looper each time, for up to ten
 * seconds. It then reads the version code, the forced version, and a download URL made of the
 * server's base URL plus the download page path.
 */
package com.hello.sandbox.ui.upgrade

import android.os.Looper
import com.hello.sandbox.Constant
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.StubServer

@RunWith(RobolectricTestRunner::class)
class UpgradeAppViewModelTest {

    @Test
    fun checkPostsTheServersUpgradeInfo() {
        val server = StubServer.start(0)
        try {
            Constant.baseUrl = server.baseUrl()
            val viewModel = UpgradeAppViewModel(RuntimeEnvironment.getApplication())
            viewModel.checkAppUpgradeInfo()
            val deadline = System.currentTimeMillis() + 10_000
            while (viewModel.upgradeModel.value == null && System.currentTimeMillis() < deadline) {
                Thread.sleep(50)
                shadowOf(Looper.getMainLooper()).idle()
            }
            // If nothing arrived in time, the !! fails the test with a null pointer error.
            val info = viewModel.upgradeModel.value!!
            assertEquals(2L, info.newVersionCode)
            assertEquals(0, info.forceUpdateVersionCode())
            assertEquals(server.baseUrl() + "/pages/download.html", info.downloadUrl())
        } finally {
            server.stop()
        }
    }
}
