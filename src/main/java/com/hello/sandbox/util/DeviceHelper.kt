package com.hello.sandbox.util

import android.os.Environment
import android.os.StatFs
import java.net.Inet4Address
import java.net.NetworkInterface
import java.util.Locale

object DeviceHelper {

    /** For example "zh_CN". */
    @JvmStatic
    fun getLocale(): String = Locale.getDefault().toString()

    /**
     * The first address of an interface that is up and not loopback, IPv4 or IPv6 as asked; "" when
     * there is none.
     */
    @JvmStatic
    fun getIPAddress(useIPv4: Boolean): String {
        return runCatching {
            NetworkInterface.getNetworkInterfaces()?.toList().orEmpty()
                .filter { it.isUp && !it.isLoopback }
                .flatMap { it.inetAddresses.toList() }
                .firstOrNull { !it.isLoopbackAddress && (it is Inet4Address) == useIPv4 }
                ?.hostAddress?.substringBefore('%')
        }.getOrNull() ?: ""
    }

    /** The platform HTTP user agent (http.agent), "" when the platform sets none. */
    @JvmStatic
    fun getUa(): String = System.getProperty("http.agent") ?: ""

    /** Free bytes on the data partition. */
    @JvmStatic
    fun getDataDirectorySize(): Long = StatFs(Environment.getDataDirectory().path).availableBytes
}
