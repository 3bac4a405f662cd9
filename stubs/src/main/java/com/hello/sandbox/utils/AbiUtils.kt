// Stand-in for the sandbox engine's ABI check (not served): compares the ABIs of an APK's lib/
// folders with those this process can load.
package com.hello.sandbox.utils

import android.os.Build
import com.hello.sandbox.SandBoxCore
import java.io.File
import java.io.IOException
import java.util.zip.ZipFile

object AbiUtils {

    private fun abis(apk: File): Set<String> {
        return try {
            ZipFile(apk).use { zip ->
                zip.entries().asSequence().map { it.name.split('/') }
                    .filter { it.size > 2 && it[0] == "lib" }.map { it[1] }.toSet()
            }
        } catch (e: IOException) {
            emptySet()
        }
    }

    private fun processAbis() =
        if (SandBoxCore.is64Bit()) Build.SUPPORTED_64_BIT_ABIS else Build.SUPPORTED_32_BIT_ABIS

    /** An APK without native code, or with code for one of this process's ABIs. */
    fun isSupport(apk: File): Boolean {
        val abis = abis(apk)
        return abis.isEmpty() || processAbis().any { it in abis }
    }

    /** An APK whose native code is all 32-bit. */
    fun isSupport32Only(apk: File): Boolean {
        val abis = abis(apk)
        return abis.isNotEmpty() && abis.none { it.contains("64") }
    }

    /** The ABI this process would load the APK's native code with; "" without a match. */
    fun getSupportAbi(apk: File): String {
        val abis = abis(apk)
        return processAbis().firstOrNull { it in abis } ?: ""
    }
}
