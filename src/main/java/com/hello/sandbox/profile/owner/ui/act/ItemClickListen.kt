package com.hello.sandbox.profile.owner.ui.act

import android.content.pm.ApplicationInfo

/**
 * A tap on a row's button in the launcher-app list: the app and whether it is shown now.
 */
interface ItemClickListen {
    fun onClick(item: Pair<ApplicationInfo, Boolean>, position: Int)
}
