/*
 * Tests the mode-switch popup and the open-game guide, both of which are added as views to an
 * activity's content frame, and the asset-based lookups that classify package names as game or
 * social apps. Each test instance builds its own activity. Whether a popup is still open is read
 * from the content frame's children, and the callbacks record what ran in a list or a counter.
 */
package com.hello.sandbox.ui.guide

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.hello.miheapp.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ModePopupsTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * A getter, so each read looks up the content frame again instead of holding one captured
     * reference.
     */
    private val content get() = activity.findViewById<ViewGroup>(android.R.id.content)

    @Test
    fun switchModePopupRunsTheChosenModeOnly() {
        val calls = mutableListOf<String>()
        // The flag true marks basic mode as current, which selects the basic title, image and
        // text; the two lambdas run for a basic choice and a pro choice.
        val popup = SwitchModePopup(activity, true, { calls += "basic" }, { calls += "pro" })
        popup.show()
        assertEquals(activity.getString(R.string.switch_basic_mode_title_selected),
            popup.findViewById<TextView>(R.id.tv_basic_title).text.toString())
        assertTrue(popup.findViewById<View>(R.id.image_basic).isSelected)
        assertFalse(popup.findViewById<View>(R.id.image_pro).isSelected)

        // Clicking the pro row runs only the pro lambda and dismisses the popup.
        popup.findViewById<View>(R.id.rl_switch_pro_mode).performClick()
        assertEquals(listOf("pro"), calls)
        assertFalse(popup.isShow)

        // With false, pro is preselected; closing runs neither lambda, so calls is still just
        // "pro", and nothing is left in the content frame.
        val closed = SwitchModePopup(activity, false, { calls += "basic" }, { calls += "pro" })
        closed.show()
        assertTrue(closed.findViewById<View>(R.id.image_pro).isSelected)
        closed.findViewById<View>(R.id.img_close).performClick()
        assertEquals(listOf("pro"), calls)
        assertEquals(0, content.childCount)
    }

    @Test
    fun gameGuideOptOutIsKeptAndCloseDropsTheLaunch() {
        var launches = 0
        // The first call shows the guide, because nothing has been opted out; closing it drops the
        // launch, so the counter stays 0.
        OpenGameGuideHelper.showOpenGameGuideDlg(activity) { launches++ }
        val first = content.getChildAt(0)
        first.findViewById<View>(R.id.img_close).performClick()
        assertEquals(0, launches)
        assertEquals(0, content.childCount)

        // Not opted out: the guide comes again; ticking the box and going on launches and keeps the choice.
        OpenGameGuideHelper.showOpenGameGuideDlg(activity) { launches++ }
        val second = content.getChildAt(0)
        // Ticking iv_select before btn_next stores the opt-out while the launch goes on.
        second.findViewById<View>(R.id.iv_select).performClick()
        second.findViewById<View>(R.id.btn_next).performClick()
        assertEquals(1, launches)
        assertEquals(0, content.childCount)

        // Once opted out, the launch runs at once and no view is added, so getChildAt(0) returns
        // null.
        OpenGameGuideHelper.showOpenGameGuideDlg(activity) { launches++ }
        assertEquals(2, launches)
        assertNull(content.getChildAt(0))
    }

    @Test
    fun gameAndSocialAppsComeFromTheAssets() {
        val context = RuntimeEnvironment.getApplication()
        // Both lists are read from the application's assets; a package that is in neither list is
        // reported as neither kind.
        assertTrue(OpenGameGuideHelper.isGameApp(context, "com.tencent.tmgp.sgame"))
        assertFalse(OpenGameGuideHelper.isSocialApp(context, "com.tencent.tmgp.sgame"))
        assertTrue(OpenGameGuideHelper.isSocialApp(context, "com.sina.weibo"))
        assertFalse(OpenGameGuideHelper.isGameApp(context, "com.sina.weibo"))
        assertFalse(OpenGameGuideHelper.isGameApp(context, "com.example.notes"))
    }
}
