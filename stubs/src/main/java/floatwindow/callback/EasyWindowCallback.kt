// Part of the EasyWindow stand-in (package floatwindow; no registry serves the library): told when a
// float window is shown; autoDismiss says whether the window closes on a screen change.
package floatwindow.callback

import floatwindow.EasyWindow

interface EasyWindowCallback {
    var autoDismiss: Boolean

    fun onShow(window: EasyWindow<*>)
}
