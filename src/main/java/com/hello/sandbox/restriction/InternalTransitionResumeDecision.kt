/*
 * Two internal outcomes, visible only within this module, carrying no data.
 */
package com.hello.sandbox.restriction

internal enum class InternalTransitionResumeDecision {
    SKIP_INTERNAL_RETURN,
    DISPATCH
}
