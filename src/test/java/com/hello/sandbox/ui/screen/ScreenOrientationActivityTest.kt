/*
 * Checks that the flip switch screen stores its state through ScreenOrientationHelper and forwards
 * each change as a started intent. The helper is first initialised with the application. A click
 * then toggles the switch and the button label, and the next started activity carries action code
 * 23 and the new value. A second instance built afterwards shows the kept state, so the state
 * lives outside the activity.
 */
package com.hello.sandbox.ui.screen

import android.widget.TextView
import com.hello.miheapp.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ScreenOrientationActivityTest {

    @Test
    fun flipSwitchIsKeptAndForwardedToTheProfile() {
        val app = RuntimeEnvironment.getApplication()
        ScreenOrientationHelper.getInstance().init(app)
        val first = Robolectric.buildActivity(ScreenOrientationActivity::class.java).setup().get()
        val button = first.findViewById<TextView>(R.id.btn_open_icon)
        assertEquals(app.getString(R.string.screen_open), button.text.toString())

        button.performClick()
        assertTrue(ScreenOrientationHelper.isSwitchOpen(app))
        assertEquals(app.getString(R.string.screen_close), button.text.toString())
        val forwarded = shadowOf(first).nextStartedActivity
        // The forwarded intent must carry action code 23 and, after opening, a true switch value.
        assertEquals(23, forwarded.getIntExtra("key_action_custom", 0))
        assertTrue(forwarded.getBooleanExtra("key_flip_switch_open_value", false))

        // Opened again, the screen shows the kept state and turns it off.
        val second = Robolectric.buildActivity(ScreenOrientationActivity::class.java).setup().get()
        val again = second.findViewById<TextView>(R.id.btn_open_icon)
        assertEquals(app.getString(R.string.screen_close), again.text.toString())
        again.performClick()
        assertFalse(ScreenOrientationHelper.isSwitchOpen(app))
        // The default of true in this read means only an explicit false passes.
        assertFalse(shadowOf(second).nextStartedActivity.getBooleanExtra("key_flip_switch_open_value", true))
    }
}
