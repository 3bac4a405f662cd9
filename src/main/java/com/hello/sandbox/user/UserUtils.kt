package com.hello.sandbox.user

import com.hello.sandbox.common.util.UtilSDk
import com.hello.sandbox.util.SharedPrefUtils

object UserUtils {

    /** Signed in as soon as there is a guest id (UserManager makes one on first use). */
    @JvmStatic
    fun isLogin(): Boolean = UserManager.getInstance().guestId.isNotEmpty()

    /** An app-lock password is stored (the lock screen reads and clears "setting_password"). */
    @JvmStatic
    fun hasSetPassword(): Boolean =
        SharedPrefUtils.getStringData(UtilSDk.context, "setting_password").isNotEmpty()
}
