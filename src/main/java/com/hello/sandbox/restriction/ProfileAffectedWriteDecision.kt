/*
 * Pairs a flag saying whether to write with the boolean value to write.
 */
package com.hello.sandbox.restriction

internal data class ProfileAffectedWriteDecision(
    val shouldWrite: Boolean,
    val value: Boolean
)
