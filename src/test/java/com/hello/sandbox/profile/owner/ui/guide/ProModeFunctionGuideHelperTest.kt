/*
 * Checks that the hide-app guide from ProModeFunctionGuideHelper is added only once when requested
 * twice. The guide must hold a two-page pager with the expected descriptions. A Robolectric
 * activity hosts a 200 by 100 anchor view, and the GuideLayout is picked out from the content
 * view's direct children. Layout is then forced at 1080 by 1920, and the view tree is walked to
 * reach the ViewPager2 and its description TextViews. The activity is driven to destroyed at the
 * end.
 */
package com.hello.sandbox.profile.owner.ui.guide

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.app.hubert.guide.model.GuideLayout
import com.hello.miheapp.R
import com.hello.sandbox.common.util.UtilSDk
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ProModeFunctionGuideHelperTest {

    @Test
    fun hideAppGuideShowsItsTwoPagesOnlyOnce() {
        UtilSDk.init(RuntimeEnvironment.getApplication(), true, true)
        val controller = Robolectric.buildActivity(Activity::class.java).setup()
        val activity = controller.get()
        val anchor = View(activity)
        activity.setContentView(FrameLayout(activity).apply { addView(anchor, 200, 100) })

        ProModeFunctionGuideHelper.showHideAppGuideDlg(activity, anchor)
        // The repeated call must not add a second guide layer, which the size check below
        // enforces.
        ProModeFunctionGuideHelper.showHideAppGuideDlg(activity, anchor)

        val content = activity.findViewById<ViewGroup>(android.R.id.content)
        val guides = (0 until content.childCount).map { content.getChildAt(it) }.filterIsInstance<GuideLayout>()
        assertEquals(1, guides.size)
        // the relative guide is placed after a layout pass, and the pager builds its page in one
        layOut(content)
        val pager = descendants(guides[0]).filterIsInstance<ViewPager2>().single()
        assertEquals(2, pager.adapter!!.itemCount)
        val pages = (0 until 2).map { page ->
            pager.setCurrentItem(page, false)
            layOut(content)
            // After a page switch the pager may still hold other pages' views, so texts are
            // gathered from its whole subtree. Page one is matched on its first text and page two
            // by containment.
            descendants(pager).filterIsInstance<TextView>().filter { it.id == R.id.description }
                .map { it.text.toString() }
        }
        assertEquals(activity.getString(R.string.pro_mode_home_guide_description_1), pages[0].first())
        assertTrue(activity.getString(R.string.pro_mode_home_guide_description_2) in pages[1])
        // the front/back tracker is shared by the tests: leave no activity started
        controller.pause().stop().destroy()
    }

    /**
     * Measures the root at exactly 1080 by 1920, lays it out and drains the main looper, twice.
     * Views added or posted during the first pass are then measured and placed in the second.
     */
    private fun layOut(root: View) {
        repeat(2) {
            root.measure(
                View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY)
            )
            root.layout(0, 0, 1080, 1920)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /**
     * Depth-first list of a view and all views below it, parents before children.
     */
    private fun descendants(view: View): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { descendants(view.getChildAt(it)) } else emptyList()
}
