/*
 * Holds a restored install state, which is valid only when a staged file exists.
 */
package com.hello.sandbox.restriction

import java.io.File

internal data class RestoredInstallState(
    val stagedFile: File?,
    val installerStarted: Boolean,
    val shouldHandleAction: Boolean,
) {
    val isValid: Boolean = stagedFile != null
}
