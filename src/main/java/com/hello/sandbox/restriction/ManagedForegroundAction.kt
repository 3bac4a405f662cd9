/*
 * Three internal actions, SKIP first; values() lists them in this order.
 */
package com.hello.sandbox.restriction

internal enum class ManagedForegroundAction {
    SKIP,
    REQUEST_NOTICE,
    REQUEST_BOOTSTRAP
}
