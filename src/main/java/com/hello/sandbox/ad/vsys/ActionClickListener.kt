/*
 * Dispatches a view click, with a stored target and argument, to a static handler on the target's
 * type, picked by kind.
 */
package com.hello.sandbox.ad.vsys

import android.view.View
import com.hello.sandbox.ui.guide.HideGuidePopup
import kotlin.jvm.internal.Ref
import org.json.JSONObject

/** Click listener that forwards the click to one of two handlers, chosen by [kind]. */
class ActionClickListener(
    val target: Any,
    val argument: Any?,
    val kind: Int
) : View.OnClickListener {

    override fun onClick(view: View) {
        // Kind 0 needs a SystemInstallAppActivity target and a JSONObject argument; every other
        // kind needs a HideGuidePopup and a Ref.ObjectRef, else the cast throws
        // ClassCastException.
        when (kind) {
            KIND_SYSTEM_INSTALL_OPEN_APP ->
                SystemInstallAppActivity.forwardOpenAppClick(
                    target as SystemInstallAppActivity,
                    argument as JSONObject,
                    view
                )
            else -> HideGuidePopup.handleNextClick(
                target as HideGuidePopup,
                argument as Ref.ObjectRef<*>,
                view
            )
        }
    }

    private companion object {
        const val KIND_SYSTEM_INSTALL_OPEN_APP = 0
    }
}
