package com.hello.sandbox.common.util

import androidx.annotation.StringRes
import com.hello.sandbox.common.ui.Toast

/**
 * message: a short toast; alert: a long one, for what the user must not miss.
 */
object ToastUtil {

    @JvmStatic
    fun message(text: String) {
        Toast.message(text)
    }

    @JvmStatic
    fun alert(text: String) {
        Toast.show(text, android.widget.Toast.LENGTH_LONG)
    }

    @JvmStatic
    fun alert(@StringRes resId: Int) {
        alert(UtilSDk.context.getString(resId))
    }
}
