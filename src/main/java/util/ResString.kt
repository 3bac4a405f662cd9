package util

import androidx.annotation.StringRes
import com.hello.sandbox.common.util.UtilSDk

/**
 * A string resource of the app, formatted with [args] when there are any.
 */
fun getString(@StringRes resId: Int, vararg args: Any?): String {
    val context = UtilSDk.context
    return if (args.isEmpty()) context.getString(resId) else context.getString(resId, *args)
}
