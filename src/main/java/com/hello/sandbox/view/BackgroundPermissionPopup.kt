package com.hello.sandbox.view

import android.app.Activity

/**
 * Asks for the permission to open screens from the background: confirm leads to where it is
 * granted, cancel goes on without it.
 */
class BackgroundPermissionPopup(
    hostActivity: Activity,
    title: String,
    buttonText: String,
    sureText: String,
    cancelText: String,
    onConfirmFun: () -> Unit,
    onCancelFun: () -> Unit,
) : BasePopup(hostActivity, title, buttonText, Runnable(onConfirmFun), Runnable(onCancelFun), sureText, cancelText)
