/*
 * Names four cleaner outcomes: wait for request, wait in flight, skip complete, or scan.
 */
package com.hello.sandbox.restriction

internal enum class ProfileCleanerDecision {
    WAIT_FOR_REQUEST,
    WAIT_IN_FLIGHT,
    SKIP_COMPLETE,
    SCAN
}
