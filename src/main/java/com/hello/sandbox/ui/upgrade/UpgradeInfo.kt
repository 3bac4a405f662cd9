/*
 * Upgrade details read from a response; the optional extra map holds settings such as the
 * forced-update version code.
 */
package com.hello.sandbox.ui.upgrade

import androidx.annotation.Keep

@Keep
data class UpgradeInfo(
    var url: String?, //apk download url
    var toast: String?,
    var newVersion: String?,
    var newVersionCode: Long,
    var extra: Map<String, String>?,
) {
    private fun readExtra(key: String): String {
        extra?.run {
            return this[key] ?: ""
        } ?: return ""
    }

    /**
     * Reads force_update_version_code from extra; a missing map, missing key or non-numeric value
     * returns -1.
     */
    fun forceUpdateVersionCode(): Int {
        return runCatching {
            Integer.valueOf(readExtra("force_update_version_code"))
        }.getOrElse {
            -1
        }
    }

    fun downloadUrl(): String? = url
}
