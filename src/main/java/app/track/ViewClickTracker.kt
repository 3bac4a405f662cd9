package app.track

import android.util.Log
import android.view.View

/**
 * Click tracking: records each tracked click with the clicked view's id name.
 */
object ViewClickTracker {
    private const val TAG = "ViewClickTracker"

    @JvmStatic
    fun trackClick(view: View) {
        val name = if (view.id != View.NO_ID) {
            runCatching { view.resources.getResourceEntryName(view.id) }.getOrDefault(view.id.toString())
        } else {
            view.javaClass.simpleName
        }
        Log.i(TAG, "click $name")
    }
}
