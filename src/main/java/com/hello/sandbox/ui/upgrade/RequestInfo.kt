package com.hello.sandbox.ui.upgrade

import androidx.annotation.Keep

import json.JsonName

@Keep
class RequestInfo(
    @field:JsonName("app_id") var appId: String,
    var version: String,
    var timestamp: Long,
    var os: String,
    var sign: String
)
