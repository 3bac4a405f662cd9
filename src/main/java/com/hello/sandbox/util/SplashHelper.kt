/*
 * Controls which splash activity is the enabled launcher component and which icon resource matches
 * the stored icon choice. setSplash maps a key to an activity class, enables it, then disables
 * every other class in the map through PackageManager; getSplashActivity later returns the first
 * enabled class in its own fixed order. getAppIcon reads the "app_icon_key" preference separately,
 * so icon and splash match only if callers store the same key they pass to setSplash.
 */
package com.hello.sandbox.util

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager

import com.hello.miheapp.R
import com.hello.sandbox.ui.appIcon.FakeSplashAct
import com.hello.sandbox.ui.appIcon.FakeSplashAct2
import com.hello.sandbox.ui.appIcon.FakeSplashAct3
import com.hello.sandbox.ui.appIcon.FakeSplashAct4
import com.hello.sandbox.ui.password.FakeSplashWithDefaultIconAct
import com.hello.sandbox.ui.splash.SplashAct

import top.drararen.blackboxa.app.App

object SplashHelper {

    /**
     * Built on first use; the keys are the stored choice strings, and setSplash only ever toggles
     * these six classes.
     */
    private val splashActs = lazy {
        mapOf(
            "app_icon_default" to SplashAct::class.java,
            "app_icon_fake" to FakeSplashAct::class.java,
            "app_icon_fake2" to FakeSplashAct2::class.java,
            "app_icon_fake3" to FakeSplashAct3::class.java,
            "app_icon_fake4" to FakeSplashAct4::class.java,
            "APP_ICON_DEFAULT_WITH_FAKE_SPLASH" to FakeSplashWithDefaultIconAct::class.java
        )
    }

    private fun setComponentEnabled(
        context: Context,
        c: Class<out Activity>,
        enabled: Boolean
    ) {
        // DONT_KILL_APP keeps the running process alive while the component state changes.
        context.packageManager.setComponentEnabledSetting(
            ComponentName(context, c),
            if (enabled) PackageManager.COMPONENT_ENABLED_STATE_ENABLED
            else PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP
        )
    }

    fun getAppIcon(): Int {
        val appIconKey = SharedPrefUtils.getStringDataWithDefaultValue(
            App.app,
            "app_icon_key",
            "app_icon_default"
        )
        // An empty key, "app_icon_default", the APP_ICON_DEFAULT_WITH_FAKE_SPLASH key and any
        // unknown key all give the launcher mipmap.
        return when (appIconKey) {
            "app_icon_fake" -> R.drawable.icon_fake
            "app_icon_fake2" -> R.drawable.icon_fake2
            "app_icon_fake3" -> R.drawable.icon_fake3
            "app_icon_fake4" -> R.drawable.icon_fake4
            "" -> R.mipmap.ic_launcher
            "app_icon_default" -> R.mipmap.ic_launcher
            else -> R.mipmap.ic_launcher
        }
    }


    fun getSplashActivity(context: Context): Class<out Activity> {
        val activities = listOf(
            SplashAct::class.java,
            FakeSplashAct::class.java,
            FakeSplashWithDefaultIconAct::class.java,
            FakeSplashAct2::class.java,
            FakeSplashAct3::class.java,
            FakeSplashAct4::class.java
        )
        // List order breaks ties: if SplashAct and FakeSplashAct2 are both enabled, SplashAct
        // wins. A component still in its manifest default state reports
        // COMPONENT_ENABLED_STATE_DEFAULT, not ENABLED, so it is skipped; if all are skipped,
        // SplashAct is returned.
        for (clazz in activities) {
            if (context.packageManager.getComponentEnabledSetting(ComponentName(context, clazz)) ==
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED
            ) {
                return clazz
            }
        }
        return SplashAct::class.java
    }

    fun setSplash(context: Context, splash: String) {
        // An unknown key falls back to SplashAct; for example, "x" enables SplashAct and disables
        // the other five.
        val splashAct = splashActs.value.getOrDefault(splash, SplashAct::class.java)!!
        // Enabling the chosen class before disabling the others keeps at least one splash class
        // enabled throughout.
        setComponentEnabled(context, splashAct, true)
        splashActs.value.filterValues { it != splashAct }.forEach { (_, act) ->
            setComponentEnabled(context, act, false)
        }
    }

}
