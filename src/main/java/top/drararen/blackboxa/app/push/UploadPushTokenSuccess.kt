/*
 * Success callback for the token upload; logs the response at debug level.
 */
package top.drararen.blackboxa.app.push

import com.hello.sandbox.util.Log

object UploadPushTokenSuccess : (String) -> Unit {
    override fun invoke(response: String) {
        Log.d("MoPushHelper", response)
    }
}
