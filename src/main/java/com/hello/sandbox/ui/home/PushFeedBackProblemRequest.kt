/*
 * Carries the fields of a feedback submission; Gson writes each property under the key in its
 * SerializedName, so appId becomes app_id.
 */
package com.hello.sandbox.ui.home

import com.google.gson.annotations.SerializedName

internal data class PushFeedBackProblemRequest(
    @SerializedName("id") val id: String,
    @SerializedName("app_id") val appId: String,
    @SerializedName("timestamp") val timestamp: Long,
    @SerializedName("sign") val sign: String,

    @SerializedName("gaid") val gaid: String,

    @SerializedName("grade") val grade: String,
    @SerializedName("selected") val selected: String,
    @SerializedName("discuss") val discuss: String,

    @SerializedName("language") val language: String,
)
