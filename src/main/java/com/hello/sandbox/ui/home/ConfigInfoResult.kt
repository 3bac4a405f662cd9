package com.hello.sandbox.ui.home

import androidx.annotation.Keep

@Keep
internal data class ConfigInfoResult(
    var meta: Meta,
    var data: ConfigInfo?
)
