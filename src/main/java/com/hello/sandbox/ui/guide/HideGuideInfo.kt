/*
 * Read-only data for one guide page: a title, an icon drawable and a description.
 */
package com.hello.sandbox.ui.guide

import android.graphics.drawable.Drawable

data class HideGuideInfo(
    val title: String,
    val icon:Drawable,
    val description: String,
)
