/*
 * Checks that the crash-count model publishes a package's recorded crash count paired with that
 * package name, and a count of 0 for a package that was never recorded.
 */
package com.hello.sandbox.ui.home

import android.os.Looper
import com.hello.sandbox.common.util.UtilSDk
import com.hello.sandbox.util.AppCrashCountRecord
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** J-E-20: the home screen asks for an app's crash count before launching it. */
@RunWith(RobolectricTestRunner::class)
class AppCrashCountRecordModelTest {

    /**
     * Clears the LiveData first, so a pair left by an earlier call cannot end the wait. It then
     * polls for up to 5 seconds, sleeping 10 ms and idling the main looper each round so that a
     * value posted from another thread is delivered. It returns null if nothing arrives in time.
     */
    private fun countOf(model: AppCrashCountRecordModel, pkg: String): Pair<String, Int>? {
        model.crashCountData.value = null
        model.getCrashCountByPackageName(pkg)
        val end = System.currentTimeMillis() + 5000
        while (model.crashCountData.value == null && System.currentTimeMillis() < end) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        return model.crashCountData.value
    }

    @Test
    fun crashCountIsReportedWithItsPackage() {
        UtilSDk.init(RuntimeEnvironment.getApplication(), true, true)
        // Four recordings for the same package give the count of 4 that is asserted below.
        repeat(4) { AppCrashCountRecord.recordCrashCount("com.example.crashy") }
        val model = AppCrashCountRecordModel()
        assertEquals(Pair("com.example.crashy", 4), countOf(model, "com.example.crashy"))
        assertEquals(Pair("com.example.fine", 0), countOf(model, "com.example.fine"))
    }
}
