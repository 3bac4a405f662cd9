package mode

import android.app.admin.DevicePolicyManager
import android.content.Context
import com.hello.sandbox.common.util.UtilSDk

object ModeUtil {

    /** This process runs in pro mode: inside the work profile this app owns. */
    @JvmStatic
    fun isProMode(): Boolean {
        val context = UtilSDk.context
        val dpm = context.getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager
        return dpm.isProfileOwnerApp(context.packageName)
    }
}
