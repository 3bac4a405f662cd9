/*
 * Keeps one shared, initially null slot for a MethodHolder of three nullable Methods, plus an
 * empty holder.
 */
package reflect.cache

import java.lang.reflect.Method

object MethodCache {
    // Holder with no methods set
    @JvmField
    val empty = MethodHolder(null, null, null)

    @JvmField
    var cachedMethods: MethodHolder? = null

    class MethodHolder(
        val primary: Method?,
        val secondary: Method?,
        val tertiary: Method?
    )
}
