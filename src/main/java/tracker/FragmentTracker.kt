package tracker

import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.view.View
import androidx.fragment.app.Fragment
import java.util.WeakHashMap

/**
 * Page tracking for fragments: a fragment counts as shown while it is resumed, not hidden and
 * visible to the user; when it stops being shown, the time it was shown is recorded.
 */
object FragmentTracker {
    private const val TAG = "FragmentTracker"
    private val shownSince = WeakHashMap<Fragment, Long>()

    @JvmStatic
    fun trackViewCreated(fragment: Fragment, view: View, savedInstanceState: Bundle?) {
        Log.i(TAG, "created ${fragment.javaClass.simpleName}")
    }

    @JvmStatic
    fun trackResume(fragment: Fragment) = update(fragment, true)

    @JvmStatic
    fun trackPause(fragment: Fragment) = update(fragment, false)

    @JvmStatic
    fun trackHiddenChanged(fragment: Fragment, hidden: Boolean) = update(fragment)

    @JvmStatic
    fun trackUserVisibleHint(fragment: Fragment, isVisibleToUser: Boolean) = update(fragment)

    @Suppress("DEPRECATION")
    private fun update(fragment: Fragment, resumed: Boolean = fragment.isResumed) {
        val shown = resumed && !fragment.isHidden && fragment.userVisibleHint
        val since = shownSince[fragment]
        if (shown && since == null) {
            shownSince[fragment] = SystemClock.elapsedRealtime()
        } else if (!shown && since != null) {
            shownSince.remove(fragment)
            Log.i(TAG, "page ${fragment.javaClass.simpleName} shown ${SystemClock.elapsedRealtime() - since} ms")
        }
    }
}
