package com.hello.sandbox.common.util

import android.app.Application
import android.content.Context
import com.hello.sandbox.common.AppFrontBackManager

/**
 * Entry of the common helpers: App.onCreate hands it the application context, which the helpers
 * that take no Context (toasts, clipboard, prefs-backed helpers) use, and registers the
 * foreground/background tracker with the application.
 */
object UtilSDk {

    @JvmStatic
    lateinit var context: Context
        private set

    private var trackedApplication: Application? = null

    /**
     * The two flags App passes select nothing here: logging is governed by
     * com.hello.sandbox.util.Log.logEnable, which App sets itself.
     */
    @JvmStatic
    fun init(context: Context, debug: Boolean, logEnable: Boolean) {
        this.context = context.applicationContext ?: context
        val application = this.context as? Application
        if (application != null && application !== trackedApplication) {
            AppFrontBackManager.getInstance().attach(application)
            trackedApplication = application
        }
    }
}
