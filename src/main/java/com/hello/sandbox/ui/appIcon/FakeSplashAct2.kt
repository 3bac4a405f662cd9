package com.hello.sandbox.ui.appIcon

/** A disguised launcher entry like FakeSplashAct, with icon_fake2. */
class FakeSplashAct2 : FakeSplashAct()
