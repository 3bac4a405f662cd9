/*
 * Logs a sandboxed app's startup phases (before the Application is created, before its onCreate
 * and after it) under LogTags.tag, each only when Log.logEnable is set; the callbacks keep no
 * state.
 */
package app.hook

import android.app.Application
import android.content.Context

import com.hello.sandbox.app.BActivityThread
import com.hello.sandbox.app.configuration.AppLifecycleCallback
import com.hello.sandbox.util.Log

class LifecycleLogger : AppLifecycleCallback() {
    /**
     * All names arrive nullable, and string concatenation prints "null" for a missing package or
     * process name rather than failing.
     */
    override fun beforeCreateApplication(
        packageName: String?,
        processName: String?,
        context: Context?,
        userId: Int
    ) {
        if (Log.logEnable) {
            // The user ID shown comes from BActivityThread.getUserId(), not the userId parameter,
            // and only this callback reports one.
            android.util.Log.d(
                LogTags.tag,
                "beforeCreateApplication: pkg " + packageName + ", processName " + processName + ",userID:" + BActivityThread.getUserId()
            )
        }
    }

    override fun beforeApplicationOnCreate(
        packageName: String?,
        processName: String?,
        application: Application?,
        userId: Int
    ) {
        if (Log.logEnable) {
            android.util.Log.d(
                LogTags.tag,
                "beforeApplicationOnCreate: pkg " + packageName + ", processName " + processName
            )
        }
    }

    override fun afterApplicationOnCreate(
        packageName: String?,
        processName: String?,
        application: Application?,
        userId: Int
    ) {
        if (Log.logEnable) {
            android.util.Log.d(
                LogTags.tag,
                "afterApplicationOnCreate: pkg " + packageName + ", processName " + processName
            )
        }
    }
}
