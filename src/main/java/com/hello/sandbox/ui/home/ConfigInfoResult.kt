/*
 * The internal envelope that ConfigViewModel parses config replies into; its data can be null.
 */
package com.hello.sandbox.ui.home

import androidx.annotation.Keep
import com.hello.sandbox.ui.upgrade.Meta

@Keep
internal data class ConfigInfoResult(
    var meta: Meta,
    var data: ConfigInfo?
)
