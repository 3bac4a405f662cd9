package pushapi

import android.app.Activity
import top.drararen.blackboxa.app.push.PushMessage

/**
 * Handles one push action. The screen that receives a push message asks each of
 * PushHandler.handlers in turn until one returns true (it took the message).
 */
interface PushActionHandler {
    fun handlePushMessage(act: Activity, pushMessage: PushMessage): Boolean
}
