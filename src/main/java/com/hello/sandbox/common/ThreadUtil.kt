package com.hello.sandbox.common

import android.content.Context
import android.os.Handler
import android.os.Looper
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Main-thread posts through one handler (so removeCallbacks finds what post queued) and a shared
 * background executor for blocking work.
 */
object ThreadUtil {

    private val mainHandler = Handler(Looper.getMainLooper())
    private val ioExecutor: ExecutorService = Executors.newCachedThreadPool()

    @JvmStatic
    fun post(runnable: Runnable) {
        mainHandler.post(runnable)
    }

    /**
     * Runs on the main thread after delayMillis; the context only names the caller, the work
     * goes to the main looper either way.
     */
    @JvmStatic
    fun postDelayed(context: Context, runnable: Runnable, delayMillis: Long) {
        mainHandler.postDelayed(runnable, delayMillis)
    }

    @JvmStatic
    fun removeCallbacks(runnable: Runnable) {
        mainHandler.removeCallbacks(runnable)
    }

    @JvmStatic
    fun io(runnable: Runnable) {
        ioExecutor.execute(runnable)
    }
}
