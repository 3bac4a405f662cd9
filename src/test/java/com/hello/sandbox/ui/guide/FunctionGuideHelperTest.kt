/*
 * Checks that the add-app guide overlay appears once over a target view, that tapping its
 * highlighted area removes it and then runs the supplied action, and that a later request adds
 * nothing. The test puts a 200x200 view into the activity's content frame, shows the guide for it,
 * and taps with raw touch events. It idles the main looper between steps so that layout and posted
 * work are done before each check.
 */
package com.hello.sandbox.ui.guide

import android.app.Activity
import android.graphics.Rect
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.app.hubert.guide.core.Controller
import com.app.hubert.guide.listener.OnGuideChangedListener
import com.hello.sandbox.common.util.MetricsUtil
import com.hello.sandbox.common.util.UtilSDk
import com.hello.sandbox.common.util.ViewUtil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FunctionGuideHelperTest {

    @Test
    fun addAppGuideShowsOnceAndItsHighlightRunsTheAction() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // After the activity started, so the shared front/back tracker does not count it
        UtilSDk.init(RuntimeEnvironment.getApplication(), true, true)
        val content = activity.findViewById<ViewGroup>(android.R.id.content)
        val item = View(activity)
        content.addView(item, FrameLayout.LayoutParams(200, 200))
        // Idling lets the item be laid out, so it has an on-screen rectangle before the guide is
        // built around it.
        shadowOf(Looper.getMainLooper()).idle()
        val events = mutableListOf<String>()
        val listener = object : OnGuideChangedListener {
            override fun onShowed(controller: Controller) { events += "showed" }
            override fun onRemoved(controller: Controller) { events += "removed" }
        }

        FunctionGuideHelper.showGuideAddAppDlg(activity, item, { events += "add app" }, listener)
        // The guide is added as the content frame's second child, above the item at index 0.
        assertEquals(2, content.childCount)
        val guide = content.getChildAt(1)
        // A second idle lets the guide's posted layout and its show callback run before any touch
        // reaches it.
        shadowOf(Looper.getMainLooper()).idle()
        val rect = Rect()
        item.getGlobalVisibleRect(rect)
        val x = rect.exactCenterX()
        // The touch y is the item's centre less the status bar height plus 8dp, which is the shift
        // this test expects between the item's global rectangle and the guide's touch coordinates.
        val y = rect.exactCenterY() - ViewUtil.statusBarHeight() + MetricsUtil.dp(8f)
        val now = SystemClock.uptimeMillis()
        // Down and up at the same point and time make a single tap on the highlight.
        guide.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0))
        guide.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0))
        // The order is fixed: the listener sees the guide shown, then removed, and the add-app
        // action runs only after the removal.
        assertEquals(listOf("showed", "removed", "add app"), events)
        assertEquals(1, content.childCount)

        // The guide is recorded as seen, so a second call adds no child, fires no listener event
        // and does not run the action.
        FunctionGuideHelper.showGuideAddAppDlg(activity, item, { events += "add app" }, listener)
        assertEquals(1, content.childCount)
        assertEquals(3, events.size)
    }
}
