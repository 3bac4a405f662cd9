/*
 * Holds an error's numeric code and message; serializable and kept from shrinking.
 */
package com.hello.sandbox.network.exception

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class ErrorMeta(
    var code: Int,
    var message: String
) : Serializable
