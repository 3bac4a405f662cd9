package com.hello.sandbox.profile.owner.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.hello.sandbox.autotracker.SensorsAnalyticsSdkHelper
import com.hello.sandbox.autotracker.TrackUtil
import com.hello.sandbox.restriction.DualAppRestriction

/**
 * Opens apps installed in the profile space. Apps there are kept hidden by the profile owner, so a
 * launch first shows the app again.
 */
object AppUtil {

    /**
     * Returns null for a restricted package or one without a launcher activity here.
     */
    fun prepareAllowedLaunchIntent(context: Context, packageName: String): Intent? {
        if (DualAppRestriction.isRestricted(packageName)) return null
        Util.hiddenApplication(context, packageName, false)
        return Util.getAppOpenIntentByPackageName(context, packageName)
    }

    fun launchApp(activity: Activity, packageName: String, sourceDir: String): Boolean {
        val launchIntent = prepareAllowedLaunchIntent(activity, packageName) ?: return false
        return launchApp(activity, packageName, sourceDir, launchIntent)
    }

    /**
     * Reports the opened app from its APK at sourceDir. A failed start returns false.
     */
    fun launchApp(context: Context, packageName: String, sourceDir: String, launchIntent: Intent): Boolean {
        return runCatching {
            context.startActivity(launchIntent)
            SensorsAnalyticsSdkHelper.getInstance()
                .trackMC("open_app_mc", TrackUtil.getTrackAppInfo("open_app_mc_name", sourceDir))
        }.isSuccess
    }
}
