/*
 * Claims only push messages whose action is "push.home_activity", returning true without further
 * work, and false for all others.
 */
package push

import android.app.Activity
import pushapi.PushActionHandler
import top.drararen.blackboxa.app.push.PushMessage

class HomeActivityPushHandler : PushActionHandler {
    override fun handlePushMessage(act: Activity, message: PushMessage): Boolean {
        if (message.pushAction == "push.home_activity") {
            return true
        }
        return false
    }
}
