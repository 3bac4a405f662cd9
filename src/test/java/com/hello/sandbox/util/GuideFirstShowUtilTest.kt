/*
 * Exercises the guide checks that decide whether a one-time guide or a once-a-day popup may show.
 * The shown state is kept in shared preferences. Some checks mark themselves as shown when they
 * return true, so a second call gives false. These are the feedback dialog, the back-press
 * pro-mode guide and the free-ad popup. The red dot, the pro-mode support popup and the
 * common-problem tip stay allowed until their own save or record call runs.
 */
package com.hello.sandbox.util

import com.hello.sandbox.common.util.UtilSDk
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class GuideFirstShowUtilTest {

    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun initHelpers() {
        // Runs before each test, so every check below finds UtilSDk set up with the application
        // context.
        UtilSDk.init(context, true, true)
    }

    @Test
    fun oneShotGuidesShowOnlyTheFirstTime() {
        assertTrue(GuideFirstShowUtil.canShowFeedBackDlg(context))
        assertFalse(GuideFirstShowUtil.canShowFeedBackDlg(context))
        assertTrue(GuideFirstShowUtil.needShowBackPressedProModeGuide(context))
        assertFalse(GuideFirstShowUtil.needShowBackPressedProModeGuide(context))

        assertTrue(GuideFirstShowUtil.needShowRedDot())
        GuideFirstShowUtil.saveShowRedDotState()
        assertFalse(GuideFirstShowUtil.needShowRedDot())

        // the pro-mode popup is only marked shown by its save call
        assertTrue(GuideFirstShowUtil.canShowProModeSupportPopupGuide(context))
        assertTrue(GuideFirstShowUtil.canShowProModeSupportPopupGuide(context))
        GuideFirstShowUtil.saveShowProModeSupportPopupGuide(context)
        assertFalse(GuideFirstShowUtil.canShowProModeSupportPopupGuide(context))
    }

    @Test
    fun commonProblemTipStopsOnceTheEntryWasOpened() {
        assertTrue(GuideFirstShowUtil.canShowCommonProblemPopup(context))
        // One recorded opening of the entry is enough to stop the tip from showing again.
        GuideFirstShowUtil.recordCommonProblemPopupShowCount(context)
        assertFalse(GuideFirstShowUtil.canShowCommonProblemPopup(context))
    }

    @Test
    fun freeAdPopupShowsOncePerDay() {
        assertTrue(GuideFirstShowUtil.canShowCommonFreeAdPopup(context))
        assertFalse(GuideFirstShowUtil.canShowCommonFreeAdPopup(context))

        // The stored date is moved back 24 hours (now minus 86,400,000 ms), so it falls on another
        // day and the popup is allowed again. That call stores today, so the next call is refused.
        val yesterday = System.currentTimeMillis() - 24 * 60 * 60 * 1000L
        SharedPrefUtils.saveData(context, "guide_common_free_ad_popup_date", yesterday)
        assertTrue(GuideFirstShowUtil.canShowCommonFreeAdPopup(context))
        assertFalse(GuideFirstShowUtil.canShowCommonFreeAdPopup(context))
    }
}
