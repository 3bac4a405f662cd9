package com.hello.sandbox.util

import android.content.pm.PackageManager
import com.hello.sandbox.common.util.UtilSDk

/**
 * The build channel, set in the manifest as `<meta-data android:name="CHANNEL" android:value="..."/>`
 * on the application; a build without it is the "official" channel.
 */
object ChannelHelper {

    private const val META_CHANNEL = "CHANNEL"
    private const val DEFAULT_CHANNEL = "official"

    @JvmStatic
    fun getChannel(): String {
        val context = UtilSDk.context
        val info = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        return info.metaData?.get(META_CHANNEL)?.toString()?.takeIf { it.isNotEmpty() } ?: DEFAULT_CHANNEL
    }

    @JvmStatic
    fun isHuaWei(): Boolean = getChannel() == "huawei"

    @JvmStatic
    fun isHonor(): Boolean = getChannel() == "honor"

    @JvmStatic
    fun isXiaomi(): Boolean = getChannel() == "xiaomi"

    @JvmStatic
    fun isVivo(): Boolean = getChannel() == "vivo"

    @JvmStatic
    fun isOppo(): Boolean = getChannel() == "oppo"
}
