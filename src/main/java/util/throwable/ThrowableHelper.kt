/*
 * Calls Throwable.addSuppressed through reflection, finding the method once, lazily, through a
 * private holder object, and doing nothing when no matching method exists.
 */
package util.throwable

import java.lang.reflect.Method

open class ThrowableHelper {
    open fun addSuppressed(cause: Throwable, exception: Throwable) {
        AddSuppressedHolder.addSuppressedMethod?.invoke(cause, exception)
    }

    private object AddSuppressedHolder {
        /**
         * The scan runs when AddSuppressedHolder is first touched, and object initialization
         * happens once, so the search is never repeated.
         */
        val addSuppressedMethod: Method? = run {
            val methods = Throwable::class.java.methods
            var method: Method? = null
            for (candidate in methods) {
                if (candidate.name == "addSuppressed") {
                    val parameterTypes = candidate.parameterTypes
                    if (parameterTypes.size == 1
                        && parameterTypes[0] == Throwable::class.java
                    ) {
                        method = candidate
                        break
                    }
                }
            }
            // Looks up getSuppressed as well; the result is not kept
            for (candidate in methods) {
                if (candidate.name == "getSuppressed") {
                    break
                }
            }
            method
        }
    }
}
