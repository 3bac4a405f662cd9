/*
 * Checks the pro-mode guide popup. Its help icon starts WebviewAct with the question URL, while
 * the popup stays open and the callback does not run. Its next button runs the callback once and
 * removes the popup from the content frame.
 */
package com.hello.sandbox.ui.guide

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import com.hello.miheapp.R
import com.hello.sandbox.Constant
import com.hello.sandbox.ui.WebviewAct
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ProModeGuidePopupTest {

    @Test
    fun helpOpensTheQuestionPageAndNextRunsProMode() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val content = activity.findViewById<ViewGroup>(android.R.id.content)
        var proModeRuns = 0
        // SHOW_TYPE_2 picks the popup variant under test, and the lambda counts how often pro mode
        // is run.
        SwitchModeGuideHelper.showSwitchProModeGuidePopup(activity, SwitchProModeGuidePopup.SHOW_TYPE_2) { proModeRuns++ }
        val popup = content.getChildAt(0)

        popup.findViewById<View>(R.id.img_help).performClick()
        // Under Robolectric the started activity is only recorded, so the intent is read back from
        // the shadow instead of a real launch.
        val help = shadowOf(activity).nextStartedActivity
        assertEquals(WebviewAct::class.java.name, help.component!!.className)
        assertEquals(Constant.URL_APP_QUESTION, help.getStringExtra("url"))
        assertEquals(0, proModeRuns)
        assertEquals(1, content.childCount)

        popup.findViewById<View>(R.id.btn_next).performClick()
        assertEquals(1, proModeRuns)
        assertEquals(0, content.childCount)
    }
}
