package com.hello.sandbox.restriction

/**
 * The dual apps that may no longer run in the sandbox. The set keeps this order, the order in which
 * cleanup plans and profile scans walk them.
 */
object DualAppRestriction {
    val packages: Set<String> = linkedSetOf("com.tencent.mm", "com.tencent.mobileqq")

    fun isRestricted(packageName: String?): Boolean {
        return packageName != null && packageName in packages
    }

    fun isAnyRestricted(vararg packageNames: String?): Boolean {
        return packageNames.any(::isRestricted)
    }

    /**
     * A stored install suggestion is dropped when it names the blocked package.
     */
    fun shouldClearSuggestionCache(storedPackageName: String?, packageName: String?): Boolean {
        return !storedPackageName.isNullOrEmpty() && storedPackageName == packageName
    }

    fun <T> filterAllowed(list: List<T>, packageOf: (T) -> String?): List<T> {
        return list.filterNot { isRestricted(packageOf(it)) }
    }
}
