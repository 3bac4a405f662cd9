/*
 * Claims messages with pushAction "push.beginner_tutorial" that carry a usable tutorial_type, then
 * opens the tutorial. From HomeAct it opens a web view directly. From any other activity it goes
 * through BaseSpaceEmptyActivity with ACTION_OPEN_BASE_SPACE_TUTORIAL. Returning false leaves the
 * message to other handlers.
 */
package top.drararen.blackboxa.app.push.handlers

import android.app.Activity
import com.hello.sandbox.Constant
import com.hello.sandbox.profile.owner.ProConstant
import com.hello.sandbox.profile.owner.ui.act.BaseSpaceEmptyActivity
import com.hello.sandbox.profile.owner.utils.Util
import com.hello.sandbox.ui.WebviewAct
import com.hello.sandbox.ui.home.HomeAct
import com.hello.sandbox.util.WorkModeUtil
import top.drararen.blackboxa.app.App
import top.drararen.blackboxa.app.push.PushMessage
import pushapi.PushActionHandler

/**
 * 处理推送行为"push.beginner_tutorial"
 */
class BeginnerTutorialHandler : PushActionHandler {

    override fun handlePushMessage(act: Activity, pushMessage: PushMessage): Boolean {
        if (pushMessage.pushAction != "push.beginner_tutorial") {
            return false
        }

        // A missing key defaults to the sentinel, so both an absent key and
        // "tutorial_type_unknown" are rejected. Any other value proceeds and is not read again.
        if (pushMessage.parameters
                .getOrDefault("tutorial_type", "tutorial_type_unknown") ==
                "tutorial_type_unknown") {
            return false
        }

        // This is an exact class match, so a HomeAct subclass takes the else branch.
        if (act.javaClass == HomeAct::class.java) {
            var url = Constant.URL_APP_TUTORIAL
            // The pro tutorial URL replaces the default once work mode has been added.
            if (WorkModeUtil.isWorkModeAdded(App.mContext)) {
                url = Constant.URL_APP_TUTORIAL_PRO
            }
            WebviewAct.start(act, url, "新手教程", true)
        } else {
            Util.startActivity(
                    act,
                    "com.hello.sandbox.profile.owner.START_BASE_SPACE_EMPTY_ACTIVITY",
                    BaseSpaceEmptyActivity::class.java
            ) {
                it.putExtra(
                        "key_action_custom",
                        ProConstant.ACTION_OPEN_BASE_SPACE_TUTORIAL
                )
            }
        }
        return true
    }
}
