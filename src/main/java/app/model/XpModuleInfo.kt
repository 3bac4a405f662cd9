/*
 * Describes one module's name, description, package, version and icon, with a mutable enable flag.
 */
package app.model

import android.graphics.drawable.Drawable

data class XpModuleInfo(
        val name: String,
        val desc: String,
        val packageName: String,
        val version: String,
        var enable: Boolean,
        val icon: Drawable
)
