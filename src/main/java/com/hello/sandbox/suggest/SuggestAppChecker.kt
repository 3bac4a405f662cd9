package com.hello.sandbox.suggest

import android.app.Activity
import android.graphics.drawable.Drawable

/**
 * What a screen that lists suggested or device apps answers and does for one package: whether it
 * is on the device or in the sandbox, and launching, adding or fetching it from the market.
 */
interface SuggestAppChecker {
    /** The package is installed on the device. */
    fun systemInstall(packageName: String): Boolean

    /** The package is installed in the sandbox. */
    fun miheInstall(packageName: String): Boolean

    fun launchApk(packageName: String, appName: String, sourceDir: String)

    /** Asks to add the device copy found at [sourceDir]. */
    fun showConfirmPopup(packageName: String, name: String, icon: Drawable, sourceDir: String, from: String)

    fun goToAppMarket(act: Activity, packageName: String)
}
