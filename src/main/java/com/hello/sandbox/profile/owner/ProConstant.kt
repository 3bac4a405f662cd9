/*
 * Shared string keys and integer codes for the profile-owner module: extra and preference keys,
 * close-system-dialog reasons, EventBus event names, and numbered action codes. Senders and
 * receivers must use the same constant, so changing a value changes what both sides match on.
 */
package com.hello.sandbox.profile.owner

object ProConstant {
    const val KEY_USER_ID = "key_user_id"
    const val KEY_GUEST_ID = "key_guest_id"
    const val KEY_SYNC_DATA_EACH_OTHER = "key_sync_data_each_other"
    const val KEY_OPEN_PROFILE = "key_open_profile"
    const val START_FROM_PROFILE_OWNER = "start_from_profile_owner"
    /**
     * Has the same string as KEY_USER_ID, so both names read and write one entry.
     */
    const val KEY_START_USER_ID = "key_user_id"
    const val KEY_CONFIG_SWITCH_KEY = "key_config_switch_key"
    const val KEY_CONFIG_SWITCH_VALUE = "key_config_switch_value"
    const val KEY_START_BASE_SPACE_HOME_ACT_TAB = "key_start_base_space_home_act_tab"
    const val KEY_START_APP_INTENT = "key_start_app_intent"
    const val KEY_FLIP_SWITCH_OPEN_VALUE = "key_flip_switch_open_value"
    const val KEY_PUSH_SWITCH_VALUE = "key_push_switch_value"
    const val KEY_NEED_FINISH_PRO_MODE = "key_need_finish_pro_mode"
    const val KEY_NEED_START_PRO_MODE = "key_need_start_pro_mode"
    const val KEY_INSTALL_APP_FROM = "key_install_app_from"
    const val KEY_INSTALL_APP_PACKAGE_NAME = "key_install_app_package_name"
    const val KEY_INSTALL_APP_NAME = "key_install_app_name"
    const val KEY_INSTALL_APP_SOURCE_DIR = "key_install_app_source_dir"
    const val KEY_INSTALL_APP_MID_FROM = "key_install_app_mid_from"
    const val KEY_LOOK_REWARD_VIEW_COUNT = "key_look_reward_view_count"
    const val KEY_OAID = "key_oaid"
    const val KEY_RESTRICTED_FOREGROUND_SESSION_ID = "key_restricted_foreground_session_id"
    const val KEY_RESTRICTED_CLEANUP_REQUEST_TOKEN = "key_restricted_cleanup_request_token"
    const val KEY_RESTRICTED_CLEANUP_TARGET_PACKAGES = "key_restricted_cleanup_target_packages"
    const val KEY_RESTRICTED_CLEANUP_AFFECTED = "key_restricted_cleanup_affected"
    const val KEY_RESTRICTED_CLEANUP_COMPLETE = "key_restricted_cleanup_complete"

    const val KEY_CUSTOM_ACTION = "key_action_custom"
    const val KEY_SYS_INSTALLED_PACKAGES = "key_sys_installed_packages"
    const val KEY_THIRD_PACKAGE_NAME = "key_third_package_name"
    const val KEY_THIRD_APP_NAME = "key_third_app_name"
    const val KEY_THIRD_APP_SOURCE_DIR = "key_third_app_source_dir"
    /**
     * The string here has no key_ prefix and carries a numeric suffix. Code that looks it up
     * matches this exact text, not the constant's name.
     */
    const val KEY_SP_USER_CREATE_TIME = "user_create_time_1"



    /**
     * These are values of the reason extra sent with ACTION_CLOSE_SYSTEM_DIALOGS.
     * CloseSystemDialogActionReceiver hides apps only for these three.
     */
    const val SYSTEM_DIALOG_REASON_ASSIST = "assist"
    const val SYSTEM_HOME_KEY = "homekey"
    const val SYSTEM_HOME_RECENT_APPS = "recentapps"
    /**
     * Name of the extra that carries the close reason.
     */
    const val SYSTEM_REASON = "reason"

    /**
     * These go into EventMessage.eventName. The receivers post the hidden, add and remove events
     * only while ProfileMainActivity is live.
     */
    const val LIVE_EVENT_KEY_HIDDEN_APPLICATION = "live_event_key_hidden_application"
    const val LIVE_EVENT_KEY_ADD_APPLICATION = "live_event_key_add_application"
    const val LIVE_EVENT_KEY_REMOVE_APPLICATION = "live_event_key_remove_application"
    const val LIVE_EVENT_KEY_HIDE_GUIDE = "live_event_key_hide_guide"
    const val LIVE_EVENT_UPDATE_BASE_SPACE_APP = "live_event_update_base_space_app"



    /**
     * Action codes run from 0 to 29 with no gaps or repeats. A new action should take the next
     * free number, because two equal codes could not be told apart.
     */
    const val ACTION_NONE = 0
    const val ACTION_PROFILE_SPACE_INSTALL_APP = 1
    const val ACTION_PROFILE_SPACE_OPEN_SUCCESS = 2
    const val ACTION_START_BASE_SPACE_HOME_ACT = 3
    const val ACTION_START_PROFILE_SPACE_THIRD_APP = 4
    const val ACTION_OPEN_BASE_SPACE_ACCESSIBILITY = 5
    const val ACTION_RETURN_TO_DESKTOP = 6
    const val ACTION_PROFILE_SPACE_OPEN_MARKET = 7
    const val ACTION_SEND_UPDATE_MESSAGE_TO_PRO = 8
    const val ACTION_OPEN_BASE_SPACE_PASSWORD = 9
    const val ACTION_OPEN_BASE_SPACE_CHANGE_APP_ICON = 10
    const val ACTION_OPEN_BASE_SPACE_FEED_BACK = 11
    const val ACTION_OPEN_BASE_SPACE_ABOUT_US = 12
    const val ACTION_OPEN_BASE_ROTATE_SCREEN = 13
    const val ACTION_UNINSTALL_ALL_AND_LOGOUT = 14
    const val ACTION_UNINSTALL_ALL_AND_LOGOUT_DONE = 15
    const val ACTION_OPEN_BASE_SPACE_TUTORIAL = 16
    const val ACTION_PROFILE_SPACE_SUGGEST_APP_CLICK = 17
    const val ACTION_PUSH_START_APP = 18
    const val ACTION_OPEN_HIDE_RATE_ACTIVITY = 19
    const val ACTION_PUSH_SWITCH_CHANGE = 20
    const val ACTION_LOCAL_APP_CONFIG_CHANGE = 21
    const val ACTION_OPEN_TEST_TOOL_ACTIVITY = 22
    const val ACTION_FLIP_SWITCH_CHANGE = 23
    const val ACTION_SYNC_DATA_EACH_OTHER = 24
    const val ACTION_CLEAN_RESTRICTED_DUAL_APPS = 25
    const val ACTION_RESTRICTED_DUAL_APPS_CLEANED = 26
    const val ACTION_SHOW_RESTRICTED_DUAL_APP_NOTICE = 27
    const val ACTION_BOOTSTRAP_RESTRICTED_DUAL_APP_CLEANUP = 28
    const val ACTION_CONFIRM_RESTRICTED_DUAL_APPS_CLEANED = 29
}
