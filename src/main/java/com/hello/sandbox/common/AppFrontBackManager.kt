package com.hello.sandbox.common

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Tells its listeners when the app's first activity starts (front) and its last one stops (back),
 * counted from the activity callbacks UtilSDk.init registers. An activity recreated for a
 * configuration change does not count as leaving and coming back.
 */
class AppFrontBackManager private constructor() : Application.ActivityLifecycleCallbacks {

    interface OnAppStatusListener {
        fun onFront(activity: Activity)
        fun onBack()
    }

    private val listeners = CopyOnWriteArrayList<OnAppStatusListener>()
    private var startedCount = 0
    private var changingConfigurations = false

    fun addListener(listener: OnAppStatusListener) {
        listeners.add(listener)
    }

    /** A new application starts with no listeners and no started activity. */
    internal fun attach(application: Application) {
        listeners.clear()
        startedCount = 0
        changingConfigurations = false
        application.registerActivityLifecycleCallbacks(this)
    }

    override fun onActivityStarted(activity: Activity) {
        startedCount++
        if (startedCount == 1 && !changingConfigurations) {
            listeners.forEach { it.onFront(activity) }
        }
        changingConfigurations = false
    }

    override fun onActivityStopped(activity: Activity) {
        if (startedCount == 0) return
        startedCount--
        changingConfigurations = activity.isChangingConfigurations
        if (startedCount == 0 && !changingConfigurations) {
            listeners.forEach { it.onBack() }
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityResumed(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}

    companion object {
        private val instance = AppFrontBackManager()

        @JvmStatic
        fun getInstance(): AppFrontBackManager = instance
    }
}
