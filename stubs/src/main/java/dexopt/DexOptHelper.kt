// Stand-in for the sandbox engine's dex optimizer (not served). ART compiles the installed APKs on
// its own here; the helper checks that the dex files exist, prepares the output dir and records the
// package as optimized in the "dex_oat_config" preferences, which the home screen resets on
// uninstall.
package dexopt

import android.content.Context
import java.io.File

object DexOptHelper {

    private fun prefs(context: Context) = context.getSharedPreferences("dex_oat_config", Context.MODE_PRIVATE)

    fun isOptimized(context: Context, packageName: String): Boolean {
        return prefs(context).getBoolean(packageName, false)
    }

    fun optimize(context: Context, packageName: String, dexPaths: Array<out String?>, outputDir: String) {
        if (dexPaths.any { it == null || !File(it).isFile }) return
        File(outputDir).mkdirs()
        prefs(context).edit().putBoolean(packageName, true).apply()
    }
}
