/*
 * Plain JVM tests, with no Robolectric, of LongParser and StringFunctions. parseLong accepts an
 * optional sign followed by decimal digits. It returns null for empty input, a lone sign, other
 * characters, spaces, or values outside the Long range. replace swaps matches from left to right
 * without overlap. The comparison helpers follow an ignore-case flag.
 */
package text

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class StringFunctionsTest {
    @Test
    fun parseLongTakesOnlyDecimalLongs() {
        assertEquals(123L, LongParser.parseLong("123"))
        assertEquals(5L, LongParser.parseLong("+5"))
        assertEquals(-42L, LongParser.parseLong("-42"))
        // At the edges, MAX_VALUE and MIN_VALUE parse, while one past either gives null instead of
        // wrapping around.
        assertEquals(Long.MAX_VALUE, LongParser.parseLong("9223372036854775807"))
        assertEquals(Long.MIN_VALUE, LongParser.parseLong("-9223372036854775808"))
        assertNull(LongParser.parseLong("9223372036854775808"))
        assertNull(LongParser.parseLong("-9223372036854775809"))
        assertNull(LongParser.parseLong(""))
        assertNull(LongParser.parseLong("-"))
        assertNull(LongParser.parseLong("12a"))
        assertNull(LongParser.parseLong(" 1"))
    }

    @Test
    fun replaceSwapsEveryOccurrence() {
        assertEquals("a+b+c", StringFunctions.replace("a-b-c", "-", "+"))
        // Matches do not overlap: the first "aa" in "aaa" becomes "b", which leaves one "a".
        assertEquals("ba", StringFunctions.replace("aaa", "aa", "b"))
        // An empty target matches before and after every character, so "ab" becomes "-a-b-".
        assertEquals("-a-b-", StringFunctions.replace("ab", "", "-"))
        val unchanged = "abc"
        // With no match, the same instance comes back, not a copy.
        assertSame(unchanged, StringFunctions.replace(unchanged, "x", "y"))
    }

    @Test
    fun comparisonsFollowTheCaseFlag() {
        // Compares 5 characters from offset 1 of "xHello" with offset 0 of "hello". The last
        // argument turns on ignoring case.
        assertTrue(StringFunctions.regionMatchesAt("xHello", 1, "hello", 0, 5, true))
        assertFalse(StringFunctions.regionMatchesAt("xHello", 1, "hello", 0, 5, false))
        // Two nulls are equal, and a null never equals a non-null, whatever the flag.
        assertTrue(StringFunctions.equalsOrIgnoreCase(null, null, false))
        assertFalse(StringFunctions.equalsOrIgnoreCase("a", null, true))
        assertFalse(StringFunctions.equalsOrIgnoreCase(null, "a", true))
        assertTrue(StringFunctions.equalsOrIgnoreCase("Abc", "aBC", true))
        assertFalse(StringFunctions.equalsOrIgnoreCase("Abc", "aBC", false))
    }
}
