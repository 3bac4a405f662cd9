/*
 * Two internal outcomes, ACK or NO_ACK, with no data of their own.
 */
package com.hello.sandbox.restriction

internal enum class CompletionAckDecision {
    ACK,
    NO_ACK
}
