/*
 * Holds one app's display details and flags; state is mutable and starts at 1.
 */
package app.model

import android.graphics.drawable.Drawable

data class AppInfo(
        val name: String,
        val icon: Drawable,
        val packageName: String,
        val label: String,
        val isSystem: Boolean,
        val isHidden: Boolean = false,
        var state: Int = 1
) {
    /**
     * Shows only the name and package, in JSON-like form.
     */
    override fun toString(): String {
        return """{"name":"$name","package":"$packageName"}"""
    }
}
