/*
 * Hides apps when the system closes its dialogs because of the home key, recent apps or assist,
 * and only while LocalAppConfig allows auto-hide. It first hides every package in
 * ProfileAppManager's installed set. If ProfileMainActivity is live, it then posts the reason over
 * EventBus as a hidden-application event. Otherwise it calls hideAllApp to hide the profile-space
 * apps directly.
 */
package com.hello.sandbox.profile.owner

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.hello.sandbox.profile.owner.ui.act.ProfileMainActivity
import com.hello.sandbox.util.LocalAppConfig
import org.greenrobot.eventbus.EventBus

class CloseSystemDialogActionReceiver : BroadcastReceiver() {
    override fun onReceive(
        context: Context,
        intent: Intent
    ) {
        if (intent.action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS, false)) {
            val reason = intent.getStringExtra(ProConstant.SYSTEM_REASON)
            if (!TextUtils.isEmpty(reason)) {
                if (LocalAppConfig.canAutoHideApp(context)) {
                    // Any other reason, or a missing one, leaves every app untouched.
                    if (ProConstant.SYSTEM_HOME_KEY == reason || ProConstant.SYSTEM_DIALOG_REASON_ASSIST == reason
                        || ProConstant.SYSTEM_HOME_RECENT_APPS == reason
                    ) {

                        if (LocalAppConfig.canAutoHideApp(context)) {
                            hideAllAppFromProfileAppManager(context)
                            if (ProfileMainActivity.activityLive) {
                                EventBus.getDefault().post(
                                    EventMessage(
                                        ProConstant.LIVE_EVENT_KEY_HIDDEN_APPLICATION, reason!!
                                    )
                                )
                            } else {
                                hideAllApp(context)
                            }
                        }
                    }
                }
            }
        }
    }

    companion object {
        const val TAG = "CloseSystemDialogActionReceiver"
    }
}
