/*
 * A Serializable envelope that pairs metadata with a nullable ConfigInfo.
 */
package com.hello.sandbox.ui.home

import androidx.annotation.Keep
import com.hello.sandbox.ui.upgrade.Meta

import java.io.Serializable

@Keep
data class ConfigResult(
    var meta: Meta, var data: ConfigInfo?
) : Serializable
