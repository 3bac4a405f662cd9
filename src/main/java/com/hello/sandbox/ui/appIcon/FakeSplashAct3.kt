package com.hello.sandbox.ui.appIcon

/** A disguised launcher entry like FakeSplashAct, with icon_fake3. */
class FakeSplashAct3 : FakeSplashAct()
