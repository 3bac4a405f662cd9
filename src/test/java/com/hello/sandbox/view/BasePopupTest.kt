/*
 * Shows BasePopup on a plain Activity and checks how it closes. showPopup adds the popup to the
 * activity's content frame and sets isShow. A confirm click removes it, running the dismiss
 * listener before the confirm callback. Back closes only a popup shown with the dismissible flag
 * set to true.
 */
package com.hello.sandbox.view

import android.app.Activity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.hello.miheapp.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BasePopupTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * A getter, so each use looks up the frame again and sees its current children.
     */
    private val content get() = activity.findViewById<ViewGroup>(android.R.id.content)

    @Test
    fun confirmClosesThePopupAndRunsItsCallback() {
        val calls = mutableListOf<String>()
        // The cancel label is not given, so the cancel button shows the view_popup_cancel string
        // resource, as asserted below.
        val popup = BasePopup(activity, "title", "text", { calls += "confirm" }, { calls += "cancel" }, "OK", null,
            dismissListener = { calls += "dismiss" })

        popup.showPopup(activity)
        assertSame(content, popup.parent)
        assertTrue(popup.isShow)
        assertEquals("text", popup.findViewById<TextView>(R.id.view_popup_content).text.toString())
        assertEquals("OK", popup.findViewById<TextView>(R.id.view_popup_confirm).text.toString())
        assertEquals(activity.getString(R.string.view_popup_cancel), popup.findViewById<TextView>(R.id.view_popup_cancel).text.toString())

        popup.findViewById<View>(R.id.view_popup_confirm).performClick()
        // The order is checked too: the dismiss listener runs before the confirm callback.
        assertEquals(listOf("dismiss", "confirm"), calls)
        assertNull(popup.parent)
        assertFalse(popup.isShow)
    }

    @Test
    fun backClosesOnlyAPopupShownAsDismissible() {
        val modal = BasePopup(activity, "title", "text")
        modal.showPopup(activity)
        pressBack()
        // The modal popup ignores back, so its cancel button closes it and leaves the content
        // frame empty for the second part.
        assertTrue(modal.isShow)
        modal.findViewById<View>(R.id.view_popup_cancel).performClick()

        val dismissible = BasePopup(activity, "title", "text")
        dismissible.showPopup(activity, true)
        pressBack()
        assertFalse(dismissible.isShow)
        // Both popups are gone, so the content frame has no children left.
        assertEquals(0, content.childCount)
    }

    /**
     * Sends a full down and up pair for the back key through the activity, as a real key press
     * would.
     */
    private fun pressBack() {
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
    }
}
