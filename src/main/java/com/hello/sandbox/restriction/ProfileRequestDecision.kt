/*
 * Names four request outcomes: mark complete, skip complete, wait in flight, or dispatch.
 */
package com.hello.sandbox.restriction

internal enum class ProfileRequestDecision {
    MARK_COMPLETE,
    SKIP_COMPLETE,
    WAIT_IN_FLIGHT,
    DISPATCH
}
