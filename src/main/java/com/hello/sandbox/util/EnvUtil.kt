package com.hello.sandbox.util

import com.hello.sandbox.common.util.UtilSDk

/**
 * The server environment switch of the test tools: true selects the staging environment, false
 * (the default) production.
 */
object EnvUtil {

    private const val KEY_STAGING_ENV = "key_network_env_staging"

    @JvmStatic
    fun getEnv(): Boolean = SharedPrefUtils.getBooleanData(UtilSDk.context, KEY_STAGING_ENV)

    @JvmStatic
    fun switchEnv(staging: Boolean) {
        SharedPrefUtils.saveData(UtilSDk.context, KEY_STAGING_ENV, staging)
    }

    @JvmStatic
    fun isStaging(): Boolean = getEnv()
}
