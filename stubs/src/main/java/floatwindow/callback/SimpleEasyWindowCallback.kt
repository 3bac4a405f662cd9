// Part of the EasyWindow stand-in (package floatwindow; no registry serves the library): a callback
// that does nothing on show and closes the window on a screen change unless told otherwise.
package floatwindow.callback

import floatwindow.EasyWindow

open class SimpleEasyWindowCallback : EasyWindowCallback {
    override var autoDismiss = true

    override fun onShow(window: EasyWindow<*>) {
    }
}
