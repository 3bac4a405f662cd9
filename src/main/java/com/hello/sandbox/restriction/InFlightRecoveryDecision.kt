/*
 * Three internal outcomes with no fields, so a when over them can be exhaustive.
 */
package com.hello.sandbox.restriction

internal enum class InFlightRecoveryDecision {
    WAIT_CURRENT,
    RETRY_INSTALLED,
    RESOLVE_REMOVED
}
