package com.hello.sandbox.profile.owner.utils

import android.app.Activity

/**
 * The profile-space screens that close together when the apps are hidden ("return to desktop") or
 * the profile is removed. Screens add themselves when created and remove themselves when destroyed.
 */
object ActivityStack {
    private val activities = ArrayList<Activity>()

    @JvmStatic
    fun addActivity(activity: Activity) {
        activities.add(activity)
    }

    @JvmStatic
    fun removeActivity(activity: Activity) {
        activities.remove(activity)
    }

    /**
     * Finishes a copy of the list, so the destroy callbacks that remove each screen cannot disturb
     * the loop.
     */
    @JvmStatic
    fun finishAllActivity() {
        for (activity in activities.toTypedArray()) {
            activity.finish()
        }
        activities.clear()
    }
}
