/*
 * Checks the one-key floating window. With overlays allowed, the one-key hide setting on and the
 * accessibility watcher not silenced, showAppFloat adds a touchable window to the window manager.
 * Clicking its close view starts the profile activity with action code 6, silences the watcher,
 * finishes the activity and removes the window. The shadow window manager's view list is used both
 * to find the window and to confirm that it is removed.
 */
package com.hello.sandbox.ui.setting

import android.app.Activity
import android.view.View
import android.view.WindowManager
import com.hello.miheapp.R
import com.hello.sandbox.profile.owner.WatchingAccessibilityService
import com.hello.sandbox.util.LocalAppConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowWindowManagerImpl

@RunWith(RobolectricTestRunner::class)
class OneKeyGlobalFloatWindowTest {

    @Test
    fun closeButtonHidesTheAppsAndRemovesTheWindow() {
        val app = RuntimeEnvironment.getApplication()
        ShadowSettings.setCanDrawOverlays(true)
        LocalAppConfig.saveOneKeyHideAppState(app, true)
        WatchingAccessibilityService.setSilence(false)
        val act = Robolectric.buildActivity(Activity::class.java).setup().get()
        val windows = Shadow.extract<ShadowWindowManagerImpl>(app.getSystemService(WindowManager::class.java))

        OneKeyGlobalFloatWindow.showAppFloat(act)
        // single fails if no window, or more than one window, holds the close view.
        val float = windows.views.single { it.findViewById<View>(R.id.tv_one_key_close_app) != null }
        // ANDing the flags with FLAG_NOT_TOUCHABLE gives 0 only when that flag is clear, so the
        // window receives touches.
        assertEquals(0, (float.layoutParams as WindowManager.LayoutParams).flags and WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)

        float.findViewById<View>(R.id.tv_one_key_close_app).performClick()
        val hideAll = shadowOf(act).nextStartedActivity
        assertEquals("com.hello.sandbox.profile.owner.START_PROFILE_SPACE_EMPTY_ACTIVITY", hideAll.action)
        assertEquals(6, hideAll.getIntExtra("key_action_custom", 0))
        assertTrue(WatchingAccessibilityService.isSilence)
        assertTrue(act.isFinishing)
        assertFalse(windows.views.contains(float))
    }
}
