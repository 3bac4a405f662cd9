/*
 * Checks the preference switches of TestToolActivity's single TestToolFragment. A click on the
 * screenshot switch stores the new value in LocalAppConfig and forwards it in an intent that
 * carries action code 21, the key and the value. The auto-hide and one-key-hide switches exclude
 * each other: turning one on turns the other off, both in storage and on screen.
 */
package com.hello.sandbox.ui.setting

import android.os.Looper
import androidx.preference.SwitchPreferenceCompat
import com.hello.sandbox.util.LocalAppConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSettings

@RunWith(RobolectricTestRunner::class)
class TestToolActivityTest {

    @Test
    fun switchesAreSavedForwardedAndTheHideModesExcludeEachOther() {
        ShadowSettings.setCanDrawOverlays(true)
        val act = Robolectric.buildActivity(TestToolActivity::class.java).setup().get()
        // Idling lets the fragment transaction run, so the fragment and its preferences exist
        // before they are looked up.
        shadowOf(Looper.getMainLooper()).idle()
        val fragment = act.supportFragmentManager.fragments.single() as TestToolFragment
        fun switch(key: String) = fragment.findPreference<SwitchPreferenceCompat>(key)!!
        val autoHide = switch(LocalConfigKey.CONFIG_KEY_AUTO_HIDE_APP)
        val oneKeyHide = switch(LocalConfigKey.CONFIG_ONE_KEY_HIDE_APP)

        switch(LocalConfigKey.CONFIG_KEY_SCREEN_SHOT).performClick()
        assertFalse(LocalAppConfig.canScreenShot(act))
        val forwarded = shadowOf(act).nextStartedActivity
        assertEquals(21, forwarded.getIntExtra("key_action_custom", 0))
        assertEquals(LocalConfigKey.CONFIG_KEY_SCREEN_SHOT, forwarded.getStringExtra("key_config_switch_key"))
        // The default of true in this read means only an explicit false passes.
        assertFalse(forwarded.getBooleanExtra("key_config_switch_value", true))

        oneKeyHide.performClick()
        assertTrue(LocalAppConfig.canOneKeyHideApp(act))
        assertFalse(LocalAppConfig.canAutoHideApp(act))
        assertFalse(autoHide.isChecked)

        autoHide.performClick()
        assertTrue(LocalAppConfig.canAutoHideApp(act))
        assertFalse(LocalAppConfig.canOneKeyHideApp(act))
        assertFalse(oneKeyHide.isChecked)
    }
}
