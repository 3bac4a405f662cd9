// Stand-in for the sandbox engine's ROM check (not served): the device maker from Build.
package com.hello.sandbox.utils

import android.os.Build

object RomUtil {

    private fun isMaker(name: String) = Build.MANUFACTURER.equals(name, ignoreCase = true)

    fun isHuawei() = isMaker("HUAWEI")

    fun isXiaomi() = isMaker("Xiaomi")

    fun isVivo() = isMaker("vivo")

    fun isOppo() = isMaker("OPPO")
}
