/*
 * Records whether a completion write was accepted and whether it marks completion.
 */
package com.hello.sandbox.restriction

internal data class ProfileCompletionWriteDecision(
    val accepted: Boolean,
    val complete: Boolean
)
