package com.hello.sandbox.util

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings
import com.hello.sandbox.common.util.UtilSDk
import java.util.UUID

/**
 * The device id the app sends as its OAID. No OAID SDK is available to this build, so the id
 * comes from the device's Android ID (Settings.Secure.ANDROID_ID); where that is missing or the
 * known shared value, a random UUID is made once. The id is stored, so it stays the same across
 * starts; UserManager.refreshOaid stores the id handed over from the base space.
 */
class OaidHelper private constructor() {

    private var oaidUpdater: ((String) -> Unit)? = null

    /** Called with the id once getDeviceIds has it. */
    fun setOaidUpdater(updater: (String) -> Unit) {
        oaidUpdater = updater
    }

    @SuppressLint("HardwareIds")
    fun getDeviceIds(context: Context) {
        var id = SharedPrefUtils.getStringData(context, KEY_OAID)
        if (id.isEmpty()) {
            val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            id = if (androidId.isNullOrEmpty() || androidId == SHARED_ANDROID_ID) {
                UUID.randomUUID().toString()
            } else {
                androidId
            }
            SharedPrefUtils.saveData(context, KEY_OAID, id)
        }
        oaidUpdater?.invoke(id)
    }

    companion object {
        const val KEY_OAID = "key_oaid"

        /** The Android ID many devices of one old release share. */
        private const val SHARED_ANDROID_ID = "9774d56d682e549c"

        private val instance = OaidHelper()

        @JvmStatic
        fun getInstance(): OaidHelper = instance

        /** "" until getDeviceIds has stored an id. */
        @JvmStatic
        val oaid: String
            get() = SharedPrefUtils.getStringData(UtilSDk.context, KEY_OAID)
    }
}
