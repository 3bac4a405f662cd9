package util

import android.content.pm.ApplicationInfo
import com.hello.sandbox.common.util.UtilSDk
import com.hello.sandbox.user.UserManager
import com.hello.sandbox.util.ChannelHelper
import com.hello.sandbox.util.TimeHelper

/**
 * String checks and the build's feature switches.
 */
object StringUtil {

    /** A debuggable build. */
    @JvmStatic
    val debug: Boolean
        get() = (UtilSDk.context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0

    @JvmStatic
    fun isEmpty(text: String?): Boolean = text.isNullOrEmpty()

    /**
     * Launch sandboxed apps through the splash-ad launch screens (ad.vsys) instead of the
     * interstitial launch screen: on the vivo and oppo channels, the channels held to the stores'
     * ad rules.
     */
    @JvmStatic
    fun isSystemLaunch(): Boolean = ChannelHelper.isVivo() || ChannelHelper.isOppo()

    /** Install through the splash-ad install screen, on the same channels as [isSystemLaunch]. */
    @JvmStatic
    fun useSystemInstall(): Boolean = isSystemLaunch()

    /** The user's guest account was made today. */
    @JvmStatic
    fun isStrictNewUser(): Boolean =
        TimeHelper.isSameDay(System.currentTimeMillis(), UserManager.getInstance().userCreateTime)
}
