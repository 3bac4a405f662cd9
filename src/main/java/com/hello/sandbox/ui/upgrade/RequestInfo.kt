/*
 * Gson request body whose appId is written as app_id; other fields keep their names.
 */
package com.hello.sandbox.ui.upgrade

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
class RequestInfo(
    @field:SerializedName("app_id") var appId: String,
    var version: String,
    var timestamp: Long,
    var os: String,
    var sign: String
)
