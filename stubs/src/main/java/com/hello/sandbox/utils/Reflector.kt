// Stand-in for the sandbox engine's reflection helper (not served): finds a method, also a hidden
// one, on a class or its superclasses and calls it on the bound object (null for static methods).
package com.hello.sandbox.utils

import java.lang.reflect.Method

class Reflector private constructor(private val type: Class<*>, private val target: Any?) {

    private var method: Method? = null

    fun method(name: String, vararg parameterTypes: Class<*>): Reflector {
        var current: Class<*>? = type
        while (current != null) {
            try {
                method = current.getDeclaredMethod(name, *parameterTypes).apply { isAccessible = true }
                return this
            } catch (e: NoSuchMethodException) {
                current = current.superclass
            }
        }
        throw NoSuchMethodException("${type.name}.$name")
    }

    fun call(vararg args: Any?): Any? {
        return checkNotNull(method) { "no method chosen" }.invoke(target, *args)
    }

    companion object {
        fun on(type: Class<*>): Reflector = Reflector(type, null)
    }
}
