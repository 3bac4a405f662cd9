/*
 * Two flags, affected and complete, compared and copied as a value.
 */
package com.hello.sandbox.restriction

internal data class CleanupProgress(
    val affected: Boolean,
    val complete: Boolean
)
