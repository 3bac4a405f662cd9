/*
 * Checks the fallbacks of SharedPrefUtils and its two separate stores. Reading an unset key gives
 * an empty string, 0, 0L or false unless a default is passed. clearKey removes a key, so the
 * default shows again. The stable store keeps its own value for a key, and clearKey on the default
 * store does not touch it.
 */
package com.hello.sandbox.util

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SharedPrefUtilsTest {

    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun unsetValuesReadAsEmptyOrTheGivenDefault() {
        assertEquals("", SharedPrefUtils.getStringData(context, "missing"))
        assertEquals("dflt", SharedPrefUtils.getStringDataWithDefaultValue(context, "missing", "dflt"))
        assertEquals(0, SharedPrefUtils.getIntData(context, "missing"))
        assertEquals(5, SharedPrefUtils.getIntDataWithDefault(context, "missing", 5))
        assertEquals(0L, SharedPrefUtils.getLongData(context, "missing"))
        assertEquals(7L, SharedPrefUtils.getLongData(context, "missing", 7L))
        assertFalse(SharedPrefUtils.getBooleanData(context, "missing"))
        assertTrue(SharedPrefUtils.getBooleanWithDefault(context, "missing", true))
        assertEquals("", SharedPrefUtils.getStableStringData(context, "missing"))

        // After the clear, the stored 3 is gone, so the given default 5 comes back instead of 3 or
        // 0.
        SharedPrefUtils.saveData(context, "count", 3)
        SharedPrefUtils.clearKey(context, "count")
        assertEquals(5, SharedPrefUtils.getIntDataWithDefault(context, "count", 5))
    }

    @Test
    fun stableStoreIsKeptApartFromTheDefaultStore() {
        // The same key written to both stores keeps two values, and each getter reads only its own
        // store.
        SharedPrefUtils.saveStableData(context, "open_id", "stable-value")
        SharedPrefUtils.saveData(context, "open_id", "default-value")
        assertEquals("stable-value", SharedPrefUtils.getStableStringData(context, "open_id"))
        assertEquals("default-value", SharedPrefUtils.getStringData(context, "open_id"))

        // clearKey works on the default store only, so the stable value survives it.
        SharedPrefUtils.clearKey(context, "open_id")
        assertEquals("stable-value", SharedPrefUtils.getStableStringData(context, "open_id"))
    }
}
