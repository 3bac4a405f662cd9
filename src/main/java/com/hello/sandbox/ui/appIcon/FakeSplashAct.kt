package com.hello.sandbox.ui.appIcon

import com.hello.sandbox.ui.splash.SplashAct

/**
 * A disguised launcher entry (its own icon and label in the manifest, disabled until SplashHelper
 * enables it); it starts the app as SplashAct does.
 */
open class FakeSplashAct : SplashAct()
