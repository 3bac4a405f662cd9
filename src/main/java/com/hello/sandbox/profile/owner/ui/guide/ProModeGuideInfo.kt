/*
 * Pairs a guide description with its icon drawable, shown as one row.
 */
package com.hello.sandbox.profile.owner.ui.guide

import android.graphics.drawable.Drawable

data class ProModeGuideInfo(val description: String, val icon: Drawable)
