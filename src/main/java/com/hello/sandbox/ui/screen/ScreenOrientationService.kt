package com.hello.sandbox.ui.screen

import android.app.Service
import android.content.Intent
import android.os.IBinder

/**
 * The bound service through which the sandboxed apps' processes reach the screen-flip switch.
 */
class ScreenOrientationService : Service() {
    override fun onBind(intent: Intent?): IBinder = ScreenOrientationHandler(ScreenOrientationHelper.getInstance())
}
