/*
 * Defines the operations that ScreenOrientationHandler forwards its incoming binder calls to,
 * including listener registration.
 */
package com.hello.sandbox.ui.screen

import aidl.IScreenFlippedListener
import android.os.RemoteException

interface ScreenOrientationAction {
    fun open()
    fun close()

    @Throws(RemoteException::class)
    fun registerScreenFlippedListener(packageName: String, listener: IScreenFlippedListener)
}
