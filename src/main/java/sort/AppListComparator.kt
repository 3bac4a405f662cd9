package sort

import android.content.pm.ApplicationInfo

/**
 * Orders applications by the position of their package in the saved order. Packages missing from it
 * go last, in their incoming order.
 */
class AppListComparator(private val order: List<String>) : Comparator<ApplicationInfo> {

    private fun position(packageName: String): Int {
        val index = order.indexOf(packageName)
        return if (index < 0) Int.MAX_VALUE else index
    }

    override fun compare(a: ApplicationInfo, b: ApplicationInfo): Int {
        return position(a.packageName).compareTo(position(b.packageName))
    }
}
