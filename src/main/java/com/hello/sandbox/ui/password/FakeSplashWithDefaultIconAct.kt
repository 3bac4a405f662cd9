package com.hello.sandbox.ui.password

import com.hello.sandbox.ui.appIcon.FakeSplashAct

/**
 * The launcher entry that keeps the default icon but starts through the disguised entry's flow
 * (key APP_ICON_DEFAULT_WITH_FAKE_SPLASH in SplashHelper).
 */
class FakeSplashWithDefaultIconAct : FakeSplashAct()
