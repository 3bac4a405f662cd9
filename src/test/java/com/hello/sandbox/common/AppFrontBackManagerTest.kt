/*
 * Checks that AppFrontBackManager tells its listeners when the app's first activity comes to the
 * front and when the last one goes to the back. Two activities are started. Stopping the first
 * reports nothing, and only stopping the second reports "back". The front event comes once even
 * though two activities came up.
 */
package com.hello.sandbox.common

import android.app.Activity
import com.hello.sandbox.common.util.UtilSDk
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppFrontBackManagerTest {

    @Test
    fun listenersHearTheAppComeToTheFrontAndLeave() {
        // App hands over its base context, as App.onCreate does
        UtilSDk.init(RuntimeEnvironment.getApplication().baseContext, true, true)
        val events = mutableListOf<String>()
        AppFrontBackManager.getInstance().addListener(object : AppFrontBackManager.OnAppStatusListener {
            override fun onFront(activity: Activity) {
                events.add("front")
            }

            override fun onBack() {
                events.add("back")
            }
        })

        val first = Robolectric.buildActivity(Activity::class.java).setup()
        val second = Robolectric.buildActivity(Activity::class.java).setup()
        first.pause().stop()
        // One activity is still started, so there is no "back" yet, and "front" was heard once for
        // both activities.
        assertEquals(listOf("front"), events)
        second.pause().stop()
        assertEquals(listOf("front", "back"), events)
    }
}
