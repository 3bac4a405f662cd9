/*
 * Stores a few boolean feature flags in one private SharedPreferences file, with a read method and
 * a save method for each key. Every call opens the file by name again, so a read sees whatever any
 * save method last wrote. Writes go through apply(), which updates the in-memory values at once
 * and writes them to disk in the background.
 */
package com.hello.sandbox.util

import android.content.Context

object LocalAppConfig {

    /**
     * All ten methods share this file name, so renaming it would reset every flag to its default.
     */
    private const val FILE_LOCAL_APP_CONFIG = "local_app_config"

    private const val KEY_AUTO_HIDE_APP = "key_auto_hide_app"

    private const val KEY_ONE_KEY_HIDE_APP = "key_one_key_hide_app"

    private const val KEY_SCREEN_SHOT = "key_screen_shot"

    private const val KEY_AD_SWITCH = "key_ad_switch"

    private const val KEY_AD_SWITCH_UPDATE = "key_ad_switch_update"

    /**
     * Defaults differ by flag: auto-hide, screenshot and the AD switch read true when never saved,
     * while one-key hide and the AD update flag read false.
     */
    fun canAutoHideApp(context: Context) = context.getSharedPreferences(FILE_LOCAL_APP_CONFIG, Context.MODE_PRIVATE)
        .getBoolean(KEY_AUTO_HIDE_APP, true)

    fun canOneKeyHideApp(context: Context) = context.getSharedPreferences(FILE_LOCAL_APP_CONFIG, Context.MODE_PRIVATE)
        .getBoolean(KEY_ONE_KEY_HIDE_APP, false)

    fun canScreenShot(context: Context) = context.getSharedPreferences(FILE_LOCAL_APP_CONFIG, Context.MODE_PRIVATE)
        .getBoolean(KEY_SCREEN_SHOT, true)

    fun canShowAD(context: Context) = context.getSharedPreferences(FILE_LOCAL_APP_CONFIG, Context.MODE_PRIVATE)
        .getBoolean(KEY_AD_SWITCH, true)

    fun canShowADUpdate(context: Context) = context.getSharedPreferences(FILE_LOCAL_APP_CONFIG, Context.MODE_PRIVATE)
        .getBoolean(KEY_AD_SWITCH_UPDATE, false)

    /**
     * The save methods return Unit from apply(), and a read right after a save already sees the
     * new value.
     */
    fun saveAdSwitch(context: Context, ad: Boolean) = context.getSharedPreferences(
        FILE_LOCAL_APP_CONFIG,
        Context.MODE_PRIVATE
    )
        .edit()
        .putBoolean(KEY_AD_SWITCH, ad)
        .apply()

    fun saveAdSwitchUpdate(context: Context, ad: Boolean) = context.getSharedPreferences(
        FILE_LOCAL_APP_CONFIG,
        Context.MODE_PRIVATE
    )
        .edit()
        .putBoolean(KEY_AD_SWITCH_UPDATE, ad)
        .apply()

    fun saveAutoHideAppState(context: Context, enabled: Boolean) = context.getSharedPreferences(
        FILE_LOCAL_APP_CONFIG,
        Context.MODE_PRIVATE
    )
        .edit()
        .putBoolean(KEY_AUTO_HIDE_APP, enabled)
        .apply()

    fun saveOneKeyHideAppState(context: Context, enabled: Boolean) = context.getSharedPreferences(
        FILE_LOCAL_APP_CONFIG,
        Context.MODE_PRIVATE
    )
        .edit()
        .putBoolean(KEY_ONE_KEY_HIDE_APP, enabled)
        .apply()

    fun saveScreenShotState(context: Context, enabled: Boolean) = context.getSharedPreferences(
        FILE_LOCAL_APP_CONFIG,
        Context.MODE_PRIVATE
    )
        .edit()
        .putBoolean(KEY_SCREEN_SHOT, enabled)
        .apply()

}
