/*
 * Receives the pre-init callbacks of the Tencent X5 WebView SDK and only writes debug logs, and
 * only when logging is enabled.
 */
package launch

import com.hello.sandbox.util.Log
import com.tencent.smtt.sdk.QbSdk

class X5InitCallback : QbSdk.PreInitCallback {
    override fun onCoreInitFinished() {
        if (Log.logEnable) {
            android.util.Log.d("app", "X5 webview onCoreInitFinished ")
        }
    }

    override fun onViewInitFinished(isX5Core: Boolean) {
        if (Log.logEnable) {
            android.util.Log.d("app", "X5 webview onViewInitFinished $isX5Core")
        }
    }
}
