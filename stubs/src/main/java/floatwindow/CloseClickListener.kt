// Part of the EasyWindow stand-in (package floatwindow; no registry serves the library): a click
// listener for a view in a float window that hands the window and the clicked view to an action.
package floatwindow

import android.view.View

class CloseClickListener(
    private val window: EasyWindow<*>,
    private val action: (EasyWindow<*>, View) -> Unit
) : View.OnClickListener {
    override fun onClick(v: View) = action(window, v)
}
