/*
 * Checks the overlay-permission popup that comes before an app launch. When the permission is
 * missing, showWithCondition shows the popup once, records an analytics event, and sends its
 * buttons to either the settings callback or the launch callback. When the popup has already been
 * asked for, or the permission is granted, it goes straight to the launch. The calls list keeps
 * the order in which the callbacks ran during each test.
 */
package com.hello.sandbox.ui.home

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import com.hello.miheapp.R
import com.hello.sandbox.autotracker.SensorsAnalyticsSdkHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowSettings

/** J-E-15: the overlay-permission popup in front of an app launch. */
@RunWith(RobolectricTestRunner::class)
class DrawOverlaysPopupTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val content get() = activity.findViewById<ViewGroup>(android.R.id.content)
    private val calls = mutableListOf<String>()

    /**
     * The first lambda stands for opening the permission settings and the second for continuing
     * the launch.
     */
    private fun launch() = DrawOverlaysPopup.showWithCondition(activity, { calls += "settings" }, { calls += "launch" })

    @Test
    fun popupAsksOnceForThePermissionThenTheLaunchGoesThrough() {
        ShadowSettings.setCanDrawOverlays(false)
        launch()
        // single fails unless exactly one child of the content frame is the popup.
        val popup = (0 until content.childCount).map { content.getChildAt(it) }.single { it is DrawOverlaysPopup }
        assertTrue(calls.isEmpty())
        // The newest analytics event must be the popup-view event with this source field.
        assertTrue(SensorsAnalyticsSdkHelper.getInstance().lastEvents().last()
            .startsWith("MV e_suspend_authority_popup {\"suspend_authority_popup_from\":\"open_app_frist\""))
        // Confirming runs only the settings callback, not the launch, and removes the popup.
        popup.findViewById<View>(R.id.btn_confirm).performClick()
        assertEquals(listOf("settings"), calls)
        assertEquals(0, content.childCount)

        // asked already: the launch continues without the popup, as it does once granted
        launch()
        ShadowSettings.setCanDrawOverlays(true)
        launch()
        assertEquals(listOf("settings", "launch", "launch"), calls)
        assertEquals(0, content.childCount)
    }

    @Test
    fun laterAndCloseBothContinueTheLaunch() {
        // show displays the popup whatever the permission state; each button removes it, so the
        // next popup is again child 0.
        for (button in listOf(R.id.btn_cancel, R.id.img_close)) {
            DrawOverlaysPopup.show(activity, { calls += "settings" }, { calls += "launch" })
            content.getChildAt(0).findViewById<View>(button).performClick()
        }
        assertEquals(listOf("launch", "launch"), calls)
        assertEquals(0, content.childCount)
    }
}
