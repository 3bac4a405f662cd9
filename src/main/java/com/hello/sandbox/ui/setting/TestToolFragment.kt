/*
 * Builds a test-tools settings screen from R.xml.test_tools and loads each switch's checked state
 * from LocalAppConfig or EnvUtil rather than from the preference's own stored value. When a switch
 * changes, its listener saves the new value and, for most switches, passes it to
 * notifyConfigChange, which launches ProfileOwnerEmptyActivity with the key and value as extras.
 * The auto-hide and one-key-hide switches are kept opposite to each other, and the one-key switch
 * also shows or hides a global floating window. onResume enables those two switches only when
 * overlay permission is granted and updates the advanced-features category text to match.
 */
package com.hello.sandbox.ui.setting

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreferenceCompat
import com.hello.miheapp.R
import com.hello.sandbox.profile.owner.ProConstant
import com.hello.sandbox.profile.owner.ui.act.ProfileOwnerEmptyActivity
import com.hello.sandbox.profile.owner.utils.Util
import com.hello.sandbox.ui.appIcon.ChangeAppIconActivity
import com.hello.sandbox.ui.home.DrawOverlaysPopup
import com.hello.sandbox.ui.password.SettingPasswordActivity
import com.hello.sandbox.util.ChannelHelper
import com.hello.sandbox.util.EnvUtil
import com.hello.sandbox.util.LocalAppConfig

class TestToolFragment : PreferenceFragmentCompat() {

    /**
     * These are assigned in onCreatePreferences, which the fragment lifecycle runs before onResume
     * reads them; each of the two hide listeners also writes the other switch.
     */
    private lateinit var autoHideApp: SwitchPreferenceCompat
    private lateinit var oneKeyHideApp: SwitchPreferenceCompat
    private lateinit var proModeFunction: PreferenceCategory

    private fun notifyConfigChange(key: String, value: Boolean) {
        // Forward the changed switch to the profile-owner space
        runCatching {
            Util.startActivity(
                requireContext(),
                "com.hello.sandbox.profile.owner.START_PROFILE_SPACE_EMPTY_ACTIVITY",
                ProfileOwnerEmptyActivity::class.java
            ) { intent: Intent ->
                intent.putExtra("key_action_custom", ProConstant.ACTION_LOCAL_APP_CONFIG_CHANGE)
                intent.putExtra("key_config_switch_key", key)
                intent.putExtra("key_config_switch_value", value)
            }
        }
    }

