/*
 * Holds one suggested app's display data. Gson maps the JSON key package to packageName, and both
 * Gson and Java serialization skip the transient drawable.
 */
package com.hello.sandbox.ui.home

import android.graphics.drawable.Drawable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.io.Serializable

@Keep
class SuggestAppInfo (
    var order: Int,
    var icon: String,
    @SerializedName("package") var packageName: String,
    var name: String,
    var corner: String,
    @Transient var drawableRes: Drawable?,
    var systemInstall: Boolean = false,
    var miheInstall: Boolean = false
) : Serializable
