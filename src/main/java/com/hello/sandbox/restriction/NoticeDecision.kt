/*
 * Carries whether to show a notice and the count to store next.
 */
package com.hello.sandbox.restriction

internal data class NoticeDecision(
    val show: Boolean,
    val nextCount: Int
)