    private fun switchOneKeyGlobalFloat(isOpen: Boolean) {
        // Only the one-key mode uses the floating window: true shows it over the current activity
        // and false hides it.
        if (isOpen) {
            OneKeyGlobalFloatWindow.showAppFloat(requireActivity())
        } else {
            OneKeyGlobalFloatWindow.hideFloat()
        }
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // Every lookup below uses !!, so each key must exist in this XML or creation throws.
        setPreferencesFromResource(R.xml.test_tools, rootKey)
        // 网络环境：线上/测试
        val networkEnvPreference =
            findPreference<SwitchPreferenceCompat>(LocalConfigKey.CONFIG_KEY_NETWORK_ENV)!!
        //广告
        val adSwitchPreference =
            findPreference<SwitchPreferenceCompat>(LocalConfigKey.CONFIG_KEY_AD_SWITCH)!!
        val adSwitchUpdatePreference =
            findPreference<SwitchPreferenceCompat>(LocalConfigKey.CONFIG_KEY_AD_SWITCH_UPDATE)!!
        //禁止截屏
        val screenShotPreference =
            findPreference<SwitchPreferenceCompat>(LocalConfigKey.CONFIG_KEY_SCREEN_SHOT)!!
        autoHideApp = findPreference(LocalConfigKey.CONFIG_KEY_AUTO_HIDE_APP)!!
        oneKeyHideApp = findPreference(LocalConfigKey.CONFIG_ONE_KEY_HIDE_APP)!!

        // Initial states come from the stored config, so the stored config decides what the screen
        // shows.
        networkEnvPreference.isChecked = EnvUtil.getEnv()
        screenShotPreference.isChecked = LocalAppConfig.canScreenShot(requireContext())
        autoHideApp.isChecked = LocalAppConfig.canAutoHideApp(requireContext())
        oneKeyHideApp.isChecked = LocalAppConfig.canOneKeyHideApp(requireContext())
        adSwitchPreference.isChecked = LocalAppConfig.canShowAD(requireContext())
        adSwitchUpdatePreference.isChecked = LocalAppConfig.canShowADUpdate(requireContext())

        // Each listener returns true so the switch accepts the new value; the Boolean cast matches
        // what SwitchPreferenceCompat passes.
        networkEnvPreference.setOnPreferenceChangeListener { _, newValue ->
            val value = newValue as Boolean
            EnvUtil.switchEnv(value)
            notifyConfigChange(LocalConfigKey.CONFIG_KEY_NETWORK_ENV, value)
            true
        }

        screenShotPreference.setOnPreferenceChangeListener { _, newValue ->
            val value = newValue as Boolean
            LocalAppConfig.saveScreenShotState(requireContext(), value)
            notifyConfigChange(LocalConfigKey.CONFIG_KEY_SCREEN_SHOT, value)
            true
        }

        adSwitchPreference.setOnPreferenceChangeListener { _, newValue ->
            val value = newValue as Boolean
            LocalAppConfig.saveAdSwitch(requireContext(), value)
            notifyConfigChange(LocalConfigKey.CONFIG_KEY_AD_SWITCH, value)
            true
        }

        // Unlike the other switches, this one is only saved locally and is not forwarded through
        // notifyConfigChange.
        adSwitchUpdatePreference.setOnPreferenceChangeListener { _, newValue ->
            LocalAppConfig.saveAdSwitchUpdate(requireContext(), newValue as Boolean)
            true
        }
        // The two hide modes are exclusive. For example, turning auto-hide on (true) unchecks
        // one-key, saves and forwards false for it, and hides the float. Turning auto-hide off
        // does the reverse and shows the float. Setting isChecked in code does not fire the other
        // listener, so the mirrored state is saved and forwarded here explicitly.
        autoHideApp.setOnPreferenceChangeListener { _, newValue ->
            val value = newValue as Boolean
            LocalAppConfig.saveAutoHideAppState(requireContext(), value)
            notifyConfigChange(LocalConfigKey.CONFIG_KEY_AUTO_HIDE_APP, value)
            oneKeyHideApp.isChecked = !value
            LocalAppConfig.saveOneKeyHideAppState(requireContext(), !value)
            notifyConfigChange(LocalConfigKey.CONFIG_ONE_KEY_HIDE_APP, !value)
            switchOneKeyGlobalFloat(!value)
            true
        }
        // This mirrors the auto-hide listener: value goes to one-key, !value goes to auto-hide,
        // and the float window follows value.
        oneKeyHideApp.setOnPreferenceChangeListener { _, newValue ->
            val value = newValue as Boolean
            LocalAppConfig.saveOneKeyHideAppState(requireContext(), value)
            notifyConfigChange(LocalConfigKey.CONFIG_ONE_KEY_HIDE_APP, value)
            autoHideApp.isChecked = !value
            LocalAppConfig.saveAutoHideAppState(requireContext(), !value)
            notifyConfigChange(LocalConfigKey.CONFIG_KEY_AUTO_HIDE_APP, !value)
            switchOneKeyGlobalFloat(value)
            true
        }

        // These three switches still load their state and have listeners, but they are hidden from
        // the user.
        networkEnvPreference.isVisible = false
        adSwitchPreference.isVisible = false
        adSwitchUpdatePreference.isVisible = false


        proModeFunction =
            findPreference<PreferenceCategory>("pro_mode_function")!!
        // If overlay permission is already granted, returning false leaves the click unhandled.
        // Otherwise a popup appears whose first callback opens the system overlay-permission page
        // for this package and whose second callback does nothing.
        proModeFunction.setOnPreferenceClickListener {
            if (Settings.canDrawOverlays(requireContext())) {
                return@setOnPreferenceClickListener false
            }
            DrawOverlaysPopup.show(requireActivity(), {
                val intent =
                    Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION)
                // 设置应用的包名作为数据
                intent.data = Uri.parse("package:" + requireActivity().packageName)
                // 启动应用设置页面
                requireActivity().startActivity(intent)
            }, {})
            true
        }

        // The two extra entries are wired and made visible only when this channel check passes;
        // otherwise they keep the visibility set in the XML.
        if (ChannelHelper.isXiaomi()) {
            val xiaomiSetSecret = findPreference<Preference>("xiao_mi_set_secret")!!
            val xiaomiChangeIcon = findPreference<Preference>("xiao_mi_change_icon")!!

            xiaomiSetSecret.onPreferenceClickListener = Preference.OnPreferenceClickListener {
                val intent = Intent(requireContext(), SettingPasswordActivity::class.java)
                startActivity(intent)
                true
            }
            xiaomiChangeIcon.onPreferenceClickListener = Preference.OnPreferenceClickListener {
                val intent = Intent(it.context, ChangeAppIconActivity::class.java)
                startActivity(intent)
                true
            }
            xiaomiSetSecret.isVisible = true
            xiaomiChangeIcon.isVisible = true
        }
    }

    /**
     * This is re-checked on every resume, so coming back from the overlay settings page updates
     * the enabled state and texts without recreating the fragment.
     */
    override fun onResume() {
        super.onResume()
        val canDrawOverlays = Settings.canDrawOverlays(requireContext())
        autoHideApp.isEnabled =
            canDrawOverlays
        oneKeyHideApp.isEnabled =
            canDrawOverlays
        // With permission granted, the texts say the advanced features are usable; without it,
        // they ask the user to tap the category to grant permission.
        if (canDrawOverlays) {
            proModeFunction.summary = "悬浮窗权限已开启，高级功能可正常使用"
            proModeFunction.title = "高级功能(未上线的内测功能)"
        } else {
            proModeFunction.summary = "开启悬浮窗权限方可使用高级功能"
            proModeFunction.title = "高级功能(点击此处开启悬浮窗权限)"
        }
    }
}
