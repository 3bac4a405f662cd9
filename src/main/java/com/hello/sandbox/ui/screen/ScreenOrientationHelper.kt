package com.hello.sandbox.ui.screen

import aidl.IScreenFlippedListener
import android.content.Context
import android.os.RemoteCallbackList
import com.hello.sandbox.util.SharedPrefUtils

/**
 * The screen-flip switch. The user's choice is kept in the preferences; open() applies it and
 * close() takes the flip back from the sandboxed apps, which register a flipped listener (by
 * package name) through ScreenOrientationHandler and are told the current state at once.
 */
class ScreenOrientationHelper private constructor() : ScreenOrientationAction {

    private var context: Context? = null
    private val listeners = RemoteCallbackList<IScreenFlippedListener>()
    private var flipped = false

    fun init(context: Context) {
        this.context = context
    }

    /** Flips the apps' screens only while the stored switch is open. */
    override fun open() {
        dispatch(context?.let { isSwitchOpen(it) } == true)
    }

    override fun close() {
        dispatch(false)
    }

    override fun registerScreenFlippedListener(packageName: String, listener: IScreenFlippedListener) {
        synchronized(listeners) {
            listeners.register(listener, packageName)
            listener.onScreenFlipped(flipped)
        }
    }

    private fun dispatch(flipped: Boolean) {
        synchronized(listeners) {
            this.flipped = flipped
            val count = listeners.beginBroadcast()
            try {
                for (i in 0 until count) {
                    // A process that went away is dropped by the list itself.
                    runCatching { listeners.getBroadcastItem(i).onScreenFlipped(flipped) }
                }
            } finally {
                listeners.finishBroadcast()
            }
        }
    }

    companion object {
        private const val KEY_SWITCH_OPEN = "screen_flip_switch_open"
        private val instance = ScreenOrientationHelper()

        @JvmStatic
        fun getInstance(): ScreenOrientationHelper = instance

        @JvmStatic
        fun isSwitchOpen(context: Context): Boolean = SharedPrefUtils.getBooleanData(context, KEY_SWITCH_OPEN)

        @JvmStatic
        fun updateSwitch(context: Context, open: Boolean) {
            SharedPrefUtils.saveData(context, KEY_SWITCH_OPEN, open)
        }
    }
}
