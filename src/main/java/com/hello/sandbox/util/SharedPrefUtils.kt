/*
 * Every save goes through an editor finished with apply(). The change is visible to later reads in
 * this process at once and reaches the disk in the background. The default-store methods and the
 * stable-store methods use different files, so a key saved with saveStableData is not seen by
 * getStringData, and the other way round.
 */
package com.hello.sandbox.util

import android.content.Context
import android.content.SharedPreferences

/**
 * Two stores: the default one (the app's default preferences file) and the "stable" one, a file of
 * its own for values kept apart from the default store. Unset values read as "", 0, 0L or false
 * unless a default is given.
 */
object SharedPrefUtils {

    private const val STABLE_FILE = "stable_prefs"

    private fun prefs(context: Context): SharedPreferences {
        // The file name packageName + "_preferences" is the one PreferenceManager uses for its
        // default preferences, so values stored here are the same ones a settings screen bound to
        // the default preferences sees.
        return context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)
    }

    private fun stablePrefs(context: Context): SharedPreferences {
        return context.getSharedPreferences(STABLE_FILE, Context.MODE_PRIVATE)
    }

    /**
     * Each call opens a new editor. A caller can chain several puts on it, but nothing is stored
     * until that caller calls apply or commit.
     */
    @JvmStatic
    fun edit(context: Context): SharedPreferences.Editor = prefs(context).edit()

    @JvmStatic
    fun saveData(context: Context, key: String, value: String?) {
        edit(context).putString(key, value).apply()
    }

    @JvmStatic
    fun saveData(context: Context, key: String, value: Boolean) {
        edit(context).putBoolean(key, value).apply()
    }

    @JvmStatic
    fun saveData(context: Context, key: String, value: Int) {
        edit(context).putInt(key, value).apply()
    }

    @JvmStatic
    fun saveData(context: Context, key: String, value: Long) {
        edit(context).putLong(key, value).apply()
    }

    @JvmStatic
    fun clearKey(context: Context, key: String) {
        // After remove, the key reads as its default again; for example, getStringData returns ""
        // after clearKey.
        edit(context).remove(key).apply()
    }

    @JvmStatic
    fun getStringData(context: Context, key: String): String {
        return getStringDataWithDefaultValue(context, key, "")
    }

    @JvmStatic
    fun getStringDataWithDefaultValue(context: Context, key: String, defaultValue: String): String {
        // Storing null through saveData removes the key, so it reads back as defaultValue.
        return prefs(context).getString(key, defaultValue) ?: defaultValue
    }

    @JvmStatic
    fun getBooleanData(context: Context, key: String): Boolean {
        return getBooleanWithDefault(context, key, false)
    }

    @JvmStatic
    fun getBooleanWithDefault(context: Context, key: String, defaultValue: Boolean): Boolean {
        return prefs(context).getBoolean(key, defaultValue)
    }

    @JvmStatic
    fun getIntData(context: Context, key: String): Int {
        return getIntDataWithDefault(context, key, 0)
    }

    @JvmStatic
    fun getIntDataWithDefault(context: Context, key: String, defaultValue: Int): Int {
        return prefs(context).getInt(key, defaultValue)
    }

    @JvmStatic
    @JvmOverloads
    fun getLongData(context: Context, key: String, defaultValue: Long = 0L): Long {
        // @JvmOverloads gives Java callers a two-argument form that reads 0L when the key is
        // unset, as UserManager.getUserCreateTime uses it.
        return prefs(context).getLong(key, defaultValue)
    }

    @JvmStatic
    fun saveStableData(context: Context, key: String, value: String?) {
        stablePrefs(context).edit().putString(key, value).apply()
    }

    @JvmStatic
    fun saveStableData(context: Context, key: String, value: Boolean) {
        stablePrefs(context).edit().putBoolean(key, value).apply()
    }

    @JvmStatic
    fun getStableStringData(context: Context, key: String): String {
        return stablePrefs(context).getString(key, "") ?: ""
    }
}
