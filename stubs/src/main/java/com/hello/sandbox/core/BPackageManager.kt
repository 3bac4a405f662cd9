// Stand-in for the sandbox engine's package manager view (not served): answers for the packages
// that SandBoxCore's registry holds for a user, reading activities and the launcher entry from
// each installed APK.
package com.hello.sandbox.core

import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.content.res.AssetManager
import com.hello.sandbox.SandBoxCore
import org.xmlpull.v1.XmlPullParser

class BPackageManager internal constructor(private val core: SandBoxCore) {

    fun getPackageInfo(packageName: String, flags: Int, userId: Int): PackageInfo? {
        return core.packageInfo(packageName, userId)
    }

    fun getLaunchIntentForPackage(packageName: String, userId: Int): Intent? {
        val info = core.packageInfo(packageName, userId) ?: return null
        val activity = launcherActivity(info) ?: return null
        return Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClassName(packageName, activity)
    }

    /** Resolves an explicit component, or a MAIN intent to the package's launcher activity. */
    fun resolveActivity(intent: Intent, flags: Int, resolvedType: String?, userId: Int): ResolveInfo? {
        val packageName = intent.component?.packageName ?: intent.`package` ?: return null
        val info = core.packageInfo(packageName, userId) ?: return null
        val className = intent.component?.className
            ?: (if (intent.action == Intent.ACTION_MAIN) launcherActivity(info) else null)
            ?: return null
        val activity = info.activities?.firstOrNull { it.name == className } ?: return null
        return ResolveInfo().apply { activityInfo = activity }
    }

    /**
     * The first activity of the APK's manifest with a MAIN action and a LAUNCHER category, read from
     * the sandbox's copy of the APK, whatever the device holds under the same package name.
     */
    private fun launcherActivity(info: PackageInfo): String? {
        val assets = AssetManager::class.java.getDeclaredConstructor().newInstance()
        val cookie = AssetManager::class.java.getMethod("addAssetPath", String::class.java)
            .invoke(assets, info.applicationInfo!!.sourceDir) as Int
        val parser = assets.openXmlResourceParser(cookie, "AndroidManifest.xml")
        parser.use {
            var activity: String? = null
            var main = false
            var launcher = false
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.eventType == XmlPullParser.START_TAG) {
                    when (parser.name) {
                        "activity" -> activity = parser.getAttributeValue(ANDROID, "name")
                        "intent-filter" -> { main = false; launcher = false }
                        "action" -> main = main || parser.getAttributeValue(ANDROID, "name") == Intent.ACTION_MAIN
                        "category" -> launcher = launcher || parser.getAttributeValue(ANDROID, "name") == Intent.CATEGORY_LAUNCHER
                    }
                } else if (parser.eventType == XmlPullParser.END_TAG && parser.name == "intent-filter" &&
                    activity != null && main && launcher
                ) {
                    return if (activity.startsWith(".")) info.packageName + activity
                    else if (!activity.contains('.')) info.packageName + "." + activity
                    else activity
                }
            }
        }
        return null
    }

    private companion object {
        const val ANDROID = "http://schemas.android.com/apk/res/android"
    }
}
