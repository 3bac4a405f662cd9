/*
 * Claims messages with pushAction "push.change_app_icon_activity" and opens the icon-change
 * screen. HomeAct starts ChangeAppIconActivity directly. Any other activity goes through
 * BaseSpaceEmptyActivity with ACTION_OPEN_BASE_SPACE_CHANGE_APP_ICON.
 */
package top.drararen.blackboxa.app.push.handlers

import android.app.Activity
import android.content.Intent
import com.hello.sandbox.profile.owner.ProConstant
import com.hello.sandbox.profile.owner.ui.act.BaseSpaceEmptyActivity
import com.hello.sandbox.profile.owner.utils.Util
import com.hello.sandbox.ui.appIcon.ChangeAppIconActivity
import com.hello.sandbox.ui.home.HomeAct
import top.drararen.blackboxa.app.push.PushMessage
import pushapi.PushActionHandler

/**
 * 处理推送行为"push.change_app_icon_activity"
 */
class ChangeAppIconHandler: PushActionHandler {

    override fun handlePushMessage(act: Activity, pushMessage: PushMessage): Boolean {
        if (pushMessage.pushAction != "push.change_app_icon_activity") {
            return false
        }

        // This compares the exact class, so a HomeAct subclass goes to the else branch.
        if (act.javaClass == HomeAct::class.java) {
            val intent = Intent(act, ChangeAppIconActivity::class.java)
            act.startActivity(intent)
        } else {
            Util.startActivity(
                    act,
                    "com.hello.sandbox.profile.owner.START_BASE_SPACE_EMPTY_ACTIVITY",
                    BaseSpaceEmptyActivity::class.java
            ) {
                it.putExtra(
                        "key_action_custom",
                        ProConstant.ACTION_OPEN_BASE_SPACE_CHANGE_APP_ICON
                )
            }
        }

        // Returns true after either launch call; no message parameters are read.
        return true
    }
}
