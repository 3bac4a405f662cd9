package com.hello.sandbox.util

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * Opens an app's page in the device's app market, or on the web where no market app is installed.
 */
object MarketHelper {

    private const val WEB_DETAILS = "https://play.google.com/store/apps/details?id="

    /**
     * From the profile owner the caller is a transparent screen that finishes right away, so the
     * market gets a task of its own.
     */
    @JvmStatic
    fun getGoToAppMargetIntent(context: Context, packageName: String, callFromProfileOwner: Boolean): Intent {
        var intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName"))
        if (intent.resolveActivity(context.packageManager) == null) {
            intent = Intent(Intent.ACTION_VIEW, Uri.parse(WEB_DETAILS + packageName))
        }
        if (callFromProfileOwner) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        return intent
    }

    /** A missing intent, or one nothing can open, does nothing. */
    @JvmStatic
    fun gotoMarket(activity: Activity, intent: Intent?) {
        intent ?: return
        try {
            activity.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Log.w("MarketHelper", "no app opens ${intent.data}")
        }
    }
}
