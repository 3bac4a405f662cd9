package com.hello.sandbox.ui.home

import q5.c

/**
 * No field has a default, so every value must be supplied when the request is built.
 */
internal data class PushFeedBackProblemRequest(
    @c("id") val id: String,
    @c("app_id") val appId: String,
    @c("timestamp") val timestamp: Long,
    @c("sign") val sign: String,

    @c("gaid") val gaid: String,

    @c("grade") val grade: String,
    @c("selected") val selected: String,
    @c("discuss") val discuss: String,

    @c("language") val language: String,
)
