/*
 * Lists four migration host actions, the last pairing managed bootstrap with cleaning.
 */
package com.hello.sandbox.restriction

internal enum class MigrationHostAction {
    NONE,
    BASE_CLEAN_AND_NOTICE,
    MANAGED_BOOTSTRAP,
    MANAGED_BOOTSTRAP_AND_CLEAN
}
