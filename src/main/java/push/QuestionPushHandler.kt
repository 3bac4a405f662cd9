/*
 * Handles only the "push.app_question" action by opening WebviewAct on a question page, and
 * returns false for any other action. A question_number parameter is appended as questionId. When
 * it is missing, the default "-1" (or an explicit "-1") opens the base question URL.
 */
package push

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import com.hello.sandbox.Constant
import com.hello.sandbox.ui.WebviewAct
import pushapi.PushActionHandler
import top.drararen.blackboxa.app.push.PushMessage

class QuestionPushHandler : PushActionHandler {
    override fun handlePushMessage(act: Activity, message: PushMessage): Boolean {
        if (message.pushAction == "push.app_question") {
            val questionNumber = message.parameters.getOrDefault("question_number", "-1")
            val questionUrl = if(questionNumber == "-1") {
                Constant.URL_APP_QUESTION
            } else {
                Constant.URL_APP_QUESTION+"&questionId=$questionNumber"
            }
            val intent = Intent(
                act,
                WebviewAct::class.java
            )
            intent.putExtra("url", questionUrl)
            intent.putExtra("title", "常见问题")
            intent.putExtra("start_from_profile_owner", false)
            // The Intent is built from WebviewAct::class.java, so its component is set. The
            // activity is enabled before starting, and DONT_KILL_APP keeps the running process
            // alive.
            act.packageManager.setComponentEnabledSetting(intent.component!!, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP)
            act.startActivity(intent)
            return true
        }
        return false
    }
}
