package com.hello.sandbox.network.exception

import androidx.annotation.Keep

@Keep
data class ErrorMeta(
    var code: Int,
    var message: String
)
