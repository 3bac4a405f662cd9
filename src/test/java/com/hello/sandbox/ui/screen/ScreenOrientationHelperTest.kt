/*
 * Binds to ScreenOrientationService through its AIDL interface, registers a flip listener for one
 * guest package, and records every value the service sends to it. The test interleaves open and
 * close calls with changes to the stored switch, to show that open() flips the apps only once the
 * switch is on.
 */
package com.hello.sandbox.ui.screen

import aidl.IScreenFlippedListener
import aidl.IScreenOrientation
import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ScreenOrientationHelperTest {

    @Test
    fun flipSwitchIsStoredAndAppliedToTheRegisteredApps() {
        val app = RuntimeEnvironment.getApplication()
        ScreenOrientationHelper.getInstance().init(app)
        // onBind with an empty intent gives the binder, and asInterface wraps it the way a client
        // process would.
        val binder = Robolectric.buildService(ScreenOrientationService::class.java).create().get().onBind(Intent())
        val service = IScreenOrientation.Stub.asInterface(binder)
        val seen = ArrayList<Boolean>()
        service.registerScreenFlippedListener("com.example.guest", object : IScreenFlippedListener.Stub() {
            override fun onScreenFlipped(flipped: Boolean) {
                seen.add(flipped)
            }
        })

        // While the switch is closed, open() leaves the apps as they are.
        service.open()
        ScreenOrientationHelper.updateSwitch(app, true)
        service.open()
        assertTrue(ScreenOrientationHelper.isSwitchOpen(app))
        ScreenOrientationHelper.updateSwitch(app, false)
        service.close()
        assertFalse(ScreenOrientationHelper.isSwitchOpen(app))
        // Four values come from these service calls and switch updates, in this order; only the
        // open made while the switch is on yields true.
        assertEquals(listOf(false, false, true, false), seen)
    }
}
