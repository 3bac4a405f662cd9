/*
 * Runs the low-score feedback path end to end against a local stub server. After a pick in the
 * score popup, CollectProblemAct is started; it rejects an empty submission and then posts the
 * grade, the checked problem and the trimmed text. The server is started for each test instance
 * and its base URL is written into Constant.baseUrl before any request is made; it is stopped
 * after each test.
 */
package com.hello.sandbox.ui.home

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import com.hello.miheapp.R
import com.hello.sandbox.Constant
import com.hello.sandbox.view.FeedBackScorePopup
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.server.StubServer

/** J-E-13: a low score opens the problem survey, whose answer is sent to the server. */
@RunWith(RobolectricTestRunner::class)
class CollectProblemActTest {
    /**
     * Port 0 lets the system choose a free port, and baseUrl() reports the one it chose.
     */
    private val server = StubServer.start(0).also { Constant.baseUrl = it.baseUrl() }

    @After
    fun stopServer() {
        server.stop()
    }

    @Test
    fun lowScoreOpensTheSurveyAndItsAnswerReachesTheServer() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        FeedBackScorePopup(activity).show()
        val content = activity.findViewById<ViewGroup>(android.R.id.content)
        // The popup was added last, so it is the top child of the content frame.
        val popup = content.getChildAt(content.childCount - 1)
        // The star at index 2 is the third one, which is sent as grade "3", as the server check at
        // the end shows.
        popup.findViewById<LinearLayout>(R.id.view_feedback_stars).getChildAt(2).performClick()
        popup.findViewById<View>(R.id.view_feedback_submit).performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(CollectProblemAct::class.java.name, started.component!!.className)

        // The recorded intent is passed to a new controller, so the survey gets the extras that
        // the popup put into it.
        val survey = Robolectric.buildActivity(CollectProblemAct::class.java, started).setup().get()
        survey.findViewById<View>(R.id.btn_submit).performClick()
        // With no box checked, submitting only shows the empty-answer toast.
        assertEquals(survey.getString(R.string.collect_problem_empty), ShadowToast.getTextOfLatestToast())
        val problem = survey.findViewById<CheckBox>(R.id.cb_problem_2)
        problem.isChecked = true
        survey.findViewById<EditText>(R.id.et_discuss).setText(" too slow ")
        survey.findViewById<View>(R.id.btn_submit).performClick()
        // The upload finishes on another thread, so the main looper is idled up to 1000 times,
        // with a 10 ms sleep each time the survey has not yet started finishing.
        repeat(1000) {
            shadowOf(Looper.getMainLooper()).idle()
            if (survey.isFinishing) return@repeat
            Thread.sleep(10)
        }
        assertTrue(survey.isFinishing)
        assertEquals(survey.getString(R.string.collect_problem_success), ShadowToast.getTextOfLatestToast())
        // single() fails unless exactly one feedback request reached the server.
        val sent = server.feedback().single()
        assertEquals("3", sent.get("grade").asString)
        assertEquals(problem.text.toString(), sent.get("selected").asString)
        // The typed text " too slow " arrives without its leading and trailing spaces.
        assertEquals("too slow", sent.get("discuss").asString)
    }
}
