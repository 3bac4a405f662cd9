/*
 * Holds process-wide singletons that are created lazily on first read: the loader given to
 * SandBoxConfiguration, the sandbox core, and a private preferences file.
 */
package top.drararen.blackboxa.app

import android.content.Context
import android.content.SharedPreferences
import com.hello.sandbox.SandBoxCore
import app.hook.LogTags

object AppManager {

    val mSandBoxLoader: LogTags by lazy { LogTags() }

    val mSandBoxCore: SandBoxCore by lazy {
        // the loader is created before the core is fetched
        mSandBoxLoader
        SandBoxCore.get()
    }

    /**
     * Reads App.mContext, so the first access must come after App.attachBaseContext; an earlier
     * read throws.
     */
    val mRemarkSharedPreferences: SharedPreferences by lazy {
        App.mContext.getSharedPreferences(
            "UserRemark", Context.MODE_PRIVATE
        )
    }

}
