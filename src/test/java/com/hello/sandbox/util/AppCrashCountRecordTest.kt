/*
 * Checks that crash counts are kept apart by package name: a package never seen reads 0, two
 * recordings for one package read back as 2, and another package still reads 0.
 */
package com.hello.sandbox.util

import com.hello.sandbox.common.util.UtilSDk
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppCrashCountRecordTest {

    @Test
    fun crashCountIsKeptPerPackage() {
        // UtilSDk is set up first, before the counter is read or written.
        UtilSDk.init(RuntimeEnvironment.getApplication(), true, true)
        assertEquals(0, AppCrashCountRecord.readCrashCount("com.example.game"))
        AppCrashCountRecord.recordCrashCount("com.example.game")
        AppCrashCountRecord.recordCrashCount("com.example.game")
        assertEquals(2, AppCrashCountRecord.readCrashCount("com.example.game"))
        assertEquals(0, AppCrashCountRecord.readCrashCount("com.example.chat"))
    }
}
