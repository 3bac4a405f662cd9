/*
 * Response body: meta plus a data string that the caller compares against.
 */
package com.hello.sandbox.ui.lock

import androidx.annotation.Keep
import com.hello.sandbox.ui.upgrade.Meta

@Keep
data class LockState(
    var meta: Meta,
    var data: String?
)
