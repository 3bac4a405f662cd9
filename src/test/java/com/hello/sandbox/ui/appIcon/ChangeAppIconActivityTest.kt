/*
 * Drives the icon-change screen under Robolectric, with a local stub server as the base URL. The
 * services start with the privacy-policy flag stored as false, and a guest user gets a creation
 * time of 0. One click on the change-icon row should set the reward flag and add exactly one
 * picker popup to the content view. Picking the second fake icon and confirming should store its
 * key and leave only that launcher entry not disabled among the six splash activities.
 */
package com.hello.sandbox.ui.appIcon

import android.content.ComponentName
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.hello.miheapp.R
import com.hello.sandbox.Constant
import com.hello.sandbox.ad.RewardAdViewModel
import com.hello.sandbox.ui.password.FakeSplashWithDefaultIconAct
import com.hello.sandbox.ui.splash.SplashAct
import com.hello.sandbox.user.UserManager
import com.hello.sandbox.util.SharedPrefUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.StubServer
import top.drararen.blackboxa.app.App

@RunWith(RobolectricTestRunner::class)
class ChangeAppIconActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Port 0 lets the stub server take any free port. The base URL is pointed at it while the
     * field is built, which is before the test method runs.
     */
    private val server = StubServer.start(0).also { Constant.baseUrl = it.baseUrl() }

    @After
    fun tearDown() {
        // JUnit makes a new instance for each test, so each test starts and stops its own server.
        server.stop()
    }

    @Test
    fun oneRewardOpensOnePickerThatEnablesOnlyTheChosenIcon() {
        // Written before the services start and the activity is built, so both read this value
        // rather than a default.
        SharedPrefUtils.saveData(app, "key_show_privacy_policy", false)
        App.app.initServices()
        // A guest past the new-user quiet period, so the reward ad slot is on.
        UserManager.getInstance().guestId
        // A creation time of 0 puts the account as far back as time goes, so any quiet-period
        // length has passed.
        UserManager.getInstance().refreshUserCreateTime(0L)
        val controller = Robolectric.buildActivity(ChangeAppIconActivity::class.java).setup()
        controller.pause().resume()
        val act = controller.get()

        act.findViewById<View>(R.id.ll_change_app_icon).performClick()
        // Runs the main-looper tasks the click posted, so the reward flag and the popup exist
        // before the checks.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(true, RewardAdViewModel.newViewModel(act, "set_password").reward.value)
        val content = act.findViewById<ViewGroup>(android.R.id.content)
        // Only direct children of the content view are counted, so a second popup opened by the
        // same reward would make the count 2.
        val popups = (0 until content.childCount).map { content.getChildAt(it) }.filterIsInstance<ChangeAppIconPopup>()
        assertEquals(1, popups.size)

        popups[0].findViewById<View>(R.id.rb_app_icon_fake2).performClick()
        popups[0].findViewById<View>(R.id.btn_confirm).performClick()
        assertEquals("app_icon_fake2", SharedPrefUtils.getStringData(app, "app_icon_key"))
        // Anything not explicitly disabled counts as enabled, so an entry still in its default
        // state would also show up here.
        val enabled = listOf(SplashAct::class.java, FakeSplashAct::class.java, FakeSplashAct2::class.java,
            FakeSplashAct3::class.java, FakeSplashAct4::class.java, FakeSplashWithDefaultIconAct::class.java)
            .filter { app.packageManager.getComponentEnabledSetting(ComponentName(app, it)) != PackageManager.COMPONENT_ENABLED_STATE_DISABLED }
        // For this to pass, SplashAct and every other alias must have been set to disabled, with
        // FakeSplashAct2 left on.
        assertEquals(listOf(FakeSplashAct2::class.java), enabled)
    }
}
