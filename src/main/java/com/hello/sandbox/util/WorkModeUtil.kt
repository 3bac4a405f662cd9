package com.hello.sandbox.util

import android.content.Context
import android.content.pm.PackageManager
import com.hello.sandbox.common.util.UtilSDk
import com.hello.sandbox.profile.owner.utils.Util

/**
 * The work mode the user chose (1 = base mode, 2 = pro mode, 0 = not chosen yet) and whether the
 * work profile behind pro mode exists.
 */
object WorkModeUtil {

    private const val KEY_WORK_MODE = "key_work_mode"
    private const val MODE_BASE = 1
    private const val MODE_PRO = 2

    @JvmStatic
    fun saveWorkMode(context: Context, mode: Int) {
        SharedPrefUtils.saveData(context, KEY_WORK_MODE, mode)
    }

    @JvmStatic
    fun isBaseMode(context: Context): Boolean = SharedPrefUtils.getIntData(context, KEY_WORK_MODE) == MODE_BASE

    @JvmStatic
    fun isProMode(context: Context): Boolean = SharedPrefUtils.getIntData(context, KEY_WORK_MODE) == MODE_PRO

    /** A work profile exists next to this user. */
    @JvmStatic
    fun isWorkModeAdded(context: Context): Boolean = Util.profileOwnerIsOpen(context)

    /** The device supports work profiles at all. */
    @JvmStatic
    fun canOpenProMode(): Boolean =
        UtilSDk.context.packageManager.hasSystemFeature(PackageManager.FEATURE_MANAGED_USERS)
}
