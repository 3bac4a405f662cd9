/*
 * Exposes a ScreenOrientationAction through binder: this IScreenOrientation stub passes each
 * incoming open, close and listener-registration call unchanged to the wrapped action.
 */
package com.hello.sandbox.ui.screen

import aidl.IScreenFlippedListener
import aidl.IScreenOrientation
import android.os.RemoteException

class ScreenOrientationHandler(val action: ScreenOrientationAction) : IScreenOrientation.Stub() {
    override fun open() {
        action.open()
    }

    override fun close() {
        action.close()
    }

    @Throws(RemoteException::class)
    override fun registerScreenFlippedListener(packageName: String, listener: IScreenFlippedListener) {
        action.registerScreenFlippedListener(packageName, listener)
    }
}
