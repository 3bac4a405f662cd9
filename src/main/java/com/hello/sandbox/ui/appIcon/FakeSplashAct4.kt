package com.hello.sandbox.ui.appIcon

/** A disguised launcher entry like FakeSplashAct, with icon_fake4. */
class FakeSplashAct4 : FakeSplashAct()
