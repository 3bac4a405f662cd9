/*
 * Three internal outcomes; their ordinals follow this declaration order from zero.
 */
package com.hello.sandbox.restriction

internal enum class CompletedReportDecision {
    NOT_COMPLETE,
    REPORT_COMPLETE,
    SKIP_CONFIRMED
}
