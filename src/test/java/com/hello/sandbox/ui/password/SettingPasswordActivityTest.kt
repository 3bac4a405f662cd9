/*
 * Checks that SettingPasswordActivity saves the password only when the same code is entered twice.
 * The first setText on the pin view is the entry and the second is the confirmation. A mismatch
 * saves nothing and keeps the screen open, and the next pair starts over.
 */
package com.hello.sandbox.ui.password

import com.hello.miheapp.R
import com.hello.sandbox.common.util.UtilSDk
import com.hello.sandbox.util.SharedPrefUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import v.InputCodeView

@RunWith(RobolectricTestRunner::class)
class SettingPasswordActivityTest {

    @Test
    fun passwordIsSavedOnlyOnceConfirmed() {
        val app = RuntimeEnvironment.getApplication()
        UtilSDk.init(app, true, true)
        // setup() runs create, start and resume, so the pin view exists and can be found by id.
        val controller = Robolectric.buildActivity(SettingPasswordActivity::class.java).setup()
        val act = controller.get()
        val code = act.findViewById<InputCodeView>(R.id.sui)

        code.setText("1234")
        code.setText("4321")
        assertEquals("", SharedPrefUtils.getStringData(app, "setting_password"))
        assertFalse(act.isFinishing)

        code.setText("1234")
        code.setText("1234")
        assertEquals("1234", SharedPrefUtils.getStringData(app, "setting_password"))
        assertTrue(act.isFinishing)
        // Leaves the app's front/back count as it found it.
        controller.pause().stop().destroy()
    }
}
