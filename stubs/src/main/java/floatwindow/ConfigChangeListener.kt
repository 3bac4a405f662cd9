// Part of the EasyWindow stand-in (package floatwindow; no registry serves the library): registered
// as component callbacks, it follows orientation and screen-size changes: the window is dismissed if
// its callback says autoDismiss, else its params are applied again.
package floatwindow

import android.content.ComponentCallbacks
import android.content.res.Configuration

class ConfigChangeListener(configuration: Configuration) : ComponentCallbacks {
    var window: EasyWindow<*>? = null
    private var orientation = configuration.orientation
    private var screenWidthDp = configuration.screenWidthDp

    override fun onConfigurationChanged(newConfig: Configuration) {
        if (newConfig.orientation == orientation && newConfig.screenWidthDp == screenWidthDp) return
        orientation = newConfig.orientation
        screenWidthDp = newConfig.screenWidthDp
        val window = window ?: return
        if (window.callback?.autoDismiss == true) window.dismiss() else window.updateView()
    }

    @Deprecated("Deprecated in Java")
    override fun onLowMemory() {
    }
}
