/*
 * Drives AppLockActivity under Robolectric with a stub server as the base URL. Each test first
 * saves the password 1234 and turns off the privacy policy prompt, opens the splash screen, and
 * starts the lock screen from the intent the splash launched. The tests then press the calculator
 * buttons or fill the pin pad. After idling the main looper, they read the next started activity
 * to see whether the home screen opens, whether the lock finishes, and whether a server-approved
 * reset clears the password.
 */
package com.hello.sandbox.ui.lock

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.hello.miheapp.R
import com.hello.sandbox.Constant
import com.hello.sandbox.ui.home.HomeAct
import com.hello.sandbox.ui.splash.SplashAct
import com.hello.sandbox.user.UserManager
import com.hello.sandbox.util.SharedPrefUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubs.server.StubServer
import v.InputCodeView

@RunWith(RobolectricTestRunner::class)
class AppLockActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Constant.baseUrl is set while the field is built, before any test body runs, so activities
     * started later talk to this server.
     */
    private val server = StubServer.start(0).also { Constant.baseUrl = it.baseUrl() }

    @After
    fun tearDown() {
        server.stop()
    }

    /** The lock screen as the launcher splash opens it; its splash ad is asked for and fails (the ad SDK is not started). */
    private fun lockScreen(): Activity = lockScreenController().get()

    /**
     * The lock screen is built from the intent the splash itself started, so it gets the splash's
     * extras; both saved settings must be in place before the splash is built.
     */
    private fun lockScreenController(): ActivityController<AppLockActivity> {
        SharedPrefUtils.saveData(app, "key_show_privacy_policy", false)
        SharedPrefUtils.saveData(app, "setting_password", "1234")
        val splash = Robolectric.buildActivity(SplashAct::class.java).setup().get()
        val intent = shadowOf(splash).nextStartedActivity
        return Robolectric.buildActivity(AppLockActivity::class.java, intent).setup()
    }

    /**
     * Idling first lets posted work run; nextStartedActivity removes the intent it returns, so a
     * later call sees only activities started after this one.
     */
    private fun opened(from: Activity): Intent? {
        shadowOf(Looper.getMainLooper()).idle()
        return shadowOf(from).nextStartedActivity
    }

    @Test
    fun calculatorResultUnlocksOnlyWhenItIsThePassword() {
        val lock = lockScreen()

        // A result other than the password starts nothing and leaves the lock screen open.
        type(lock, "1233=")
        assertNull(opened(lock))
        assertFalse(lock.isFinishing)

        // C clears the display so that the next expression does not follow on from the last one.
        type(lock, "C1234=")
        assertEquals(HomeAct::class.java.name, opened(lock)!!.component!!.className)
        assertTrue(lock.isFinishing)
    }

    @Test
    fun calledBackToGuardAnAppItReturnsThereInsteadOfOpeningHome() {
        val controller = lockScreenController()
        val lock = controller.get()
        // as a guarded app asks for the lock when it comes to the front
        AppLockActivity.start(lock, true, null, true)
        // The start call is recorded as a started intent on the same activity; passing it back
        // through newIntent puts the running lock into guard mode before typing.
        controller.newIntent(shadowOf(lock).nextStartedActivity)
        type(lock, "1234=")
        assertNull(opened(lock))
        assertTrue(lock.isFinishing)
    }

    @Test
    fun resetCodeClearsThePasswordOnceCustomerServiceAllowedIt() {
        val lock = lockScreen()
        server.requestPasswordReset(UserManager.getInstance().guestId)
        // The answer arrives asynchronously, so the loop below polls up to 500 times at 20 ms,
        // about ten seconds, before the home screen must have opened.
        type(lock, "9999999999=")
        var home = opened(lock)
        for (i in 0 until 500) {
            if (home != null) break
            Thread.sleep(20)
            home = opened(lock)
        }
        assertEquals(HomeAct::class.java.name, home!!.component!!.className)
        assertEquals("", SharedPrefUtils.getStringData(app, "setting_password"))
    }

    @Test
    fun xiaomiDefaultIconGetsThePinPad() {
        val info = shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!
        // A CHANNEL meta-data value in the app info switches the lock screen to the pin pad; the
        // finally block removes it again.
        info.metaData = Bundle().apply { putString("CHANNEL", "xiaomi") }
        try {
            val lock = lockScreen()
            val pin = lock.findViewById<InputCodeView>(R.id.sui)

            // A full four-digit entry is checked as soon as it is set, without a confirm key.
            pin.setText("1233")
            assertNull(opened(lock))
            assertFalse(lock.isFinishing)

            pin.setText("1234")
            assertEquals(HomeAct::class.java.name, opened(lock)!!.component!!.className)
            assertTrue(lock.isFinishing)
        } finally {
            info.metaData = null
        }
    }

    /**
     * Each character is matched to the first button whose text equals it and clicked, so every key
     * used must be on screen.
     */
    private fun type(lock: Activity, keys: String) =
        keys.forEach { key -> buttons(lock.window.decorView).first { it.text == key.toString() }.performClick() }

    /**
     * Collects the buttons depth-first over the view tree, in child order.
     */
    private fun buttons(view: View): List<Button> = when (view) {
        is Button -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { buttons(view.getChildAt(it)) }
        else -> emptyList()
    }
}
