/*
 * Checks AppSharedPreferenceDelegate, which stores a property in the preferences file of that
 * name, keyed by the property name. Properties with the same name in different owner classes share
 * one value. Writing null removes the key. A Double property throws IllegalArgumentException on
 * both read and write.
 */
package top.drararen.blackboxa.biz.cache

import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppSharedPreferenceDelegateTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    /**
     * An inner class, so its delegates can use the test's context.
     */
    private inner class Settings {
        var launches: Int by AppSharedPreferenceDelegate(context, 0)
        // The explicit nullable type argument lets the property be assigned null.
        var nickname: String? by AppSharedPreferenceDelegate<String?>(context, "guest")
        var position: Double by AppSharedPreferenceDelegate(context, 0.0)
    }

    private inner class OtherSettings {
        var launches: Int by AppSharedPreferenceDelegate(context, 0)
    }

    @Test
    fun valuesAreKeptByPropertyName() {
        val settings = Settings()
        assertEquals(0, settings.launches)
        settings.launches = 3
        assertEquals(3, settings.launches)
        // Another owner's property of the same name reads the same key of the same file.
        assertEquals(3, OtherSettings().launches)
        // Read straight from the file to show that the key is the bare property name and the Int
        // is stored as an int.
        assertEquals(3, context.getSharedPreferences("AppSharedPreferenceDelegate", Context.MODE_PRIVATE).getInt("launches", 0))

        settings.nickname = "tom"
        assertEquals("tom", settings.nickname)
        // Writing null removes the key, so the default comes back.
        settings.nickname = null
        assertEquals("guest", settings.nickname)

        // SharedPreferences has no double type, so both the setter and the getter reject it.
        assertThrows(IllegalArgumentException::class.java) { settings.position = 1.5 }
        assertThrows(IllegalArgumentException::class.java) { settings.position }
    }
}
