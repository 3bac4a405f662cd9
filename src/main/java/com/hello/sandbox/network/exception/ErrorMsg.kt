/*
 * Wraps a nullable ErrorMeta under the field name meta, kept from shrinking.
 */
package com.hello.sandbox.network.exception

import androidx.annotation.Keep

@Keep
data class ErrorMsg(
    var meta: ErrorMeta?
)
