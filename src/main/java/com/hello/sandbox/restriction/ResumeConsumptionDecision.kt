/*
 * Holds four boolean flags that a resume decision returns together as one immutable value.
 */
package com.hello.sandbox.restriction

internal data class ResumeConsumptionDecision(
    val suppressDispatch: Boolean,
    val consumeTransition: Boolean,
    val consumeApplicationSkip: Boolean,
    val armApplicationSkip: Boolean
)
