/*
 * A generic envelope that pairs response metadata with a typed payload.
 */
package com.hello.sandbox.ui.home

import androidx.annotation.Keep
import com.hello.sandbox.ui.upgrade.Meta

@Keep
data class CommonResponse<T>(var meta: Meta, var data: T)
