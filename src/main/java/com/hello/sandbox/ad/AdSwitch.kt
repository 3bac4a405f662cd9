/*
 * Gson target for the ad-switch response: status meta plus the flag value.
 */
package com.hello.sandbox.ad

import androidx.annotation.Keep
import com.hello.sandbox.ui.upgrade.Meta

@Keep
data class AdSwitch(
    var meta: Meta,
    var data: String?
)
