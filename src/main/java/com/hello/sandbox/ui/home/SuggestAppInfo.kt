package com.hello.sandbox.ui.home

import android.graphics.drawable.Drawable
import androidx.annotation.Keep
import q5.c
import java.io.Serializable

@Keep
class SuggestAppInfo (
    var order: Int,
    var icon: String,
    @c("package") var packageName: String,
    var name: String,
    var corner: String,
    @Transient var drawableRes: Drawable?,
    var systemInstall: Boolean = false,
    var miheInstall: Boolean = false
) : Serializable
