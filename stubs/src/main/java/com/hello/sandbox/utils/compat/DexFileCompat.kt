// Stand-in for the sandbox engine's dex loading check (not served). Up to Android 9 ART compiles a
// guest APK with dex2oat while its class loader is created, which slows the first start; from
// Android 10 on it does not.
package com.hello.sandbox.utils.compat

import android.os.Build

object DexFileCompat {

    fun isNeedOptLoadTime() = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
}
