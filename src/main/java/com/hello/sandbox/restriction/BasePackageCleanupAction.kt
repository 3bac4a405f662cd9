package com.hello.sandbox.restriction

/**
 * One package of the base cleanup: uninstall it when installed, otherwise only drop its sort record.
 */
data class BasePackageCleanupAction(
    val packageName: String,
    val uninstall: Boolean,
    val removeSortRecord: Boolean = !uninstall
)
