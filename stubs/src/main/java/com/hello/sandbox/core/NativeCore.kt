// Stand-in for the sandbox engine's native bridge (not served). It keeps the dex2oat switch that
// guest processes set while their dex is not yet optimized; no guest process reads it here.
package com.hello.sandbox.core

object NativeCore {

    @Volatile
    private var dex2oatEnabled = true

    fun setIsDex2oatEnabled(enabled: Boolean) {
        dex2oatEnabled = enabled
    }
}
