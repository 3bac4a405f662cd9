// Stand-in for the EasyWindow float-window library (package floatwindow; no registry serves it): a
// window of its own through WindowManager, holding rootView. The caller fills rootView, sets
// layoutParams and adds the window (windowManager.addView); updateView/refreshParams apply changed
// params to the shown window, dismiss removes it. Built on a non-activity context it is an overlay
// window (TYPE_APPLICATION_OVERLAY, needs the draw-over-apps permission).
package floatwindow

import android.app.Activity
import android.content.Context
import android.graphics.PixelFormat
import android.os.Build
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import floatwindow.callback.EasyWindowCallback

class EasyWindow<X>(val context: Context) {
    val windowManager: WindowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    val rootView: ViewGroup = FrameLayout(context)
    val layoutParams = WindowManager.LayoutParams().apply {
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        format = PixelFormat.TRANSLUCENT
        flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
        type = if (context is Activity) {
            WindowManager.LayoutParams.TYPE_APPLICATION
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        } else {
            @Suppress("DEPRECATION")
            WindowManager.LayoutParams.TYPE_PHONE
        }
    }
    var isShowing = false
    var callback: EasyWindowCallback? = null
    var configListener: ConfigChangeListener? = null

    /** Applies layoutParams to the window if it is shown. */
    fun updateView() {
        if (isShowing) {
            windowManager.updateViewLayout(rootView, layoutParams)
        }
    }

    fun refreshParams() = updateView()

    fun addFlags(flags: Int) {
        layoutParams.flags = layoutParams.flags or flags
        updateView()
    }

    fun clearFlags(flags: Int) {
        layoutParams.flags = layoutParams.flags and flags.inv()
        updateView()
    }

    /** Runs the action on the main thread once the window's view is attached. */
    fun addAction(action: Runnable) {
        rootView.post(action)
    }

    fun dismiss() {
        if (isShowing) {
            try {
                windowManager.removeViewImmediate(rootView)
            } catch (_: IllegalArgumentException) {
            }
            isShowing = false
        }
        configListener?.let { context.applicationContext.unregisterComponentCallbacks(it) }
    }
}
