/*
 * Holds the names, link and icons describing one home banner entry.
 */
package com.hello.sandbox.ui.home

import android.graphics.drawable.Drawable

data class HomeBannerInfo(
    val appName: String,
    val url: String,
    val icon: Drawable,
    val packageName: String,
    val appIcon: Drawable
)
