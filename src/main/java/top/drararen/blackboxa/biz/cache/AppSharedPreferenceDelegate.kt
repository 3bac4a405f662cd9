/*
 * Backs a delegated property with one private preferences file, keyed by the property's name.
 * Every delegate instance writes to that same file, so same-named properties in different classes
 * share one entry. Reads pick the getter from the type of defaultValue, and writes pick the putter
 * from the runtime type of the value.
 */
package top.drararen.blackboxa.biz.cache

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * A readWriteProperty delegate for SharedPreferences, saved into the file named after this class.
 * @param context the context for acquiring SharedPreferences
 * @param defaultValue the default value of this property
 */
class AppSharedPreferenceDelegate<Data>(
    context: Context,
    private val defaultValue: Data
) : ReadWriteProperty<Any, Data> {

    /**
     * Opened lazily on the first read or write, so creating the delegate does not touch
     * preferences.
     */
    private val mSharedPreferences: SharedPreferences by lazy {
        context.getSharedPreferences(AppSharedPreferenceDelegate::class.java.simpleName, Context.MODE_PRIVATE)
    }

    @Suppress("UNCHECKED_CAST")
    override fun setValue(thisRef: Any, property: KProperty<*>, value: Data) {
        val name = property.name
        mSharedPreferences.edit {
            // A null value removes the key, so the next read falls back to defaultValue. An
            // unsupported type throws inside the edit block, before any change is applied.
            when (value) {
                null -> remove(name)
                is Int -> putInt(name, value)
                is Long -> putLong(name, value)
                is Float -> putFloat(name, value)
                is String -> putString(name, value)
                is Boolean -> putBoolean(name, value)
                else -> throw IllegalArgumentException("This type $defaultValue can not be saved into Preferences")
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: Any, property: KProperty<*>): Data {
        val name = property.name
        val res: Any = with(mSharedPreferences) {
            // The getter follows defaultValue's type, not the stored value's, so a key stored
            // under a different type makes the SharedPreferences getter throw ClassCastException.
            when (defaultValue) {
                is Int -> getInt(name, defaultValue)
                is Long -> getLong(name, defaultValue)
                is Float -> getFloat(name, defaultValue)
                is String -> getString(name, defaultValue)!!
                is Boolean -> getBoolean(name, defaultValue)
                else -> throw IllegalArgumentException("This type $defaultValue can not be saved into sharedPreferences")
            }
        }
        return res as Data
    }
}
