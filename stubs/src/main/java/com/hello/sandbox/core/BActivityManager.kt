// Stand-in for the sandbox engine's activity manager view (not served). Binding an application
// marks the package running and runs the registered lifecycle callbacks in this process; a launch
// resolves the intent in the sandbox user's packages, records it in the registry and starts it.
package com.hello.sandbox.core

import android.app.Application
import android.content.ActivityNotFoundException
import android.content.Intent
import com.hello.sandbox.SandBoxCore
import com.hello.sandbox.app.BActivityThread

class BActivityManager internal constructor(
    private val core: SandBoxCore,
    private val packageManager: BPackageManager,
) {

    fun initProcessAndBindApplication(intent: Intent, userId: Int) {
        val packageName = intent.component?.packageName ?: intent.`package` ?: return
        if (core.packageInfo(packageName, userId) == null) return
        synchronized(core) {
            if (!core.running.add("$userId/$packageName")) return
        }
        BActivityThread.userId = userId
        val context = SandBoxCore.getContext()
        val application = context.applicationContext as Application
        core.lifecycleCallbacks.forEach { it.beforeCreateApplication(packageName, packageName, context, userId) }
        core.lifecycleCallbacks.forEach { it.beforeApplicationOnCreate(packageName, packageName, application, userId) }
        core.lifecycleCallbacks.forEach { it.afterApplicationOnCreate(packageName, packageName, application, userId) }
    }

    /** The intent that starts the resolved activity, or null when the user has no such activity. */
    fun generateLauncherIntent(intent: Intent, userId: Int): Intent? {
        val activity = packageManager.resolveActivity(intent, 0, intent.type, userId)?.activityInfo ?: return null
        core.recordLaunch(activity.packageName, userId)
        return Intent(intent).setClassName(activity.packageName, activity.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }

    fun startActivity(intent: Intent, userId: Int) {
        val launch = generateLauncherIntent(intent, userId) ?: throw ActivityNotFoundException(intent.toString())
        SandBoxCore.getContext().startActivity(launch)
    }
}
