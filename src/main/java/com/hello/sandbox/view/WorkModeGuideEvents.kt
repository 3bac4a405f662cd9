package com.hello.sandbox.view

// Analytics events of the pro-mode support popup (ProModeSupportPopup).
const val E_GUID_WORK_MODE_POPUP = "e_guid_work_mode_popup"
const val E_GUID_WORK_MODE_CLOSE = "e_guid_work_mode_close"
const val E_GUID_WORK_MODE_USE_BASIC = "e_guid_work_mode_use_basic"
const val E_GUID_WORK_MODE_USE_WORK = "e_guid_work_mode_use_work"
