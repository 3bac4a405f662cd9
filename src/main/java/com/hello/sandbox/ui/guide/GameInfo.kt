/*
 * Gson model linking a package name, read from JSON key "package", with an app name.
 */
package com.hello.sandbox.ui.guide

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
class GameInfo (
    @SerializedName(value = "package")
    val packageName:String,
    val name:String
){


}
