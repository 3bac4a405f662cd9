/*
 * Caps notices at three per stored count and at one per foreground session; a lock guards the
 * session flag, which startForegroundSession clears.
 */
package com.hello.sandbox.restriction

internal object RestrictionNoticeCounter {

    private const val MAX_NOTICE_COUNT = 3
    private val foregroundSessionLock = Any()
    private var foregroundSessionNoticeConsumed = false

    fun startForegroundSession() {
        synchronized(foregroundSessionLock) {
            foregroundSessionNoticeConsumed = false
        }
    }

    fun next(currentCount: Int, eligible: Boolean): NoticeDecision {
        // Example: a count of 2 that is eligible shows and returns 3, while a count of 3 never
        // shows.
        val show = eligible && currentCount < MAX_NOTICE_COUNT
        return NoticeDecision(
            show = show,
            nextCount = if (show) currentCount + 1 else currentCount,
        )
    }

    fun nextForForegroundSession(
        affected: () -> Boolean,
        currentCount: () -> Int,
        updateCount: (Int) -> Boolean,
    ): NoticeDecision {
        return synchronized(foregroundSessionLock) {
            val count = currentCount()
            if (foregroundSessionNoticeConsumed) {
                return@synchronized NoticeDecision(show = false, nextCount = count)
            }

            val decision = next(count, affected())
            if (decision.show) {
                // If persisting fails, nothing is shown and the session stays unconsumed, so a
                // later call can try again.
                if (!updateCount(decision.nextCount)) {
                    return@synchronized NoticeDecision(show = false, nextCount = count)
                }
                foregroundSessionNoticeConsumed = true
            }
            decision
        }
    }
}
