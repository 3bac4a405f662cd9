/*
 * Holds one guide page: the drawable and text that SwitchModeGuideAdapter binds.
 */
package com.hello.sandbox.ui.guide

import android.graphics.drawable.Drawable

data class SwitchModeGuideInfo(val image: Drawable, val description: String)
