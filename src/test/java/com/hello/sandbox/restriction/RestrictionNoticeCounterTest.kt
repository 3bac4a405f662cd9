/*
 * Checks the restriction notice counter and the restored-installer helpers. A notice is shown
 * while fewer than three have been counted, at most once per foreground session, and only after
 * the new count has been saved. The guard reports closing the restored installer once, on regained
 * focus, unless a result arrived first.
 */
package com.hello.sandbox.restriction

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import java.io.File

class RestrictionNoticeCounterTest {
    @Before
    fun newSession() {
        // The session is shared state, so each test starts a fresh one.
        RestrictionNoticeCounter.startForegroundSession()
    }

    @Test
    fun noticesStopAtThreeAndNeedEligibility() {
        // next(count, eligible) shows a notice and returns count plus one while count is below
        // three: 2 gives 3. At three, or when not eligible, the count is returned unchanged.
        assertEquals(NoticeDecision(true, 3), RestrictionNoticeCounter.next(2, true))
        assertEquals(NoticeDecision(false, 3), RestrictionNoticeCounter.next(3, true))
        assertEquals(NoticeDecision(false, 0), RestrictionNoticeCounter.next(0, false))
    }

    @Test
    fun oneNoticePerSessionOnlyOnceTheCountIsSaved() {
        var saved = 0
        // A failed save suppresses the notice and reports 0, and the session stays open: the next
        // call still shows.
        val refused = RestrictionNoticeCounter.nextForForegroundSession({ true }, { saved }, { false })
        assertEquals(NoticeDecision(false, 0), refused)

        val shown = RestrictionNoticeCounter.nextForForegroundSession({ true }, { saved }, { saved = it; true })
        assertEquals(NoticeDecision(true, 1), shown)
        assertEquals(1, saved)

        var asked = false
        // Once a notice has been shown, the session is spent and eligibility is not even asked.
        val again = RestrictionNoticeCounter.nextForForegroundSession({ asked = true; true }, { saved }, { true })
        assertEquals(NoticeDecision(false, 1), again)
        assertFalse(asked)

        RestrictionNoticeCounter.startForegroundSession()
        assertTrue(RestrictionNoticeCounter.nextForForegroundSession({ true }, { saved }, { true }).show)
    }

    @Test
    fun restoredInstallerClosesOnceAfterTheResultOrFocus() {
        val guard = RestoredInstallerResultGuard(true)
        assertFalse(guard.onHostWindowFocusChanged(false))
        assertTrue(guard.onHostWindowFocusChanged(true))
        assertFalse(guard.onHostWindowFocusChanged(true))

        val answered = RestoredInstallerResultGuard(true)
        answered.onInstallerResult()
        assertFalse(answered.onHostWindowFocusChanged(true))

        // Valid with a file and both flags false; invalid without a file even when both flags are
        // true.
        assertTrue(RestoredInstallState(File("a.apk"), false, false).isValid)
        assertFalse(RestoredInstallState(null, true, true).isValid)
    }
}
