package com.hello.sandbox.ui.home

import androidx.annotation.Keep

@Keep
data class CommonResponse<T>(var meta: Meta, var data: T)
