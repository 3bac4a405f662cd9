/*
 * Checks ClearAppPasswordViewModel against a stub server. getStatus posts false until the server's
 * admin endpoint allows a reset for the guest id, and posts true after that. updateStatus then
 * posts true, and the next getStatus posts false again. next attaches an observer, drops any value
 * delivered on attach, and idles the main looper every 20 ms for up to ten seconds until a new
 * value arrives.
 */
package com.hello.sandbox.ui.lock

import android.os.Looper
import androidx.lifecycle.LiveData
import com.hello.sandbox.Constant
import com.hello.sandbox.common.util.UtilSDk
import com.hello.sandbox.user.UserManager
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.StubServer

@RunWith(RobolectricTestRunner::class)
class ClearAppPasswordViewModelTest {

    @Test
    fun resetCodeAsksTheServerWhetherCustomerServiceAllowedIt() {
        UtilSDk.init(RuntimeEnvironment.getApplication(), true, true)
        val server = StubServer.start(0)
        try {
            Constant.baseUrl = server.baseUrl()
            val viewModel = ClearAppPasswordViewModel()

            viewModel.getStatus()
            assertEquals(false, next(viewModel.lockStateModel))

            // Calling the admin endpoint directly plays the part of customer service allowing the
            // reset for this guest id.
            URL(server.baseUrl() + "/admin/secret-reset?id=" + UserManager.getInstance().guestId).readText()
            viewModel.getStatus()
            assertEquals(true, next(viewModel.lockStateModel))
            viewModel.updateStatus()
            assertEquals(true, next(viewModel.updateLockStateModel))

            // The reset is used up.
            viewModel.getStatus()
            assertEquals(false, next(viewModel.lockStateModel))
        } finally {
            server.stop()
        }
    }

    /** Waits for the next value the model posts. */
    private fun next(model: LiveData<Boolean>): Boolean? {
        val values = ArrayList<Boolean?>()
        val observer = androidx.lifecycle.Observer<Boolean> { values.add(it) }
        model.observeForever(observer)
        // observeForever delivers the current value at once; clearing here keeps only values
        // posted after the call.
        values.clear()
        val deadline = System.currentTimeMillis() + 10_000
        while (values.isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        model.removeObserver(observer)
        // A timeout returns null, which fails the equality checks above.
        return values.firstOrNull()
    }
}
