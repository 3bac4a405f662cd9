package com.hello.sandbox.ui.guide

import androidx.annotation.Keep
import q5.c

@Keep
class GameInfo (
    @c(value = "package")
    val packageName:String,
    val name:String
){


}
