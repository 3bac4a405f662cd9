/*
 * Routes a tapped push to a screen. handleIntent parses a PushMessage from the "goto" JSON extra
 * and passes it on under "push_handler.push_arg" to an activity. That activity depends on the
 * current user id and on which activities are already alive. registerHandlers fills the handlers
 * list with PushActionHandler instances. Each handler returns false unless the message's
 * pushAction matches its own action string, so the list works as a set of candidates.
 */
package top.drararen.blackboxa.app.push

import android.app.Activity
import android.content.Intent
import com.hello.sandbox.network.gson.GsonUtils
import com.hello.sandbox.profile.owner.ProConstant
import com.hello.sandbox.profile.owner.ui.act.BaseSpaceEmptyActivity
import com.hello.sandbox.profile.owner.ui.act.ProfileMainActivity
import com.hello.sandbox.profile.owner.utils.Util
import com.hello.sandbox.ui.home.HomeAct
import com.hello.sandbox.ui.lock.AppLockActivity
import com.hello.sandbox.user.UserUtils
import com.hello.sandbox.util.SplashHelper
import push.HomeActivityPushHandler
import push.QuestionPushHandler
import top.drararen.blackboxa.app.App
import top.drararen.blackboxa.app.push.handlers.BeginnerTutorialHandler
import top.drararen.blackboxa.app.push.handlers.ChangeAppIconHandler
import top.drararen.blackboxa.app.push.handlers.HideRatingHandler
import top.drararen.blackboxa.app.push.handlers.PasswordSettingHandler
import top.drararen.blackboxa.app.push.handlers.ScreenFlipHandler
import pushapi.PushActionHandler

/**
 * 专门处理推送内容跳转事件。
 */
object PushHandler {

    /**
     * Only registerHandlers appends to this list, and nothing here clears it.
     */
    var handlers = ArrayList<PushActionHandler>()

    /**
     * 处理推送的来源 intent
     */
    fun handleIntent(act: Activity, intent: Intent) {
        val jsonStr = intent.getStringExtra("goto")
        if (jsonStr.isNullOrEmpty()) {
            return
        }

        // runCatching is inline, so every return inside it leaves handleIntent itself. Any
        // exception from parsing or from starting an activity is caught and dropped.
        runCatching {
            val msg = GsonUtils.fromJson(jsonStr, PushMessage::class.java) ?: return
            msg.pushAction ?: return

            // For user id 0, a live HomeAct is preferred. Next comes the lock screen when a
            // password is set, otherwise the splash activity.
            if (Util.currentUserId() == 0) {
                val intent: Intent = if (App.app.hasActivityOfClass(HomeAct::class.java)) {
                    Intent(act, HomeAct::class.java)
                } else if (UserUtils.hasSetPassword()) {
                    Intent(act, AppLockActivity::class.java)
                } else {
                    Intent(act, SplashHelper.getSplashActivity(act))
                }
                intent.putExtra("push_handler.push_arg", msg)
                act.startActivity(intent)
                return
            }

            // Any other user reuses ProfileMainActivity if it is alive, else launches
            // BaseSpaceEmptyActivity with ACTION_PUSH_START_APP.
            if (App.app.hasActivityOfClass(ProfileMainActivity::class.java)) {
                val intent = Intent(act, ProfileMainActivity::class.java)
                intent.putExtra("push_handler.push_arg", msg)
                act.startActivity(intent)
            } else {
                Util.startActivity(
                    act,
                    "com.hello.sandbox.profile.owner.START_BASE_SPACE_EMPTY_ACTIVITY",
                    BaseSpaceEmptyActivity::class.java
                ) {
                    it.putExtra(
                        "key_action_custom",
                        ProConstant.ACTION_PUSH_START_APP
                    )
                    it.putExtra("push_handler.push_arg", msg)
                }
            }
        }
    }

    /**
     * 注册本应用的推送处理器
     */
    fun registerHandlers() {
        // There is no duplicate check, so a second call would list every handler twice.
        handlers.add(BeginnerTutorialHandler())
        handlers.add(HomeActivityPushHandler())
        handlers.add(ChangeAppIconHandler())
        handlers.add(ScreenFlipHandler())
        handlers.add(PasswordSettingHandler())
        handlers.add(QuestionPushHandler())
        handlers.add(HideRatingHandler())
    }
}
