/*
 * Upgrade request payload where every field except sign may be null.
 */
package com.hello.sandbox.ui.upgrade

import androidx.annotation.Keep

@Keep
class UpgradeAppRequestInfo(
    var appId: String?,
    var versionCode: Int?,
    var timestamp: Long?,
    var sign: String
)
