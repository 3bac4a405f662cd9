/*
 * Checks the index letters used to group names. ALL_LETTERS has 27 entries ending in "#".
 * getSortLetter gives the asserted letter for each name, and "#" for a name that starts with a
 * digit or is empty.
 */
package com.hello.sandbox.util

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StringUtilsTest {

    @Test
    fun namesSortUnderTheirFirstLetterOrHash() {
        assertEquals(27, StringUtils.ALL_LETTERS.size)
        assertEquals("#", StringUtils.ALL_LETTERS.last())
        assertEquals("W", StringUtils.getSortLetter("微信").first)
        assertEquals("Z", StringUtils.getSortLetter("支付宝").first)
        assertEquals("A", StringUtils.getSortLetter("alipay").first)
        assertEquals("#", StringUtils.getSortLetter("12306").first)
        // An empty name has no first character, yet it still gets "#" and does not throw.
        assertEquals("#", StringUtils.getSortLetter("").first)
    }
}
